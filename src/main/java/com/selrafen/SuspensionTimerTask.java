/*
 * A TimerTask that, on each timer tick, sends an empty message to the floating ad view's handler.
 */
package com.selrafen;

import android.os.Message;

import java.util.TimerTask;

/**开启悬浮广告循环切换的定时器  **/
final class SuspensionTimerTask extends TimerTask {
	
	final SuspensionAdView suspensionAdView;

	SuspensionTimerTask(SuspensionAdView suspensionAdView) {
		super();
		this.suspensionAdView = suspensionAdView;
	}

	@Override
	public final void run() {
		// Runs on the Timer thread, so the work is handed to the handler instead of touching the
		// view directly.
		suspensionAdView.handler.sendMessage(Message.obtain(suspensionAdView.handler));
	}

}
