/*
 * Returning false after taking focus lets the view still handle the same touch, such as scrolling
 * or following a link.
 */
package com.selrafen;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/** 浏览页面的触摸监听：触摸页面时让页面获得焦点 **/
final class BrowseTouchListener implements OnTouchListener {

	final AdBrowseActivity activity;

	BrowseTouchListener(AdBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (!v.hasFocus()) {
			v.requestFocus();
		}
		return false;
	}
}
