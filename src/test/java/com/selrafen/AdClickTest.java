/*
 * Robolectric tests of what tapping an ad does. Each tap takes the first link of the page the ad
 * loaded and passes it to the ad WebView's client as a navigation. The test then checks the intent
 * that was started and the fee request that StandIn records. The banner here uses app key 10001
 * with the fade transition, and its ads 1 to 4 appear in turn every 5 s of main-looper time.
 */
package com.selrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

	Activity activity;
	AdView adView;

	@Before
	public void setUp() throws Exception {
		activity = StandIn.host();
		// Setting the banner as content attaches it to a window; the tests then wait for ad 1
		// before tapping.
		adView = new AdView(activity, 10001, AdView.TRANSITION_FADE);
		activity.setContentView(adView);
	}

	/** what a tap on the ad's page gives: the page's link, as the stand-in served it */
	static String tap(WebView ad) {
		// Fetches the URL the WebView last loaded and takes its first href, because Robolectric's
		// WebView renders nothing that could be clicked.
		String page = HttpRequester.get(shadowOf(ad).getLastLoadedUrl());
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, link.find());
		// True means the ad's client took the link over rather than letting the WebView navigate
		// to it.
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link.group(1)));
		return link.group(1);
	}

	WebAd next(int adid) throws Exception {
		// 5 s of main-looper time runs out the current ad's show time so the banner moves on;
		// shown then waits up to 10000 ms for the wanted adid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return BannerAdTest.shown(adView, adid);
	}

	@Test
	public void eachClickSignalStartsItsActionAndReportsAClickFee() throws Exception {
		// Ad 1's link is action http with flag 1. It must open AdBrowseActivity with the page URL,
		// fee URI, adid and flag as extras and report a fee with actionflag 1 and feeflag 1.
		assertEquals("http://127.0.0.1/action?adid=1&action=http&flag=1", tap(BannerAdTest.shown(adView, 1)));
		Intent browse = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(AdBrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertTrue(browse.getStringExtra("url").endsWith("/page/1"));
		assertTrue(browse.getStringExtra("feeuri").endsWith("/fee"));
		assertEquals(1, browse.getIntExtra("adid", -1));
		assertEquals(1, browse.getIntExtra("flag", -1));
		// StandIn.await gives non-null once a logged request matches both the prefix and the
		// parameters.
		assertNotNull(StandIn.await("fee ", "adid=1&actionflag=1&feeflag=1"));

		// Ad 2 dials: without CALL_PHONE granted, the tap opens ACTION_VIEW on tel:10086 and
		// reports a fee with actionflag 0 and feeflag 0.
		tap(next(2));
		Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertNotNull(StandIn.await("fee ", "adid=2&actionflag=0&feeflag=0"));

		// Ad 3 opens an SMS composer addressed to 10086; no fee is checked for it.
		tap(next(3));
		Intent sms = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());

		// Ad 4 downloads. The browser opens the apk URL, and an install record for
		// com.example.game with adid 4 and that URL is saved for the later install fee.
		tap(next(4));
		Intent download = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(AdBrowseActivity.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getStringExtra("url").endsWith("/app.apk"));
		AdItem record = new AdManager(activity).getItem("com.example.game");
		assertEquals(4, record.getAdid());
		assertEquals(download.getStringExtra("url"), record.getDownloadUri());
		assertNotNull(StandIn.await("fee ", "adid=4&actionflag=1&feeflag=2"));
	}

	@Test
	public void aFullScreenAdsClickDecodesItsContent() throws Exception {
		// The full-screen path, unlike the banner, keeps content encoded when fetched. Landing on
		// /page/10 after the tap shows the content is decoded at click time.
		AdViewFull full = new AdViewFull(activity);
		full.GetFullAd();
		FullScreenAdTest.awaitVisible(full);
		tap(full.fullAd);
		Intent browse = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertTrue(browse.getStringExtra("url").endsWith("/page/10"));
		assertNotNull(StandIn.await("fee ", "adid=10&actionflag=1&feeflag=1"));
	}

	@Test
	public void telCallsWithThePermissionAndASignalWithoutQueryDoesNothing() throws Exception {
		// With CALL_PHONE granted, the same tel action on ad 2 starts ACTION_CALL instead of
		// opening the dialer.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		BannerAdTest.shown(adView, 1);
		WebAd ad = next(2);
		tap(ad);
		assertEquals(Intent.ACTION_CALL, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());

		// An action URL with an empty query is still consumed by the client but starts no
		// activity.
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://127.0.0.1/action?"));
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}
}
