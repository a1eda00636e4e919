/*
 * Robolectric tests of the banner's rotation, its transition layout attribute and its pause while
 * hidden. shown polls the view until its current child is a WebAd with the wanted adid. It returns
 * null if that does not happen within the time given, so a null result means the ad never
 * appeared.
 */
package com.selrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

	Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = StandIn.host();
	}

	static WebAd shown(AdView adView, int adid) throws Exception {
		return shown(adView, adid, 10000);
	}

	static WebAd shown(final AdView adView, final int adid, long millis) throws Exception {
		return StandIn.until(new Callable<WebAd>() {
			public WebAd call() {
				View current = adView.getCurrentView();
				return current instanceof WebAd && ((WebAd) current).getAdData().getAdId() == adid ? (WebAd) current : null;
			}
		}, millis);
	}

	@Test
	public void bannerFromCodeShowsAndRotatesTheServersAds() throws Exception {
		final List<Integer> heard = new ArrayList<Integer>();
		// The listener must hear every shown ad once and in order, including ad 2 shown again
		// after ad 4.
		AdView adView = new AdView(activity, 10001, AdView.TRANSITION_LEFT_PUSH);
		adView.setOnAdListenerEx(new AdListenerEx() {
			public void OnReceiveAd(int adid) {
				heard.add(adid);
			}
		});
		activity.setContentView(adView);
		WebAd first = shown(adView, 1);
		assertNotNull(first);
		// The WebAd loads the ad's uri directly, with file access turned off.
		assertEquals(first.getAdData().getUri(), shadowOf(first).getLastLoadedUrl());
		assertFalse("an ad page reaches no local files", first.getSettings().getAllowFileAccess());
		// At least one logged /ad request must carry the app key, the channel and the SDK version.
		assertTrue(StandIn.find("request /ad", "appkey=10001", "channel=sample", "sdk=2.2.0.0").size() > 0);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull(shown(adView, 2));
		// An in-animation is set once a second ad has replaced the first.
		assertNotNull(adView.getInAnimation());
		// Once ad 2 is up, a fee request for ad 1 with actionflag 2 and feeflag 0 must reach the
		// server.
		assertNotNull(StandIn.await("fee ", "adid=1&actionflag=2&feeflag=0"));
		for (int adid : new int[] { 3, 4, 2 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertNotNull("ad " + adid, shown(adView, adid));
		}
		assertEquals("[1, 2, 3, 4, 2]", heard.toString());
	}

	@Test
	public void bannerFromLayoutReadsTheTransitionAttributeAndStopsWhenHidden() throws Exception {
		// Preset to fade so the next assertion proves that inflating the layout switched the
		// transition to ROTATE3D.
		AdConfig.transition = AdView.TRANSITION_FADE;
		activity.setContentView(activity.getResources().getIdentifier("banner", "layout", activity.getPackageName()));
		AdView adView = (AdView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(AdView.ROTATE3D, AdConfig.transition);
		assertNotNull(shown(adView, 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull(shown(adView, 2));
		// The ROTATE3D transition gives the FlipAnimation pair as the in-animation.
		assertTrue(adView.getInAnimation() instanceof FlipAnimation);

		// Hiding the window stops rotation: even after 30 s of looper time, ad 3 does not appear
		// within 1000 ms of waiting.
		adView.dispatchWindowVisibilityChanged(View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull("hidden, it shows no other ad", shown(adView, 3, 1000));
		adView.dispatchWindowVisibilityChanged(View.VISIBLE);
		// it waits out what is left of the ad's show time, at least 2 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull("shown again, it resumes", shown(adView, 3));

		// Built only for its constructor's effect on the shared static AdConfig.transition; this
		// banner is never attached.
		new AdView(activity, Robolectric.buildAttributeSet().build());
		assertEquals("without the attribute the transition stays", AdView.ROTATE3D, AdConfig.transition);
	}
}
