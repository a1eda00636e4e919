/*
 * Forwards the WebView's load progress, 0 to 100, to the browse activity's progressBar and then
 * runs the default handling.
 */
package com.selrafen;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** 浏览页面的 chrome client：进度条跟随页面加载进度 **/
final class BrowseChromeClient extends WebChromeClient {

	final AdBrowseActivity activity;

	BrowseChromeClient(AdBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}
}
