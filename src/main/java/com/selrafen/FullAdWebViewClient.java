package com.selrafen;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FullAdWebViewClient extends WebViewClient {

	final FullAd fullAd;

	FullAdWebViewClient(FullAd fullAd) {
		super();
		this.fullAd = fullAd;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The local action address is a click command from the ad page, not a real page to load.
		if (url.startsWith("http://127.0.0.1/action?")) {
			try {
				AdClickInfo adClickInfo = FullAd.parseClickInfo(url);
				// The click's ad id is passed as the launch flag, so it chooses the mode in
				// startAction.
				AdIntentLauncher.getInstance(fullAd.context).launch(fullAd.getAdData(), adClickInfo.getUrl(), adClickInfo.getAdid());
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
		// The dialog is also dismissed on error so a failed page does not leave it open.
		if (AdViewFull.progressDialog != null) {
			// 取消弹出窗口
			AdViewFull.progressDialog.dismiss();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		if (AdViewFull.progressDialog != null) {
			// 取消弹出窗口
			AdViewFull.progressDialog.dismiss();
		}
		// The loaded check prevents billing again on later page loads of the same ad; the ad title
		// is passed as the CPM fee URI.
		if (!fullAd.loaded && fullAd.adData != null) {
			// 广告被装入
			try {
				new CpmFeeThread(fullAd.adData.getAdId(), fullAd.adData.getTitle()).start();
				FullAd.onAdLoaded(fullAd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		AdLog.log("onPageStarted");
		super.onPageStarted(view, url, favicon);
	}
}
