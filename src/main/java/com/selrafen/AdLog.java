/*
 * Static helpers shared across the SDK. They cover thin android.util.Log wrappers, bitmaps bundled
 * under IMAGE_PATH, decoding of server content and the device query string. That query string is
 * appended to every ad request and every fee URL. The static listener is read by AdViewHandler
 * after each banner is shown.
 */
package com.selrafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import java.io.InputStream;

/**
 * SDK 公共工具类：日志、监听器、图片资源、计费地址等
 */
public final class AdLog {

	private static final String TAG = "LSENSE_SDK";
	/** SDK 自带图片在 jar 中的位置 **/
	private static final String IMAGE_PATH = "/com/l/selrafen/";

	/** 所有广告视图共用的广告监听 **/
	static AdListenerEx listener;

	static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void i(String msg) {
		Log.i(TAG, msg);
	}

	static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void e(String msg) {
		Log.e(TAG, msg);
	}

	static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	static void trace(String msg) {
		Log.v(TAG, msg);
	}

	static void log(String msg) {
		Log.d(TAG, msg);
	}

	/** 广告视图的默认布局：横向填满，高度随内容 **/
	static LayoutParams createLayoutParams() {
		return new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** 从 SDK 的 jar 中读取图片，找不到时返回 null **/
	static Bitmap loadBitmap(String name) {
		InputStream in = AdLog.class.getResourceAsStream(IMAGE_PATH + name);
		// getResourceAsStream gives null when the image is not on the classpath, so every caller
		// must cope with a null bitmap.
		if (in == null) {
			w(TAG, "image not found: " + name);
			return null;
		}
		try {
			// The stream is closed in finally whether decoding succeeds or throws; decodeStream
			// may still return null for data it cannot decode.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 服务器下发的广告内容是 Base64 编码的 UTF-8 文本 **/
	static String decodeContent(String content) {
		// Null, empty and undecodable input all yield the empty string, so callers never receive
		// null.
		if (content == null || "".equals(content)) {
			return "";
		}
		try {
			return new String(Base64.decode(content, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	static int checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission);
	}

	/** 应用和设备信息，作为请求广告和计费的参数 **/
	static String appQuery() {
		// Text values pass through enc, which turns null into empty and percent-encodes the rest.
		// appKey, deviceHash, networkType, operator and the three location doubles are appended
		// unencoded. The location is whatever requestAds last stored.
		return "appkey=" + AdConfig.appKey
				+ "&channel=" + enc(AdConfig.channel)
				+ "&sdk=" + enc(AdConfig.sdkVersion)
				+ "&imei=" + enc(DeviceInfo.imei)
				+ "&imsi=" + enc(DeviceInfo.imsi)
				+ "&device=" + DeviceInfo.deviceHash
				+ "&model=" + enc(DeviceInfo.model)
				+ "&os=" + enc(DeviceInfo.osVersion)
				+ "&net=" + DeviceInfo.networkType
				+ "&operator=" + DeviceInfo.operator
				+ "&loctype=" + DeviceInfo.locationType
				+ "&lat=" + DeviceInfo.latitude
				+ "&lng=" + DeviceInfo.longitude;
	}

	private static String enc(String value) {
		return value == null ? "" : Uri.encode(value);
	}

	/** 计费地址：广告的计费 URI 加上广告、计费类型和设备参数，总是带有 '?' **/
	static String buildFeeUri(String feeUri, int adid, int actionFlag, String feeFlag) {
		// A null or blank fee URI means no fee should be sent, so null is returned instead of a
		// URL.
		if (feeUri == null || "".equals(feeUri.trim())) {
			return null;
		}
		return feeUri + (feeUri.indexOf('?') < 0 ? "?" : "&") + "adid=" + adid + "&actionflag=" + actionFlag
				+ "&feeflag=" + feeFlag + "&" + appQuery();
	}

	/** 设备号的 64 位 FNV-1a 散列，null 记为 0 **/
	static long hash(String value) {
		if (value == null) {
			return 0;
		}
		// Offset basis and prime are the standard 64-bit FNV-1a constants. Each UTF-16 char, not
		// each byte, is XORed in, and the multiply wraps modulo 2^64.
		long h = 0xcbf29ce484222325L;
		for (int i = 0; i < value.length(); i++) {
			h ^= value.charAt(i);
			h *= 0x100000001b3L;
		}
		return h;
	}
}
