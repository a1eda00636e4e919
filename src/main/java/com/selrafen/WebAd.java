package com.selrafen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * WebAd 显示广告类
 * 继承自android.webkit.WebView
 * 
 */
@SuppressWarnings("deprecation")
@SuppressLint({ "SetJavaScriptEnabled" })
public class WebAd extends WebView {

	private AdData adData;
	public final AdData getAdData() {
		return adData;
	}
	Context context;
	private boolean ready = false;
	private boolean expanded;
	/**
	 * 显示广告类
	 * 
	 * @param context 当前activity上下文引用
	 * @param adData 广告数据
	 * @param show 展现方式
	 */
	@SuppressWarnings("unused")
	public WebAd(Context context, AdData adData, boolean show) {
		super(context);
		this.adData = adData;
		this.context = context;
		expanded = show;
		// E.g. 320 by 50 at density 1.5 becomes 480 by 75 pixels, stored in AdConfig.adWidth and
		// adHeight.
		float adWidth = this.adData.getWidth();
		float adHeight = this.adData.getHeight();

		if (adWidth == 0 && adHeight == 0) {
			setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else if (adWidth > 0 || adHeight > 0) {
			// The context must be an Activity whenever a size is set.
			float density = ((Activity) this.context).getResources().getDisplayMetrics().density;
			adWidth = adWidth * density;
			adHeight = adHeight * density;

			AdConfig.adWidth = (int) (adWidth);
			AdConfig.adHeight = (int) (adHeight);

			setLayoutParams(new RelativeLayout.LayoutParams((int) AdConfig.adWidth, (int) AdConfig.adHeight));
		}
		setBackgroundColor(Color.TRANSPARENT);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		WebSettings webSettings = getSettings();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setPluginsEnabled(true);
		} else {
			webSettings.setPluginsEnabled(false);
		}
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBlockNetworkImage(false);
			webSettings.setAllowFileAccess(false);
			// No cache, so every load fetches the ad page again.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			setWebViewClient(new WebAdWebViewClient(this));
		String adUrl = adData.getUri();
		if (!adUrl.startsWith("http://") && !adUrl.startsWith("https://")) {
			adUrl = "http://" + adUrl;
		}
		loadUrl(adUrl);
	}	

	// This constructor and the next leave adData null and load nothing.
	public WebAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 解析链接参数中的adid、action、flag
	 */
	static AdClickInfo parseClickInfo(String url) {
		// Same parsing as FullAd.parseClickInfo, e.g. "x?flag=2" gives only flag 2. With no "?"
		// the result is null.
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
