/*
 * Runs SuspensionAdView.tryShow on the handler's thread for each message SuspensionTimerTask
 * sends.
 */
package com.selrafen;

import android.os.Handler;
import android.os.Message;

/** 悬浮广告刷新用的 定时器handler  **/
final class SuspensionHandler extends Handler {

	final SuspensionAdView suspensionAdView;

	SuspensionHandler(SuspensionAdView suspensionAdView) {
		super();
		this.suspensionAdView = suspensionAdView;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Locking on the handler keeps tryShow calls from overlapping through this handler.
		synchronized (this) { 
			suspensionAdView.tryShow();
		}
	}
}
