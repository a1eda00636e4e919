/*
 * Gathers device and network facts into static fields when init runs: model, OS release, device id
 * and its hash, subscriber id, operator code, network type and the tracker's last location. init
 * reads locationTracker directly, so it must be assigned before init is called.
 */
package com.selrafen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备信息类
 * 抓取设备上的硬件相关信息,以及网络信息等辅助信息
 * 
 */
public final class DeviceInfo {
	
	
	protected static String imei;
	protected static String imsi;
	protected static String model; 	
	protected static String osVersion;
	protected static byte networkType;
	protected static byte operator;
	protected static LocationTracker locationTracker;
	protected static long deviceHash;
	protected static double locationType;
	protected static double latitude;
	protected static double longitude;
	private static String tag = "device";

	/**
	 * 初始化设备信息
	 * 
	 * @param context 上下文
	 */
	protected static void init(Context context) {
		AdLog.debug(tag, "Init(Context context)");
		model = android.os.Build.MODEL;
		osVersion = android.os.Build.VERSION.RELEASE;
		// An empty first argument makes getDeviceId go straight to the telephony lookup.
		imei = DeviceInfo.getDeviceId(context,"");
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = telephonyManager.getSubscriberId();
		deviceHash = AdLog.hash(imei);
		String operatorName = telephonyManager.getNetworkOperatorName();
		// Operator code is 0, 1 or 2 depending on which of three carrier-name substrings the
		// network operator name contains, and -1 otherwise.
		if (operatorName.contains("移动")) {
			operator = 0;
		} else if (operatorName.contains("联通")) {
			operator = 1;
		} else if (operatorName.contains("电信")) {
			operator = 2;
		} else {
			operator = -1;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Network type is 1 for wifi, 2 for mobile, and -1 for any other type or when there is no
		// active network.
		if (manager.getActiveNetworkInfo() != null) {
			String networkName = manager.getActiveNetworkInfo().getTypeName();
			if (networkName.equalsIgnoreCase("wifi")) {
				networkType = 1;
			} else if (networkName.equalsIgnoreCase("mobile")) {
				networkType = 2;
			} else {
				networkType = -1;
			}
		} else {
			networkType = -1;
		}
		// pt is [source, latitude or cell id, longitude or area code]; see
		// LocationTracker.getLocation for the source codes.
		double[] pt = locationTracker.getLocation();
		locationType = pt[0];
		latitude = pt[1];
		longitude = pt[2];
	}
	/**
	 * Falls back in order: the given id, then the telephony device id, then ANDROID_ID read
	 * through Settings.System with the Settings.Secure key name.
	 */
	private final static String getDeviceId(Context context, String emulatorDeviceId) {
        String strDevId = emulatorDeviceId; 
        
        //使用getDeviceId
        if( TextUtils.isEmpty(strDevId) )
        {
              	strDevId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            
              	//或使用Settings
              	if( TextUtils.isEmpty(strDevId) )
              	{
              		strDevId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
              	}
        }
        
        return strDevId;
	}
}
