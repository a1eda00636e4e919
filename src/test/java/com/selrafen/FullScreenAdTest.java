/*
 * Exercises the full-screen ad view over a host activity. A request brings up a progress dialog
 * while it loads, then an ad page in the view's WebView and a single impression report. The view
 * is hidden by the back key or by DismissAd, and it has a close button. The second test stops the
 * server process to show that a failed request only closes the dialog, and it restarts the server
 * in finally so later tests find it running.
 */
package com.selrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {

	Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = StandIn.host();
	}

	/**
	 * Polls for up to 10 s, running the main looper, until the view becomes visible, and fails the
	 * test otherwise.
	 */
	static void awaitVisible(final AdViewFull full) throws Exception {
		assertNotNull(StandIn.until(new Callable<Boolean>() {
			public Boolean call() {
				return full.getVisibility() == View.VISIBLE ? Boolean.TRUE : null;
			}
		}, 10000));
	}

	@Test
	public void getFullAdShowsTheServersAdOverTheActivity() throws Exception {
		final List<Integer> heard = new ArrayList<Integer>();
		final List<Integer> clicked = new ArrayList<Integer>();
		AdViewFull full = new AdViewFull(activity);
		full.setOnAdListenerEx(new AdListenerEx() {
			public void OnReceiveAd(int adid) {
				heard.add(adid);
			}
		});
		full.setOnClickAdListener(new AdListener() {
			public void OnClickAd(int id) {
				clicked.add(id);
			}
		});
		assertEquals(View.GONE, full.getVisibility());
		full.GetFullAd();
		// The progress dialog is a static that the request creates, so it is polled for before
		// being read.
		StandIn.until(new Callable<Object>() {
			public Object call() {
				return AdViewFull.progressDialog;
			}
		}, 1000);
		assertTrue(AdViewFull.progressDialog.isShowing());
		awaitVisible(full);
		String page = shadowOf(full.fullAd).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/page/10"));
		assertFalse("an ad page reaches no local files", full.fullAd.getSettings().getAllowFileAccess());

		// Finishing the page closes the dialog and sends an impression fee report. A second finish
		// must not report again, which is checked after half a second.
		shadowOf(full.fullAd).getWebViewClient().onPageFinished(full.fullAd, page);
		assertFalse(AdViewFull.progressDialog.isShowing());
		assertNotNull(StandIn.await("fee ", "adid=10&actionflag=2&feeflag=0", "appkey=10001"));
		shadowOf(full.fullAd).getWebViewClient().onPageFinished(full.fullAd, page);
		Thread.sleep(500);
		assertEquals("one impression for the ad", 1, StandIn.find("fee ", "adid=10").size());
		assertEquals("[10]", heard.toString());

		// The back key is consumed and hides the ad. A second GetFullAd shows the ad again without
		// a new server request, since the last request is less than 10 s old.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, full.getVisibility());
		full.GetFullAd();
		awaitVisible(full);
		assertEquals("within 10 s no new request", 1, StandIn.find("request /fullad").size());
		full.DismissAd();
		assertEquals(View.GONE, full.getVisibility());

		// Child 1 is the close button, and its click goes to the click listener.
		assertNotNull("the close button shows its image", ((ImageButton) full.getChildAt(1)).getDrawable());
		full.getChildAt(1).performClick();
		assertEquals(1, clicked.size());
		assertEquals("2.2.0.0", full.getVersion());
	}

	@Test
	public void aFailedRequestClosesTheProgressDialogAndShowsNothing() throws Exception {
		StandIn.stop();
		try {
			AdViewFull full = new AdViewFull(activity);
			full.GetFullAd();
			assertNotNull(StandIn.until(new Callable<Boolean>() {
				public Boolean call() {
					return AdViewFull.progressDialog != null && !AdViewFull.progressDialog.isShowing() ? Boolean.TRUE : null;
				}
			}, 10000));
			assertEquals(View.GONE, full.getVisibility());
		} finally {
			StandIn.start();
		}
	}
}
