/*
 * Reads application meta-data values declared in the package manifest and returns them as strings
 * or ints, with "" and 0 as defaults.
 */
package com.selrafen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * MetaDataUtils 读配置信息操作类
 * 读取在AndroidManifest.xml里面配置的相关tag的内容
 * 
 */
public final class  MetaDataUtils {
	
	private static Object readMetaData(Context context, String metaDataName) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info;
			info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the package is not found, there is no meta-data bundle, or the key
			// is absent.
			return info.metaData == null ? null : info.metaData.get(metaDataName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	protected static String getMetaString(Context context, String metaDataName) {
		// A non-string value throws ClassCastException. A 25-character value comes back as its
		// first 20 characters while maxLength is 20.
		String value = (String) readMetaData(context, metaDataName);
		if (null == value || "".equals(value)) {
			return "";
		} else if (value.length() > AdConfig.maxLength) {
			return value.substring(0, AdConfig.maxLength);
		} else {
			return value;
		}
	}
	
	protected static int getMetaInt(Context context, String metaDataName) {
		// A missing key gives 0, so an absent "appkey" yields 0 rather than AdConfig's -1.
		Integer value = (Integer) readMetaData(context, metaDataName);
		return value == null ? 0 : value.intValue();
	}
}
