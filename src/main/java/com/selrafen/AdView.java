/*
 * Shows a banner that flips between ad pages, keeping at most two. The constructors write the app
 * key, channel and transition into static AdConfig fields, from manifest metadata, XML attributes
 * or arguments. init and initEx start location tracking, give AdFetchThread the context, handler
 * and tracker through static fields, and either show the buffered ad or post run(), which keeps
 * one background fetch thread going. showAd wraps an AdData in a WebAd, picks animations and flips
 * to it. Visibility and detach events start or stop this cycle through the running flags and the
 * location tracker.
 */
package com.selrafen;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告浏览类
 * */
public class AdView extends ViewFlipper implements Runnable {
	/**
	 * 渐变的动画效果
	 * */
	public static final int TRANSITION_FADE = 0;
	/**
	 * 向左推进的动画效果
	 * */
	public static final int TRANSITION_LEFT_PUSH = 1;
	/**
	 * 向右推进的动画效果
	 * */
	public static final int TRANSITION_RIGHT_PUSH = 2;
	/**
	 * 向上推进的动画效果
	 * */
	public static final int TRANSITION_TOP_PUSH = 3;
	/**
	 * 向下推进的动画效果
	 * */
	public static final int TRANSITION_BOTTOM_PUSH = 4;
	/**
	 * 3D旋转的动画效果
	 * */
	public static final int ROTATE3D = 5;
	/**
	 * 随机效果
	 * */
	public static final int RONDAM_ANIMATION = 100;
	/**
	 * The app's package name is appended to read custom attributes from the app's own namespace.
	 */
	private final String resNamespace = "http://schemas.android.com/apk/res/";
	private final int transitionDuration = 700;
	private final int refreshDelay = 20;

	/**
	 * WebAd children currently in the flipper, oldest first; showAd keeps at most two.
	 */
	private List adList = new ArrayList();

	private Context context;
	private View currentView;
	private LocationTracker locationTracker;
	/**
	 * run() is posted on this handler, and initEx also gives it to AdFetchThread through a static
	 * field.
	 */
	Handler handler = new AdViewHandler(this);
	String logTag = "AdView";

	/**
	 * Shared by every AdView; when set, initEx shows it at once instead of fetching, and a VISIBLE
	 * event uses its timestamp and show time to delay the next fetch.
	 */
	static AdData bufferedAd = null;

	/**
	 * Shared by every AdView, so run() starts a new fetch thread only when none exists or the last
	 * one has terminated.
	 */
	private static AdFetchThread refreshThread = null;

	/**
	 * run() starts a fetch only while this is true; stop() and a GONE window clear it.
	 */
	private boolean running = true;

	private Animation inAnimation;
	private Animation outAnimation;

