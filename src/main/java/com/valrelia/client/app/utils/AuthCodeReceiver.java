/*
 * A ContentObserver that, on each change notification, queries the SMS provider newest first and
 * takes the first non-empty message body. If that body contains the app's bracketed tag, it passes
 * the first run of digits in it to the listener. Registering the observer is left to the caller.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthCodeReceiver extends ContentObserver {

	public interface AuthCodeListener {
		public void onReceiveAutoCode(String code);
	}
	
	/**
	 * Reassigned on every onChange; getSmsContent closes it.
	 */
	private Cursor cursor = null;
	private Context mContext;
	private AuthCodeListener listener;
	
	public AuthCodeReceiver(Context mContext, Handler handler) {
		super(handler);
		this.mContext = mContext;
	}
	
	public void setListener(AuthCodeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// 读取最新的短信
		Uri inBoxUri = Uri.parse("content://sms/");
		cursor = mContext.getContentResolver().query(inBoxUri, null,null, null, "date desc");
		if (cursor != null) {
			String content = getSmsContent(cursor);
			if (!TextUtils.isEmpty(isEDJSms(content))) {
				// 取出第一串数字作为验证码
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(content);
				// Example: a tagged body whose first digits are 4821 yields "4821". If no listener
				// is set, the code is dropped.
				if (matcher.find() && listener != null) {
					listener.onReceiveAutoCode(matcher.group());
				}
			}
		}
	}
	
	/**
	 * Keeps reading rows until a non-empty body is found, so empty bodies are skipped. Returns ""
	 * when there are no rows. It always closes the cursor.
	 */
	private static String getSmsContent(Cursor cur) {
		StringBuffer sb = new StringBuffer();
		while (cur.moveToNext()) {
			// 获取短信内容
			sb.append(cur.getString(cur.getColumnIndex("body")));
			if (!TextUtils.isEmpty(sb.toString()))
				break;
		}
		cur.close();
		return sb.toString();
	}
	
	/**
	 * Returns the trimmed text when it contains the tag, otherwise ""; it is not a boolean. The
	 * sms argument must be non-null because trim is called on it.
	 */
	public static String isEDJSms(String sms) {
		String content = sms.trim();
		if (!content.contains("【kk拼车】")) {
			content = "";
		}
		return content;
	}

}
