/*
 * Requests full-screen ads through AdFetchThread.requestAds with path fullad and posts only the
 * first one as message 0. An empty answer posts null, which AdViewFullHandler handles as a failed
 * request.
 */
package com.selrafen;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

/** 全屏广告请求线程：向服务器请求一条全屏广告交给 AdViewFull 的 handler，失败时交给它 null **/
final class AdLoadThread extends Thread {

	static Activity activity;
	static Handler handler;
	static LocationTracker locationTracker;

	@Override
	public final void run() {
		List<AdData> ads = AdFetchThread.requestAds("fullad", locationTracker);
		AdData adData = ads.isEmpty() ? null : ads.get(0);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(0, adData));
		}
	}
}
