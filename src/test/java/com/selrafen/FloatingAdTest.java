/*
 * Shows a floating banner popup over a plain host activity and checks its size, its window offset,
 * the banner inside it and the global settings it writes, then closes it.
 */
package com.selrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingAdTest {

	@Test
	public void showPutsABannerInAPopupAtTheOffsetAndCloseDismissesIt() throws Exception {
		Activity activity = StandIn.host();
		View parent = activity.findViewById(android.R.id.content);
		// a host that gives the app key in code needs no meta-data
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		// The two numbers are the popup's x and y offsets, read back from the window layout params
		// below.
		final SuspensionAdView floating = new SuspensionAdView(activity, parent, 10, 20);
		floating.setAppKey(777);
		floating.setTransition(AdView.TRANSITION_TOP_PUSH);
		floating.show();
		assertNotNull(StandIn.until(new Callable<Boolean>() {
			public Boolean call() {
				return floating.isShowing() ? Boolean.TRUE : null;
			}
		}, 5000));

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, floating.getWidth());
		// The height scales a 640 by 96 shape to the display width and adds 2, capped at 100:
		// width 320 gives 96/640 × 320 + 2 = 50, and width 1080 gives 164, so 100.
		assertEquals(Math.min(100, (int) (96f / 640f * width + 2.0f)), floating.getHeight());
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) floating.getContentView().getRootView().getLayoutParams();
		assertEquals(10, at.x);
		assertEquals(20, at.y);
		AdView banner = (AdView) floating.getContentView();
		assertNotNull(BannerAdTest.shown(banner, 1));
		assertEquals(777, AdConfig.appKey);
		assertEquals(AdView.TRANSITION_TOP_PUSH, AdConfig.transition);

		floating.close();
		assertFalse(floating.isShowing());
	}
}
