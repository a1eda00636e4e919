/*
 * Shows each AdData sent by AdFetchThread, notifies the shared listener, then posts the AdView
 * itself as the Runnable for the next refresh.
 */
package com.selrafen;

import android.os.Handler;
import android.os.Message;

/** 横幅广告的 handler：在主线程显示取到的广告，并在展示时间后安排下一次刷新 **/
final class AdViewHandler extends Handler {

	final AdView adView;

	AdViewHandler(AdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public final void handleMessage(Message msg) {
		AdData adData = (AdData) msg.obj;
		if (adData == null) {
			return;
		}
		// The ad and the moment it went up are stored in the static AdView.bufferedAd before
		// showing it.
		adData.setTimestamp(System.currentTimeMillis());
		AdView.bufferedAd = adData;
		adView.showAd(adData);
		if (AdLog.listener != null) {
			AdLog.listener.OnReceiveAd(adData.getAdId());
		}
		// Example: showtime 5 posts adView 5000 ms later; showtime 0, the parse default, posts it
		// at once.
		postDelayed(adView, adData.getShowTime() * 1000L);
	}
}
