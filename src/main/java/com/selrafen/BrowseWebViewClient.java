/*
 * Keeps navigation inside the browse activity's WebView and mirrors its state in the activity's
 * address bar and back and forward buttons.
 */
package com.selrafen;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 浏览页面的 webview client：页面在浏览器内打开，并更新地址栏和前进后退按钮 **/
final class BrowseWebViewClient extends WebViewClient {

	final AdBrowseActivity activity;

	BrowseWebViewClient(AdBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps every followed link in this WebView
		// instead of handing it to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.urlEdit.setText(url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// History is read after each finished page. Each direction's button is enabled and given
		// its select bitmap only when that direction has history; otherwise it is disabled and
		// shows the normal bitmap.
		boolean back = view.canGoBack();
		boolean forward = view.canGoForward();
		activity.backButton.setEnabled(back);
		activity.backButton.setImageBitmap(back ? AdBrowseActivity.backSelectBitmap : AdBrowseActivity.backNormalBitmap);
		activity.forwardButton.setEnabled(forward);
		activity.forwardButton.setImageBitmap(forward ? AdBrowseActivity.forwardSelectBitmap
				: AdBrowseActivity.forwardNormalBitmap);
		super.onPageFinished(view, url);
	}
}
