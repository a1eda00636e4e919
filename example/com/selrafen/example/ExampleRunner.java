package com.selrafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.selrafen.AdView;
import com.selrafen.WebAd;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs ExampleActivity on Robolectric's Android, as a device would, against the ad-server
 * stand-in, presses its two buttons and prints what the screen shows. Start it with example/run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	public static void main(String[] args) {
		org.junit.runner.Result result = JUnitCore.runClasses(ExampleRunner.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** lets the app run for the time given, on the main looper's clock and the threads' */
	static void idle(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** what the page says: a device would render it; here it is fetched as the WebView would */
	static String page(WebView view) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return url + "\n      says: " + html.replaceAll("<[^>]*>", "");
	}

	static void printBanner(String where, AdView banner) throws Exception {
		View current = banner.getCurrentView();
		if (current instanceof WebAd) {
			WebAd ad = (WebAd) current;
			System.out.println(where + " shows ad " + ad.getAdData().getAdId() + ": " + page(ad));
		} else {
			System.out.println(where + " shows no ad yet");
		}
	}

	@Test
	public void showTheExample() throws Exception {
		// a device on wifi
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);

		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		idle(2000);
		printBanner("banner", activity.banner);
		idle(5000);
		printBanner("banner, after the first ad's show time,", activity.banner);

		System.out.println("pressing \"" + activity.fullButton.getText() + "\"");
		activity.fullButton.performClick();
		idle(2000);
		WebView fullPage = (WebView) activity.fullAd.getChildAt(0);
		System.out.println("full-screen ad " + (activity.fullAd.getVisibility() == View.VISIBLE ? "visible" : "hidden")
				+ ", page " + page(fullPage));
		// the page finishes loading, as a device's WebView reports it
		shadowOf(fullPage).getWebViewClient().onPageFinished(fullPage, shadowOf(fullPage).getLastLoadedUrl());
		activity.fullAd.DismissAd();

		System.out.println("pressing \"" + activity.floatingButton.getText() + "\"");
		activity.floatingButton.performClick();
		idle(2500);
		System.out.println("floating ad " + (activity.floatingAd.isShowing() ? "showing" : "not showing") + ", "
				+ activity.floatingAd.getWidth() + "x" + activity.floatingAd.getHeight());
		printBanner("floating ad's banner", (AdView) activity.floatingAd.getContentView());
		activity.floatingAd.close();
		idle(1000);
	}
}
