/*
 * Floating banner popup. show sizes the window from the screen width for the current orientation
 * at a 640:96 aspect (capped at 100 px tall), creates an AdView, and schedules display after 1.5
 * seconds. tryShow cancels that timer and shows the popup at the offset once the parent view is
 * visible; otherwise it schedules another 1.5-second try. A static instance field points at the
 * last popup built with the four-argument constructor, and show, close and tryShow act on it.
 */
package com.selrafen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SuspensionAdView悬浮广告
 * 我们提供了悬浮广告位,用户可以在应用内部显示一个悬浮广告,
 * 广告窗口的高度根据设备的宽度自适应
 * 
 */

@SuppressWarnings("deprecation")
public class SuspensionAdView extends PopupWindow implements Runnable {

	private Context context;
	private View parentView;
	private int width;
	/**
	 * 使用的appkey
	 */
	private int appKey;
	private int transition = AdConfig.transition;
	private int height;
	private int offsetX;
	private int offsetY;
	/**
	 * 广告对象
	 */
	private AdView adView;

	/**
	 * This constructor and the next three set no context, parent view or instance, which show and
	 * tryShow need.
	 */
	public SuspensionAdView() {
		super();
	}

	public SuspensionAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SuspensionAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuspensionAdView(Context context) {
		super(context);
	}

	/**
	 * 初始化 SuspensionAd
	 * @param context 上下文
	 * @param parentView 该值是当前Activity的view
	 * @param offsetX　容器显示的X轴
	 * @param offsetY　容器显示的Y轴
	 */
	public SuspensionAdView(Context context, View parentView, int offsetX, int offsetY) {
		super(parentView);
		AdLog.info("SuspensionAdView", " SuspensionAdView(Context context, View parentView, int x, int y)");
		this.context = context;
		this.parentView = parentView;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		instance = this;
		// App key comes from the manifest "appkey" entry, or 0 if absent; setAppKey before show
		// overrides it.
		appKey = MetaDataUtils.getMetaInt(this.context, "appkey");
	}
	/**
	 * 指定appkey
	 */
	public void setAppKey(int appKey) {
		this.appKey = appKey;
	}
	
	public void setTransition(int transition) {
		this.transition = transition;
	}

	/**
	 * 调用方法显示悬浮广告
	 */
	public void show() {
		AdLog.info("SuspensionAdView", "mSuspensionAdView is show()");
		@SuppressWarnings("deprecation")
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

		// Stores orientation in shared config, so other code sees the last value show measured.
		AdConfig.orientation = context.getResources().getConfiguration().orientation;
		if (AdConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape takes the display height and portrait the width; an undefined orientation
			// uses 320.
			this.width = display.getHeight();
		} else if (AdConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.width = display.getWidth();
		} else {
			this.width = 320;
		}

		// E.g. width 480 gives 96/640 × 480 + 2 = 74; width 720 gives 110, which is cut to 100.
		this.height = (int) (AdConfig.referenceHeight / AdConfig.referenceWidth * this.width + 2.0f);

		if (this.height >= 100) {
			this.height = 100;
		}
		// The AdView is created once and reused on later shows.
		if (this.adView == null) {
			this.adView = new AdView(context, this.appKey, this.transition);
		}
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Moves the offset below the top of the visible window frame.
		instance.offsetY = frame.top + this.offsetY;

		instance.setWidth(this.width);
		instance.setHeight(this.height);
		instance.setContentView(this.adView);
		
		timerShow = new Timer();
		TimerTask taskShow = new SuspensionTimerTask(this);
		timerShow.schedule(taskShow, 1500);
	}

	private static SuspensionAdView instance = null;
	/** 延时显示的定时器，任务执行后取消以结束其线程 **/
	private Timer timerShow;

	/**
	 * 关闭悬浮广告
	 */
	public void close() {
		if (instance != null && instance.isShowing()) {
			try {
				AdLog.info("SuspensionAdView", "mSuspensionAdView is closed");
				instance.dismiss();
			} catch (Exception e) {
				// If dismiss fails, the reference is dropped so later close calls do nothing.
				instance = null;
			}
		}

	}

	final void tryShow() {
		// Cancelling ends the finished timer's thread before a new one may be made.
		timerShow.cancel();
		if (parentView.isShown() && parentView.getVisibility() == View.VISIBLE) {
			instance.showAtLocation(parentView, Gravity.NO_GRAVITY, offsetX, offsetY);
		} else {
			timerShow = new Timer();
			TimerTask taskShow = new SuspensionTimerTask(this);
			timerShow.schedule(taskShow, 1500);
		}
	}

	@Override
	public void run() {
		tryShow();
	}

	Handler handler = new SuspensionHandler(this);



	/**
	 * Hook addAdListenerEx side Listener
	 * 
	 * @param l
	 */
	public void setOnAdListenerEx(AdListenerEx l) {
		// Sets the single process-wide listener that all ads report to, including
		// FullAd.onAdLoaded.
		AdLog.listener = l;
	}

}
