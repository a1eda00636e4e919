/*
 * Shows a full-screen ad overlay. The constructor lays out a FullAd with a button pinned top
 * right, adds this view to the given Activity's content hidden, and passes the activity, handler
 * and location tracker to AdLoadThread through static fields. GetFullAd allows one request per ten
 * seconds and posts run(), which opens a progress dialog and starts a load thread when none is
 * alive. The button forwards clicks to the AdListener, and DismissAd hides the overlay.
 */
package com.selrafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * 全屏广告类<br>
 * 通过调用这个广告类以显示全屏广告
 * */
public class AdViewFull extends RelativeLayout implements OnClickListener,
		Runnable {
	private LocationTracker locationTracker;	
	Activity activity;
	private ImageButton closeButton;
	private RelativeLayout.LayoutParams fullParams, closeParams;
	protected static ProgressDialog progressDialog = null;
	protected static AdData sessionAd = null;
	/**
	 * Time of the last accepted request, shared across instances; starting at 0 lets the first
	 * call through.
	 */
	static long lastRequestTime = 0;
	FullAd fullAd = null;
	AdListener adListener;
	/**
	 * Static, so at most one load thread is started across all instances at a time.
	 */
	private static AdLoadThread loadThread = null;
	
	private Handler handler = new AdViewFullHandler(this);

	/**
	 * 广告点击监听类<br>
	 * 
	 * @param adListener
	 *            传入广告点击接口类
	 */

	public void setOnClickAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * 当成布局类添加<br>
	 * 
	 */
	public AdViewFull(Activity activity) {
		this(activity, null);
		AdLog.d("AdViewFull", " AdViewFull(Context context) ");
	}

	/**
	 * 当成布局类添加<br>
	 * 
	 */
	public AdViewFull(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		AdLog.d("AdViewFull", " AdViewFull(Context context, AttributeSet attrs) ");
		try{
			AdConfig.appKey = MetaDataUtils.getMetaInt(context, "appkey");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			AdConfig.channel = MetaDataUtils.getMetaString(context, "l_channel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		fullAd = new FullAd(context);
		Bitmap closeBitmap = AdLog.loadBitmap("cancel_round.png");
		closeButton = new ImageButton(context);
		fullParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setLayoutParams(closeParams);
		closeButton.setImageBitmap(closeBitmap);
		closeButton.setOnClickListener(this);

		this.setLayoutParams(fullParams);
		this.addView(fullAd, fullAd.getLayoutParams());
		this.addView(closeButton, closeButton.getLayoutParams());

		// The view adds itself over the activity's existing content and starts hidden, so creating
		// it is enough to place it.
		activity.addContentView(this, fullParams);
		this.setVisibility(View.GONE);
		// Focusable in touch mode so it can take focus and pass key events to the key listener.
		setFocusableInTouchMode(true);		
		setOnKeyListener(new AdViewFullKeyListener(this));
		
		try {
			AdConfig.appKey = MetaDataUtils.getMetaInt(activity, "appkey");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.locationTracker = new LocationTracker(activity);
		// AdLoadThread reads these static fields, so they must be set before run() starts it.
		AdLoadThread.activity = activity;
		AdLoadThread.handler = handler;

		AdLoadThread.locationTracker = this.locationTracker;
		DeviceInfo.locationTracker = this.locationTracker;
		DeviceInfo.init(activity);
	}


	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		case View.VISIBLE:
			AdLog.d("AdViewFull", "WindowVisibility(VISIBLE):"
					+ String.valueOf(visibility));
			this.locationTracker = new LocationTracker(activity);
			break;

		case View.GONE:
			AdLog.d("AdViewFull", "WindowVisibility(GONE):"
					+ String.valueOf(visibility));
			this.locationTracker.stop();
			break;
		case View.INVISIBLE:
			AdLog.d("AdViewFull", "WindowVisibility(INVISIBLE):"
					+ String.valueOf(visibility));
			break;
		}
	}

	/**
	 * 设置广告 APPKEY
	 * 
	 * @param appKey
	 *            传入广告APPKEY
	 */
	public void setAppKey(int appKey) {
		AdConfig.appKey = appKey;
	}

	/**
	 * 开始显示广告
	 * */
	public void GetFullAd() {
		// Example: a call 4 s after an accepted one gives 4000 < 10000 and only sends message 400;
		// a call 12 s after posts run(). Only accepted calls update lastRequestTime.
		if (System.currentTimeMillis() - lastRequestTime >= 10 * 1000) {
			lastRequestTime = System.currentTimeMillis();
			handler.post(this);
		} else {
			AdLog.i("the ad is requesting!");
			handler.sendEmptyMessage(400);
		}

		AdLog.d("AdViewFull", "startMillis" + String.valueOf(lastRequestTime));
	}

	/**
	 * 取消展示<br>
	 * 在调用了GetFullAd 之后 显示了全屏广告 之后 才会生效<br>
	 */
	public void DismissAd() {
		// Only hides the overlay; it stays attached to the activity.
		this.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (adListener != null) {
			adListener.OnClickAd(v.getId());
		}
	}

	/**
	 * 设置广告监听函数
	 * @param listener 相应的监听接口类
	 */
	public void setOnAdListenerEx(AdListenerEx listener) {
		AdLog.listener = listener;
	}

	/**
	 * 获得广告 SDK 的版本号<br>
	 */
	public String getVersion() {
		return AdConfig.sdkVersion;
	}

	@Override
	protected void onDetachedFromWindow() {
		AdLog.d("AdViewFull", "onDetachedFromWindow ");
		super.onDetachedFromWindow();
	}

	@Override
	public void run() {
		// A new load thread is started only when none exists or the previous one has terminated;
		// otherwise the call does nothing.
		boolean runRequest = false;
		if (loadThread == null) {
			runRequest = true;
		} else if (loadThread.getState() == Thread.State.TERMINATED) {
			runRequest = true;
		}

		if (runRequest) {
			// Cancelable, so the user can close the dialog with the back key.
			progressDialog = ProgressDialog.show(activity, "", "正在加载...");
			progressDialog.setCancelable(true);
			loadThread = new AdLoadThread();
			loadThread.start();
		}
	}

	
}