	/**
	 * @param context 上下文对象
	 */
	public AdView(Context context) {
		// With null attrs the transition keeps its current static value.
		this(context, null);
		AdLog.i(logTag, "AdView(Context context)");
	}
	/**
	 * @param context 上下文对象
	 * @param attrs 输入属性
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AdLog.i(logTag, "AdView(Context context, AttributeSet attrs) -- ");
		this.context = context;
		
		// If reading the channel throws, the exception is printed and AdConfig.channel keeps its
		// earlier value.
		AdConfig.appKey = MetaDataUtils.getMetaInt(context, "appkey");
		
		try {
			AdConfig.channel = MetaDataUtils.getMetaString(context, "l_channel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Without attrs, AdConfig.transition keeps its previous value. That value is also the
		// default when the attribute is absent.
		if (attrs != null) {
			AdConfig.transition = attrs.getAttributeIntValue(resNamespace
					+ context.getPackageName(), "transition", AdConfig.transition);
		}
		this.init();
	}
	/**
	 * @param context 上下文
	 * @param appKey 相应的APPKEY
	 * @param transition 动画效果
	 */
	public AdView(Context context, int appKey, int transition) {
		super(context);
		AdLog.i(
				logTag,
				"AdView(Context context, int appKey, int transition)");
		this.context = context;
		// These AdConfig fields are static, so these values apply to every AdView in the process.
		AdConfig.appKey = appKey;
		AdConfig.transition = transition;
		
		try {
			AdConfig.channel = MetaDataUtils.getMetaString(context, "l_channel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.init();
	}
	/**
	 * 附属初始化函数
	 */
	private void init() {
		// adManager is declared near the end of the class; its null initializer runs before this
		// constructor body, so each AdView creates its own manager here.
		if(adManager == null) adManager = new AdManager(this.context);
		AdLog.i(logTag, "Init() -- ");
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setLayoutParams(AdLog.createLayoutParams());

		this.currentView = this;
		initEx();
		
	}

	private void initEx() {
		final String END = "initEx() ";
		AdLog.i(logTag, END);
		
		// Drops any pending run() before restarting, so run() is not queued twice.
		handler.removeCallbacks(this);
		this.running = true;		
		this.locationTracker = new LocationTracker(this.context);
		DeviceInfo.locationTracker = this.locationTracker;
		DeviceInfo.init(this.context);
		// A buffered ad is shown without starting a fetch; otherwise run() is posted to start one.
		if (AdView.bufferedAd != null) {
			this.showAd(AdView.bufferedAd);
			AdLog.i(logTag, END + "-- get ad from buffer..."
					+ String.valueOf(AdView.bufferedAd.getAdId()));
		} else {
			this.handler.post(this);
		}		
		// A posted run() executes only after this method returns on the handler's thread, so these
		// fields are set before run() starts any fetch thread.
		AdFetchThread.context = this.context;
		AdFetchThread.handler = this.handler;
		AdFetchThread.locationTracker = this.locationTracker;
		
		// After load, next() gives the item whose package name and ad id are passed to a
		// CpaFeeThread; null means none is started.
		this.adManager.load();
		final AdItem adItem = adManager.next();
		if(adItem != null) {
			String packageName = adItem.getPackageName();
			int adid = adItem.getAdid();
			CpaFeeThread feeThread = new CpaFeeThread(context);
			feeThread.setPackageName(packageName);
			feeThread.setAdid(adid);
			feeThread.start();
		}
	}

	/**
	 * Runs on the handler's thread. A Thread object cannot be started twice, so a terminated fetch
	 * thread is replaced by a new one, while a thread in any other state only produces a warning.
	 */
	public void run() {
		final String END = "run() ";
		AdLog.i(logTag, END);
		if (this.running) {

			if (refreshThread == null) {
				refreshThread = new AdFetchThread();
				refreshThread.start();
				AdLog.i(logTag, END + " -- run start requestfreshad one...");
			} else {
				AdLog.e("thread state:" + refreshThread.getState().toString());
				if (refreshThread.getState() == Thread.State.TERMINATED) {
					refreshThread = new AdFetchThread();
					refreshThread.start();
					AdLog.i(logTag, END + " -- run start requestfreshad...");
				}
				else
					AdLog.w("LSENSE_SDK", "thread is run");
			}
		}
	}
	/**
	 * 显示广告
	 * @param adData 相应的广告数据
	 */
	final void showAd(AdData adData) {

		String showFreshAd = "showFreshAd";
		AdLog.i(
				showFreshAd,
				"showFreshAdID:"
						+ String.valueOf(adData.getAdId()));

		final WebAd adWebView = new WebAd(this.context, adData,
				adData.isActive());

		AdLog.i(showFreshAd,
				"the adHead turns is:" + adData.getTurns());

			// An unknown value falls to default and keeps the previous animations, which are null
			// before any case has set them. For ROTATE3D the pivot is the ad's center, for example
			// (160, 25) for a 320 by 50 ad.
			switch (AdConfig.transition) {
			case TRANSITION_LEFT_PUSH:
				this.inAnimation  = AnimationFactory.leftPushIn();
				this.outAnimation = AnimationFactory.leftPushOut();
				break;
			case TRANSITION_RIGHT_PUSH:
				this.inAnimation  = AnimationFactory.rightPushIn();
				this.outAnimation = AnimationFactory.rightPushOut();
				break;
			case TRANSITION_FADE:
				this.inAnimation  = AnimationFactory.fadeIn();
				this.outAnimation = AnimationFactory.fadeOut();
				break;
			case TRANSITION_TOP_PUSH:
				this.inAnimation  = AnimationFactory.topPushIn();
				this.outAnimation = AnimationFactory.topPushOut();
				break;
			case TRANSITION_BOTTOM_PUSH:
				this.inAnimation  = AnimationFactory.bottomPushIn();
				this.outAnimation = AnimationFactory.bottomPushOut();
				break;
			case ROTATE3D:
				this.inAnimation  = AnimationFactory.rotate3dIn(AdConfig.adWidth / 2.0f, AdConfig.adHeight / 2.0f);
				this.outAnimation = AnimationFactory.rotate3dOut(AdConfig.adWidth / 2.0f, AdConfig.adHeight / 2.0f);
				break;
			case RONDAM_ANIMATION:
				Animation[] animationList = AnimationFactory.randomAnimations();
				this.inAnimation  = animationList[0];
				this.outAnimation = animationList[1];
				break;				
			default:
				break;
			}			
			this.setInAnimation(inAnimation);
			this.setOutAnimation(outAnimation);

		// WebAd's own layout params are reused with horizontal centering added.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adWebView.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Removing the oldest before adding caps the list at two: sizes go 0 to 1, 1 to 2, then 2
		// to 1 to 2 on each later ad.
		int sum = this.adList.size();
		if (sum >= 2) {
			super.removeView((View) this.adList.get(0));
			this.adList.remove(0);
		}

		this.adList.add(adWebView);

		super.addView(adWebView, params);
		// With no earlier ad nothing flips and nothing is reported; otherwise the flipper moves on
		// and a CpmFeeThread gets the id and title of the older of the two kept ads.
		if (sum > 0) {
			super.showNext();
			WebAd prev = (WebAd) this.adList.get(0);
			CpmFeeThread feeThread = new CpmFeeThread(prev.getAdData().getAdId(),
					prev.getAdData().getTitle());
			feeThread.start();
		}
	}
	/**
	 * 停止刷新
	 */
	private void stop() {
		// Stops this view's pending run(), the shared fetch loop through the static flag, and
		// location tracking.
		handler.removeCallbacks(this);
		AdFetchThread.running = false;
		this.running = false;		
		this.locationTracker.stop();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		final String START = "onWindowVisibilityChanged(int visibility) -- ";
		switch (visibility) {
		case View.VISIBLE:
			this.handler.removeCallbacks(this);
			this.running = true;			
			this.locationTracker = new LocationTracker(this.context);
			// 缓存广告的展示时间未结束时，等到结束后再刷新
			if (AdView.bufferedAd != null) {
				// Example: an ad stored 5 s ago with a 30 s show time gives 5000 - 30000 = -25000,
				// so the next fetch waits 25000 ms; if the show time has passed, it waits 2000 ms.
				long diff = AdView.bufferedAd != null ? 
						System.currentTimeMillis() - AdView.bufferedAd.getTimestamp() - AdView.bufferedAd.getShowTime() * 1000 : 0;
				if (diff < 0)
					diff = Math.abs(diff);
				else
					diff = 2000;
				this.handler.postDelayed(this,diff);
				AdLog.i(logTag, START + " diff:" + String.valueOf(diff));
			} else {
				this.handler.post(this);
			}
			AdLog.i(logTag, START + "WindowVisibility(VISIBLE):"
					+ String.valueOf(visibility));
			break;

		case View.GONE:
			this.locationTracker.stop();
			AdLog.i(logTag, START + "WindowVisibility(GONE):"
					+ String.valueOf(visibility));
			this.handler.removeCallbacks(this);
			// AdFetchThread.running is static, so this stops fetching for every AdView.
			AdFetchThread.running = false;
			this.running = false;
			break;
		case View.INVISIBLE:
			AdLog.i(logTag, START + "visibility:" + String.valueOf(visibility));
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		AdLog.i(logTag, "onDetachedFromWindow");
		// An IllegalArgumentException from the superclass is handled by stopping the flipping, and
		// finally makes stop() run either way.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			super.stopFlipping();
		} finally {
			this.stop();
		}
	}
	/**
	 * 设置广告监听函数
	 * @param listener 相应的监听接口类
	 */
	public void setOnAdListenerEx(AdListenerEx listener) {
		// Stored statically in AdLog, so the last listener set by any AdView or AdViewFull
		// replaces earlier ones.
		AdLog.listener = listener;
	}
	/**
	 * 结束函数
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		AdLog.d(logTag, "finalize()");
	}

	private AdManager adManager = null;
	private boolean initialized = false;
}
