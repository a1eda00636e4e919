/*
 * Shows the result of AdLoadThread in the AdViewFull on the thread whose looper created this
 * handler. The ad last shown is kept in the static sessionAd, so a later message 400 can show it
 * again without a new request.
 */
package com.selrafen;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** 全屏广告的 handler：在主线程显示请求到的广告；消息 400 表示不再请求，显示已保存的广告 **/
final class AdViewFullHandler extends Handler {

	final AdViewFull adViewFull;

	AdViewFullHandler(AdViewFull adViewFull) {
		super();
		this.adViewFull = adViewFull;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Message 400 ignores obj and uses sessionAd, which stays null until some ad has been
		// shown.
		AdData adData = msg.what == 400 ? AdViewFull.sessionAd : (AdData) msg.obj;
		if (adData == null) {
			// 请求失败时关闭进度框；400 时请求可能还在进行，进度框保留
			if (msg.what != 400 && AdViewFull.progressDialog != null) {
				AdViewFull.progressDialog.dismiss();
			}
			return;
		}
		// The page is reloaded only when the ad differs, so showing the same ad again keeps its
		// already loaded page.
		if (adViewFull.fullAd.getAdData() != adData) {
			adViewFull.fullAd.setAdData(adData);
			adViewFull.fullAd.loadAd();
		}
		AdViewFull.sessionAd = adData;
		adViewFull.setVisibility(View.VISIBLE);
		adViewFull.requestFocus();
	}
}
