/*
 * Runs an in-app browser screen built entirely in code. onCreate loads the bar and button images
 * once into static fields, sets up a WebView with handler objects that each get this activity, and
 * stacks a progress strip, an address bar, the page and a row of back, forward, refresh and exit
 * buttons. It then reads the address and the feeuri, adid and flag extras from the launching
 * Intent and loads the page. Button clicks and the back key drive the WebView's history, and
 * onDestroy stops and destroys the WebView.
 */
package com.selrafen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

public class AdBrowseActivity extends Activity implements OnClickListener {
	WebView webView;
	QuickShortcut backButton, forwardButton;
	private QuickShortcut exitButton, refreshButton, searchButton;
	/**
	 * Static, so every instance of this activity shares one copy of each image; nothing in this
	 * class clears them.
	 */
	static Bitmap backNormalBitmap, backSelectBitmap,forwardNormalBitmap, forwardSelectBitmap; 
	private static Bitmap exitNormalBitmap, refreshNormalBitmap;
	private static Bitmap bottomBgBitmap, topBgBitmap, 	 searchButtonBitmap;
	
	EditText urlEdit;
	private String url;
	ProgressBar progressBar;
	boolean loadFinished = false;
	String feeUri;
	/**
	 * adId and flag start at -1, the same default used when the Intent lacks the matching extra.
	 */
	int adId = -1;
	int flag = -1;
	boolean exitRequested = false;
	private LinearLayout bottomBar,topBar;
	String logTag = "AdBrowseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Each image is decoded only while its static field is still null, so later instances
		// reuse the first load.
		if (backNormalBitmap == null)
			backNormalBitmap = AdLog.loadBitmap("back_normal.png");
		if (backSelectBitmap == null)
			backSelectBitmap = AdLog.loadBitmap("back_select.png");
		if (exitNormalBitmap == null)
			exitNormalBitmap = AdLog.loadBitmap("exit_normal.png");
		if (refreshNormalBitmap == null)
			refreshNormalBitmap = AdLog.loadBitmap("refresh_normal.png");
		if (forwardNormalBitmap == null)
			forwardNormalBitmap = AdLog.loadBitmap("forward_normal.png");
		if (forwardSelectBitmap == null)
			forwardSelectBitmap = AdLog.loadBitmap("forward_select.png");
		if (bottomBgBitmap == null)
			bottomBgBitmap = AdLog.loadBitmap("bottom_bg.png");
		if (topBgBitmap == null)
			topBgBitmap = AdLog.loadBitmap("top_bg.png");
		if (searchButtonBitmap == null)
			searchButtonBitmap = AdLog.loadBitmap("searchbtn.png");


