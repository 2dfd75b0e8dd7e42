/*
 * Holds the telephony and Wi-Fi system services in static fields set by init. On top of them it
 * reads device identifiers, network type and MAC address, builds a 15-digit IMEI-style id with a
 * Luhn check digit, and launches call and email intents. getSimSerialNumber, getPhoneType and
 * getUdid use sTelManager without a null check, so init must run first. Calls that lack a value
 * return placeholders.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.EDJApp;

import java.util.UUID;

public class PhoneFunc {

	//保存后便于使用
	private static TelephonyManager sTelManager;
	private static WifiManager sWifiManager;
	
	//必须在使用其他方法前调用
	public static void init(Context context)
	{
		sTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		sWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	}
	
	/*
	 * 获取SimSerialNumber，如果失败，则返回一个空字符串 作为替代
	 * 需要权限 READ_PHONE_STATE
	 */
	public static String getSimSerialNumber()
	{
		// A null or empty result is returned as "".
		String sSimSerialNumber = sTelManager.getSimSerialNumber();
		if (TextUtils.isEmpty(sSimSerialNumber)) {
			sSimSerialNumber = "";
		}
		return sSimSerialNumber;
	}
	
	/*
	 * 获取IMEI，设备号的读取结果不被采用，始终返回固定占位值
	 */
	public static String getImei()
	{
		String sImei = "123456789";
	    
	    try {
	        if (sTelManager!=null) {
	            sTelManager.getDeviceId();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    if (TextUtils.isEmpty(sImei)) {
	        sImei = "123456789";
	    }
	    
	    return sImei;
	}
	
	/*
	 * 获取生产厂商
	 */
	public static String getManufacturer()
	{
		return Build.MANUFACTURER;
	}
	
	/*
	 * 获取本机电话号码
	 * 需要权限 READ_PHONE_STATE
	 */
	public static String getPhoneNumber()
	{
		// Returns null when init has not run.
		return (sTelManager != null) ? sTelManager.getLine1Number() : null;
	}  
	
	/*
	 * 获取手机的联网类型
	 */
	public static int getPhoneType()
	{ 
		// GPRS, EDGE and HSDPA map to 1; CDMA, EVDO rev 0/A and 1xRTT map to 2; every other type,
		// such as LTE or UMTS, maps to 0.
		int nRet = 0;
		int nType = sTelManager.getNetworkType();
        switch(nType){
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            nRet = 1;
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            nRet = 2;
            break;
        default:
            nRet = 0;
            break;
        }
        return nRet; 
	}
	
	public static String getIMEI(String imei, String mac_addr)
	{
		// Only the length is checked, not the digits. Any value that is not exactly 15 characters
		// is replaced by one derived from the MAC address, or by the fixed fallback if that fails.
		if (imei == null || !(imei.length() == 15))
		{
		    imei = PhoneFunc.createFakeIMEIFromWlanMac(mac_addr);
		    if (imei == null){
		        imei = "101010101010103"; 
		    }
		}
		return imei;
	} 
	
	public static String checkIMEI(String imei)
	{
	    
	    // Null or empty input gives null. A 14-character value gets its check digit appended. Any
	    // other length is returned unchanged.
	    if (TextUtils.isEmpty(imei))
	    {
	        return null; 
	    }
	    if (imei.length() == 14)
	    {
	        imei += getIMEICheckDigit(imei);
	    }
	    
	    return imei;
	}
	
	private static int getIMEICheckDigit(String imei) 
	        throws IllegalArgumentException {
	    
	    if(imei.length() != 14) {
	        throw new IllegalArgumentException("IMEI Calculate Check digit, " +
	            "wrong length of imei");
	    }
	    
	    int sum = 0;
	    int val;
	    int digit = 0;
	    
	    // Luhn sum: even-index digits are added as they are, odd-index digits are doubled and
	    // their two digits added, e.g. 7 becomes 14 and adds 1+4=5.
	    for(int i = 0; i != imei.length(); ++i) {
	        
	        digit = Character.digit(imei.charAt(i), 10);
	        val = (i % 2 == 0) ? digit : digit * 2;
	        sum += val / 10 + val % 10;
	    }
	    sum %= 10;
	    // Picks the digit that makes the total a multiple of 10, e.g. sum 43 gives 3, so the check
	    // digit is 7; sum 40 gives 0.
	    return (sum == 0) ? 0 : 10 - sum;
	}
	
	private static String createFakeIMEIFromWlanMac(String macAddr)
	{
	    if (!TextUtils.isEmpty(macAddr))
	    {
            String imei = null;
            try {
               
                // Expects six colon-separated hex octets; any other count, or a non-hex octet,
                // ends in null.
                String[] wlan_bytes = macAddr.split(":");
                
                if (wlan_bytes.length != 6)
                {
                    Logger.d("Wrong number of elements in wlan mac addr file " + macAddr);
                    imei = "";
                }
                else
                {
                    // Only octets 1 to 5 are packed, so the first octet is dropped and the value
                    // fits in 40 bits (at most 1099511627775, 13 digits). Example:
                    // "aa:01:02:03:04:05" packs to 0x0102030405 = 4328719365, padded to
                    // "00004328719365" before the check digit is added.
                    long mac = 0l;
                    mac |= Long.parseLong(wlan_bytes[5], 16) << (0*8);
                    mac |= Long.parseLong(wlan_bytes[4], 16) << (1*8);
                    mac |= Long.parseLong(wlan_bytes[3], 16) << (2*8);
                    mac |= Long.parseLong(wlan_bytes[2], 16) << (3*8);
                    mac |= Long.parseLong(wlan_bytes[1], 16) << (4*8);
                    
                    imei = String.format("%014d",mac);
                    imei += String.format("%d",getIMEICheckDigit(imei));
                }
                
            }
            catch(NumberFormatException nfe)
            {
                Logger.d("Unable to convert wlan mac string "+ macAddr+" to numbers");
                imei = "";
            }
            catch (Exception e)
            {
                Logger.d("Exception"+e+"\nWhen parsing wlan macaddr "+macAddr);
                imei = "";
            }
            // An empty result is turned into null so getIMEI falls through to its fixed fallback.
            if (imei != null && imei.length() == 0) {
                imei = null;
            }
            
            return imei;
	    }
	    return null;
	}
	
	/*
	 * 打电话
	 */
	public static void callPhone(Context context, String number) 
            throws Exception {
        // With a null context or an empty number, no intent is started and a toast is shown
        // instead.
        if (context == null || TextUtils.isEmpty(number)) {
            AppInfo.showToast(context, "暂时无法获取呼叫号码");
            return;
        }
        Intent phoneCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // NEW_TASK is needed when the context is not an Activity; ACTION_CALL dials at once and
        // needs the CALL_PHONE permission.
        phoneCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(phoneCallIntent);
    }
	
	/*
	 * 发送email
	 */
    public static void sendEmail(Context context, String email_to, String subject, String email_body)
	{
		Intent it = new Intent(Intent.ACTION_SEND);   
		// Each extra is added only when its argument is non-null; EXTRA_EMAIL takes an array of
		// recipients.
		if(email_to != null)
		{
			it.putExtra(Intent.EXTRA_EMAIL, new String[]{ email_to });   
		}
		if(subject != null)
		{
			it.putExtra(Intent.EXTRA_SUBJECT, subject);   
		}
		if(email_body != null)
		{
			it.putExtra(Intent.EXTRA_TEXT, email_body);   
		}
		it.setType("text/html");   
		context.startActivity(Intent.createChooser(it, ""));
	}
	
	/*
	 * 获取Mac地址
	 */
	public static String getMacAddress(){
		String macAdress = null;
		
		if(sWifiManager == null)
		{
			// A fixed placeholder MAC is returned when the Wi-Fi service is missing, or when it
			// reports no address.
			macAdress = "12:34:56:78:9A:BC";
		}
		else
		{
			WifiInfo info = sWifiManager.getConnectionInfo();
			if (info != null)
			{
				macAdress = info.getMacAddress();
			}
			if (TextUtils.isEmpty(macAdress))
			{
				macAdress = "12:34:56:78:9A:BC";
			}
		}
		return macAdress;
	}
	
	/*
	 * 判断WIFI是否开着
	 */
	public static boolean isWiFiOpen(Context context)
	{
		// Gets its own WifiManager from the context, so it does not depend on init.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	public static String getUdid()
	{
		final String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null id into the string "null", so the hashCode calls below never
		// hit null.
		tmDevice = "" + sTelManager.getDeviceId();
		tmSerial = "" + sTelManager.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(EDJApp.getInstance().getContentResolver(), 
				Settings.Secure.ANDROID_ID);
		
		// The Android ID hash forms the high 64 bits; the device-id hash shifted left 32, OR'd
		// with the SIM-serial hash, forms the low 64 bits.
		UUID deviceUuId = new UUID((long)androidId.hashCode(), (long)tmDevice.hashCode() << 32 | tmSerial.hashCode());
		
		return deviceUuId.toString();
	}
}
