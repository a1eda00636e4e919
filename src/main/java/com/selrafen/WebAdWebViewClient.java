package com.selrafen;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebAd 使用的 webview client
 */
final class WebAdWebViewClient extends WebViewClient {
	
	final WebAd webAd;

	WebAdWebViewClient(WebAd ad) {
	 super();
	  this.webAd = ad;
	}
	 
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdLog.info("WebAd", "loadUrl : " + url);
		// Click commands are not loaded; their content is used without decoding, as the WebAd
		// overload of launch does.
		if(url.startsWith("http://127.0.0.1/action?")) {
			try {
				AdClickInfo adClickInfo = WebAd.parseClickInfo(url);
				// The click's ad id is passed as the launch flag that chooses the mode in
				// startAction.
				AdIntentLauncher.getInstance(webAd.context).launch(webAd, adClickInfo.getUrl(), adClickInfo.getAdid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			view.loadUrl(url);
		}
		// Returning true tells the WebView the URL was handled here in either branch.
		return true;
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		Log.d("webad", "onReceivedError");
		
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
}
