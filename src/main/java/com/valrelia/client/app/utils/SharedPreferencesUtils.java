/*
 * Reads and writes one private SharedPreferences file chosen at construction. Primitive values are
 * read by their boxed type, and Serializable objects are stored as Base64 text of their Java
 * serialization bytes. Each call fetches the SharedPreferences instance again by name.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPreferencesUtils {
	String TAG = "SharedPreferencesUtils";
	Context context ;
    String name;
	public SharedPreferencesUtils(Context context,String name)
    {
    	this.context = context;
    	this.name = name;
    }
    public <T>T getValue(String key,Class<T> type)
    {
    	// A null context makes getValue throw a RuntimeException instead of returning a default.
    	if (context!=null){
    		SharedPreferences sp = this.context.getSharedPreferences(name,Context.MODE_PRIVATE);
    		return getValue(key, type, sp);
    	}
    	else
    	throw new RuntimeException("请先调用带有context，name参数的构造！");
    }
    
    /**
     * The object must be Serializable. Otherwise writeObject throws an IOException, which is
     * caught, and nothing is stored under the key.
     */
    public void setObject(String key,Object object)
    {
    	SharedPreferences sp = this.context.getSharedPreferences(name,Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		ObjectOutputStream oos = null;
		try {   
		    oos = new ObjectOutputStream(baos);
		    oos.writeObject(object); 
		    // The DEFAULT flag inserts line breaks; getObject decodes with the same flag.
		    String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		    SharedPreferences.Editor editor = sp.edit();
		    editor.putString(key, objectVal);
		    // commit writes synchronously on the calling thread.
		    editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
			try {
				if (baos != null)
					baos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
    }
    @SuppressWarnings("unchecked")
	public <T>T getObject(String key,Class<T> typeClass)
    {
    	SharedPreferences sp = this.context.getSharedPreferences(name,Context.MODE_PRIVATE);
    	T t = null;
		// A missing key, or any decode or deserialization failure, returns null.
		if (sp.contains(key))
		{
			String objectVal = sp.getString(key, null);
			byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bais);
				// The cast is unchecked, so a stored object of another type only fails with
				// ClassCastException where the caller uses the result.
				t = (T) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
				if (bais != null)
					bais.close();
				if (ois != null)
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return t;
    }
    
    private <T>T getValue(String key,Class<T> type,SharedPreferences sp)
    {
    	try {
			// Absent keys give the defaults 0, "", false, 0L or 0f. A key stored under a different
			// type makes the getter throw ClassCastException, which is caught and leads to null.
			if (type == Integer.class)
			{
				int value = sp.getInt(key, 0);
				return (T) Integer.valueOf(value);
			}
			else if(type == String.class)
			{
				String value = sp.getString(key,"");
				return (T)value;
			}
			else if(type == Boolean.class)
			{
				boolean value = sp.getBoolean(key,false);
				return (T)Boolean.valueOf(value);
			}
			else if(type == Long.class)
			{
				long value = sp.getLong(key, 0);
				return (T)Long.valueOf(value);
			}else if(type == Float.class)
			{
				float value = sp.getFloat(key, 0);
				return (T)Float.valueOf(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"类型输入错误或者复杂类型无法解析["+e.getMessage()+"]");
		}
    	// Also reached for types outside the five handled, such as Double, and after a caught
    	// exception, so the message is logged for those too.
    	Log.e(TAG,"无法找到"+key+"对应的值");
		return null;
    }
}
