/*
 * Full-screen transparent WebView that loads an ad's URI, lets a FullAdWebViewClient handle page
 * events, and parses click links. The context constructor fills the parent, turns on JavaScript
 * (and plugins on newer releases), and calls loadAd. onAdLoaded then marks the view loaded and
 * passes the ad id to the shared listener.
 */
package com.selrafen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * FullAd全屏广告
 * 用户可以在应用内部加载一个全屏广告
 * 
 */

@SuppressWarnings("deprecation")
@SuppressLint({ "SetJavaScriptEnabled" })
public class FullAd extends WebView {
	Context context;
	AdData adData;
	// Reset by loadAd and set by onAdLoaded, so one load marks at most one shown ad.
	boolean loaded = false;
	@SuppressWarnings("unused")
	protected final AdData getAdData() {
		return adData;
	}
	@SuppressWarnings("unused")
	protected final void setAdData(AdData v) {
		adData = v;
	}
	protected FullAd(Context context) {
		super(context);
		this.context = context;
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		WebSettings webSettings = getSettings();
		// Plugins are turned on only above Android 2.1 (ECLAIR_MR1).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setPluginsEnabled(true);
		} else {
			webSettings.setPluginsEnabled(false);
		}
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBlockNetworkImage(false);
			webSettings.setAllowFileAccess(false);
			webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		setWebViewClient(new FullAdWebViewClient(this));
		// adData is still null here, so this call loads nothing; a page loads only after setAdData
		// followed by another loadAd.
		loadAd();
	}

	// This constructor and the next skip all setup, so context stays null and no client is
	// attached.
	public FullAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public FullAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 当数据返回的时候同时加载数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected final void loadAd() {
		loaded = false;
		if (adData != null) {
			loadUrl(adData.getUri());
		}
	}

	/**
	 * 广告页面加载完成：标记已加载（只计一次展示），并通知广告监听
	 */
	static void onAdLoaded(FullAd fullAd) {
		// Needs adData to be set when a listener exists, because the ad id is read from it.
		fullAd.loaded = true;
		if (AdLog.listener != null) {
			AdLog.listener.OnReceiveAd(fullAd.adData.getAdId());
		}
	}

	/**
	 * 解析链接参数中的adid、action、flag
	 */
	static AdClickInfo parseClickInfo(String url) {
		AdClickInfo action = null;
		String[] parts = url.split("\\?");
		if (parts.length > 1) {
			action = new AdClickInfo();
			String[] params = parts[1].split("&");
			for (int i = 0; i < params.length; i++) {
				String param = params[i];
				if (param.startsWith("adid")) {
					action.setAdid(Integer.valueOf(param.split("=")[1]).intValue());
				} else if (param.startsWith("action")) {
					action.setUrl(param.split("=")[1]);
				} else if (param.startsWith("flag")) {
					action.setFlag(Integer.valueOf(param.split("=")[1]).intValue());
				}
			}
		}
		return action;
	}
}
