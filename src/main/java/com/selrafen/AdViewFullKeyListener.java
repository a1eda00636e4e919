/*
 * Closes the full-screen ad on the back key. Returning true consumes the key so the host does not
 * also act on it; every other key returns false and passes on.
 */
package com.selrafen;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

/** 全屏广告的按键监听：返回键关闭广告 **/
final class AdViewFullKeyListener implements OnKeyListener {

	final AdViewFull adViewFull;

	AdViewFullKeyListener(AdViewFull adViewFull) {
		this.adViewFull = adViewFull;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			adViewFull.DismissAd();
			return true;
		}
		return false;
	}
}
