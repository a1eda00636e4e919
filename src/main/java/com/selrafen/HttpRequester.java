/*
 * All traffic with the ad server goes through HttpURLConnection GET. get returns the body as UTF-8
 * text or null, and send fires a fee URL and drops the result. request builds an install-fee URL
 * and, only on a 200 answer, tells the listener to delete the matching local record.
 */
package com.selrafen;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** 与广告服务器通信：请求广告和发送计费 **/
final class HttpRequester {

	private static final String TAG = "HttpRequester";

	/** 广告服务器地址，在 sdk.properties 中配置 **/
	static String serverUrl() {
		return ResourceStrings.getString("server_url");
	}

	/** GET 请求，服务器接受时返回应答内容，否则返回 null **/
	static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 5 s to connect and 10 s per read bound how long a fetch thread can block on the
			// server.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status other than 200, including other 2xx codes, is treated as failure and
			// gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				AdLog.warn(TAG, "http " + conn.getResponseCode() + " : " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole body is buffered before decoding, so a multi-byte character split across
			// two reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Network errors and malformed URLs become null here, the same result as a refused
			// request.
			AdLog.warn(TAG, "request failed : " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 发送计费请求 **/
	static void send(String url, String query) {
		get(url + "?" + query);
	}

	/** 发送安装计费请求，服务器接受后通知监听删除记录 **/
	static void request(String url, String query, Map<String, String> params, InstallFeeListener listener) {
		StringBuilder sb = new StringBuilder(url).append('?').append(query);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Only the values are encoded; url, query and the keys are appended as given.
			sb.append('&').append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
		}
		// params must hold the keys adid, pkgName and downloaduri; a missing key hands null to the
		// listener for that argument.
		if (get(sb.toString()) != null && listener != null) {
			listener.deleteInstallSoft(params.get("adid"), params.get("pkgName"), params.get("downloaduri"));
		}
	}
}
