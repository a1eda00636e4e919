/*
 * Acts only on the Enter key's ACTION_DOWN, so one press loads the address once. Enter's up event
 * and every other key return false and reach the field's normal handling.
 */
package com.selrafen;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

/** 地址栏的按键监听：回车时打开地址栏中的网址 **/
final class BrowseKeyListener implements OnKeyListener {

	final AdBrowseActivity activity;

	BrowseKeyListener(AdBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.loadUrl(activity.urlEdit.getText().toString());
			return true;
		}
		return false;
	}
}