		// A new activity instance starts with these fields null, so each check in onCreate creates
		// a fresh view.
		if (webView == null) webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		// Plugins are off on API level 7 and below and on for newer levels.
		if (Build.VERSION.SDK_INT <= 7) {
			webSettings.setPluginsEnabled(false);
		} else {
			webSettings.setPluginsEnabled(true);
		}
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);		
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(false);

		// Download, page, chrome and touch events go to separate handler classes, each given this
		// activity.
		webView.setDownloadListener(new BrowseDownloadListener(this));
		webView.setWebViewClient(new BrowseWebViewClient(this));
		webView.setWebChromeClient(new BrowseChromeClient(this));
		webView.setOnTouchListener(new BrowseTouchListener(this));

		LinearLayout root = new LinearLayout( this);
		root.setFocusable( true);
		root.setOrientation(LinearLayout.VERTICAL);
		if (bottomBar == null)
			bottomBar = new LinearLayout( this );
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setBackgroundDrawable(new BitmapDrawable(bottomBgBitmap));
		bottomBar.setPadding( 5, 10, 5, 10 );
		
		if (topBar == null)
			topBar = new LinearLayout( this );
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		topBar.setBackgroundDrawable(new BitmapDrawable(  topBgBitmap ));
		topBar.setPadding( 5, 2, 5, 2 );
		topBar.setGravity(Gravity.CENTER_HORIZONTAL);
		
		if (progressBar == null)
			progressBar = new ProgressBar(this);
		// A default ProgressBar is indeterminate-only and ignores setIndeterminate(false);
		// clearing its private mOnlyIndeterminate flag by reflection lets it show determinate
		// progress.
		ReflectUtil.setField(progressBar, "mOnlyIndeterminate", Boolean.FALSE);
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(this.getResources().getDrawable(android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(this.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		// Progress runs on a 0 to 100 scale.
		progressBar.setMax(100);
		progressBar.setSecondaryProgress(1);
		
		if (urlEdit == null)
			urlEdit = new EditText(this);
		// A fixed 55-pixel height; the weight shares the top bar's width with the search button,
		// whose weight is 4.
		LayoutParams urlEditParams = new LayoutParams(LayoutParams.FILL_PARENT, 55, 1);
		
		urlEdit.setLayoutParams(urlEditParams);
		// The margins go onto the params object already attached to urlEdit, so they still apply
		// at layout.
		urlEditParams.setMargins(5, 2, 5, 2);
		urlEdit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		// url is still null at this point because it is read from the Intent further down, so this
		// does not put the starting address in the field.
		urlEdit.setText(url);
		urlEdit.setOnKeyListener(new BrowseKeyListener(this));

		if (searchButton == null)
			searchButton = new QuickShortcut(this);
		// onClick tells the buttons apart by these ids.
		searchButton.setId(R.id.searchButtonId);
		searchButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 4));
		((LayoutParams) searchButton.getLayoutParams()).setMargins(5, 5, 5, 8);
		searchButton.setBackgroundDrawable(new BitmapDrawable(searchButtonBitmap));
		searchButton.setOnClickListener(this);
		
		
		
		topBar.addView(urlEdit);
		topBar.addView(searchButton);
		
		// All four bottom buttons share these params with weight 1, so they split the bar's width
		// equally.
		LayoutParams buttonParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		LayoutParams webViewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		LayoutParams bottomBarParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams topBarParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		if (backButton == null)
			backButton = new QuickShortcut(this);
		backButton.setId(R.id.backButtonId);
		backButton.setClickable(true);

		if (forwardButton == null)
			forwardButton = new QuickShortcut(this);
		forwardButton.setId(R.id.forwardButtonId);
		forwardButton.setClickable(true);
		
		if (refreshButton == null)
			refreshButton = new QuickShortcut(this);
		refreshButton.setId(R.id.refreshButtonId);
		refreshButton.setClickable(true);
		
		if (exitButton == null)
			exitButton = new QuickShortcut(this);
		exitButton.setId(R.id.exitButtonId);
		exitButton.setClickable(true);

		backButton.setImageBitmap( backNormalBitmap);
		forwardButton.setImageBitmap(forwardNormalBitmap);
		refreshButton.setImageBitmap(refreshNormalBitmap);
		exitButton.setImageBitmap(exitNormalBitmap);
		// Back and forward start disabled because nothing has been loaded yet.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);

		bottomBar.addView(backButton, buttonParams);
		bottomBar.addView(forwardButton, buttonParams);
		bottomBar.addView(refreshButton, buttonParams);
		bottomBar.addView(exitButton, buttonParams);
		bottomBar.setGravity(Gravity.CENTER);
		// The order of addView sets the vertical stack: a 15-pixel progress strip, the address
		// bar, the page (weight 1 takes the remaining height) and the button bar.
		root.addView(progressBar, new LayoutParams(LayoutParams.FILL_PARENT, 15));
		root.addView(topBar, topBarParams);
		root.addView(webView, webViewParams);
		root.addView(bottomBar, bottomBarParams);
		setContentView(root);

		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		
		
		// The extras are read only after the layout is built; a missing "url" extra reaches
		// loadUrl as null and nothing is loaded.
		url = this.getIntent().getStringExtra("url");
		feeUri = this.getIntent().getStringExtra("feeuri");
		adId = this.getIntent().getIntExtra("adid", -1);
		flag = this.getIntent().getIntExtra("flag", -1);
		loadUrl(url);

	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * The back key walks the WebView history first; only when there is no earlier page does the
	 * default handling run and close the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back and forward act only when the WebView has history in that direction, and search loads
	 * whatever text is in the address field.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButtonId:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.forwardButtonId:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.searchButtonId:
			loadUrl(urlEdit.getText().toString());
			break;
		case R.id.refreshButtonId:
			webView.reload();
			break;
		case R.id.exitButtonId:
			finish();
			break;
		}
	}

	final void loadUrl(String value) {
		if (!"".equals(value) && value != null) {
			String target = value;
			// 没有协议头时默认补上 http://
			if (target.length() > 0 && !target.startsWith("http://") && !target.startsWith("https://")) {
				target = "http://" + target;
			}
			webView.loadUrl(target);
		}
	}

	/**
	 * Any load is stopped and the WebView destroyed before the superclass runs; exceptions are
	 * caught so super.onDestroy is still reached.
	 */
	protected void onDestroy() {
		if (webView != null) {
			try {
				webView.stopLoading();
				webView.destroy();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	public void finish() {		
		super.finish();
	}
}
