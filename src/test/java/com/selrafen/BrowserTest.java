/*
 * Drives the in-app browser activity under Robolectric against the ad server process that StandIn
 * runs, reading the WebView's shadow for loaded URLs, history and call counts. setUp resets the
 * SDK's shared statics before each test and opens the browser on a server page with a fee address.
 * open can reopen it with another intent, and it replaces both fields. One test walks through
 * address entry, page callbacks, the navigation buttons and the back key. The other two call the
 * WebView's download listener directly and follow the resulting toast, notifications, saved file
 * and install intent.
 */
package com.selrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * Base of every URL the server answers, read from server_url so the tests follow the
	 * configured port.
	 */
	String server;
	AdBrowseActivity browser;
	WebView webView;

	@Before
	public void setUp() throws Exception {
		StandIn.ready();
		server = ResourceStrings.getString("server_url");
		open(new Intent().putExtra("url", server + "/page/1").putExtra("feeuri", server + "/fee"));
	}

	/**
	 * setup() takes the activity through create, start and resume, so the WebView has already
	 * loaded the intent's url when browser and webView are reassigned.
	 */
	void open(Intent intent) {
		ActivityController<AdBrowseActivity> controller = Robolectric.buildActivity(AdBrowseActivity.class,
				intent.setClassName("com.selrafen", AdBrowseActivity.class.getName()));
		browser = controller.setup().get();
		webView = browser.webView;
	}

	String loaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void theBrowserOpensTypedAddressesAndFollowsItsHistory() throws Exception {
		assertEquals(server + "/page/1", loaded());
		assertFalse("a landing page reaches no local files", webView.getSettings().getAllowFileAccess());
		// Clearing the field and clicking search must leave the last loaded URL unchanged, so the
		// next check still sees page 1.
		browser.urlEdit.setText("");
		browser.findViewById(R.id.searchButtonId).performClick();
		assertEquals("an empty field loads nothing", server + "/page/1", loaded());
		browser.urlEdit.setText("127.0.0.1:8765/page/3");
		browser.findViewById(R.id.searchButtonId).performClick();
		assertEquals("http://127.0.0.1:8765/page/3", loaded());
		browser.urlEdit.setText("127.0.0.1:8765/page/2");
		browser.urlEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://127.0.0.1:8765/page/2", loaded());

		// Page callbacks are called by hand through the clients the activity installed: a page
		// start rewrites the address field, and a progress report makes the bar determinate.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:8765/page/4", null);
		assertEquals("http://127.0.0.1:8765/page/4", browser.urlEdit.getText().toString());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertFalse(browser.progressBar.isIndeterminate());
		assertEquals(40, browser.progressBar.getProgress());

		assertFalse(browser.backButton.isEnabled());
		// Three history entries make back possible while nothing lies ahead; onPageFinished is
		// what refreshes the buttons' enabled state and bitmaps.
		shadowOf(webView).pushEntryToHistory(server + "/page/1");
		shadowOf(webView).pushEntryToHistory(server + "/page/2");
		shadowOf(webView).pushEntryToHistory(server + "/page/3");
		shadowOf(webView).getWebViewClient().onPageFinished(webView, server + "/page/3");
		assertTrue(browser.backButton.isEnabled());
		assertFalse(browser.forwardButton.isEnabled());
		assertSame(AdBrowseActivity.backSelectBitmap, ((BitmapDrawable) browser.backButton.getDrawable()).getBitmap());
		assertSame(AdBrowseActivity.forwardNormalBitmap, ((BitmapDrawable) browser.forwardButton.getDrawable()).getBitmap());
		// Navigation buttons are checked through the shadow's invocation counters rather than by a
		// new loaded URL.
		browser.backButton.performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, server + "/page/2");
		assertSame(AdBrowseActivity.forwardSelectBitmap, ((BitmapDrawable) browser.forwardButton.getDrawable()).getBitmap());
		browser.forwardButton.performClick();
		assertEquals(1, shadowOf(webView).getGoForwardInvocations());
		browser.findViewById(R.id.refreshButtonId).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// While back is possible the activity consumes the back key and calls goBack, so the total
		// reaches three: one from the button and two from the keys.
		for (int i = 0; i < 2; i++) {
			assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		}
		assertEquals(3, shadowOf(webView).getGoBackInvocations());
		assertFalse(browser.isFinishing());
		// A full down and up pair is dispatched here, and after it the activity must be finishing.
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue("at the first page the back key closes the browser", browser.isFinishing());

		// An intent without a url extra loads nothing, and the exit button finishes the activity.
		open(new Intent());
		assertNull(loaded());
		browser.findViewById(R.id.exitButtonId).performClick();
		assertTrue(browser.isFinishing());
	}

	/**
	 * Where a download is expected to land, lsense/app.apk under external storage; both download
	 * tests check this path.
	 */
	File apk() {
		return new File(Environment.getExternalStorageDirectory(), "lsense/app.apk");
	}

	/**
	 * Gives the first posted notification, or null when none is posted.
	 */
	Notification lastNotification() {
		NotificationManager nm = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
	}

	/**
	 * Polls for up to 10 s, running the main looper between checks, until the first notification's
	 * content text equals text exactly; gives null on timeout.
	 */
	Notification awaitNotification(final String text) throws Exception {
		return StandIn.until(new Callable<Notification>() {
			public Notification call() {
				Notification n = lastNotification();
				return n != null && text.equals(String.valueOf(shadowOf(n).getContentText())) ? n : null;
			}
		}, 10000);
	}

	@Test
	public void aDownloadLinkSavesTheApkAndAsksToInstallIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apk().delete();
		shadowOf(webView).getDownloadListener().onDownloadStart(server + "/app.apk", "", "", "", 0);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// The server's APK body is 13 characters repeated 400 times, 5200 bytes, so this waits
		// until the file has its full length, at most 500 × 20 ms = 10 s.
		for (int i = 0; i < 500 && apk().length() < 5200; i++) {
			Thread.sleep(20);
		}
		// One main-looper task is run so that the in-progress notification is posted before it is
		// read.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(String.valueOf(shadowOf(lastNotification()).getContentText()).startsWith("正在下载："));
		assertNotNull(awaitNotification(ResourceStrings.getString("download_succeed")));
		// The saved file must equal, byte for byte, what a direct request to the same URL returns.
		assertArrayEquals(HttpRequester.get(server + "/app.apk").getBytes("UTF-8"), Files.readAllBytes(apk().toPath()));
		Intent install = shadowOf(browser.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk()), install.getData());
	}

	@Test
	public void aDownloadWithoutStorageServerOrFileFails() throws Exception {
		// With storage removed, the listener shows the sdcard_info toast, and nothing is written
		// or notified.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		apk().delete();
		shadowOf(webView).getDownloadListener().onDownloadStart(server + "/app.apk", "", "", "", 0);
		assertEquals(ResourceStrings.getString("sdcard_info"), ShadowToast.getTextOfLatestToast());
		StandIn.settle();
		assertFalse(apk().exists());
		assertNull(lastNotification());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nothing listens on port 1 of the loopback, so the connection fails; that must end in the
		// download_error notification with no file left.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:1/app.apk", "", "", "", 0);
		assertNotNull(awaitNotification(ResourceStrings.getString("download_error")));
		assertFalse(apk().exists());

		((NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The earlier error notification was cancelled just above, so this wait can only be met by
		// the new download's failure.
		shadowOf(webView).getDownloadListener().onDownloadStart(server + "/none.apk", "", "", "", 0);
		assertNotNull("the server has no such file", awaitNotification(ResourceStrings.getString("download_error")));
		// A missing file on the server leaves no file under the name taken from the URL.
		assertFalse(new File(apk().getParentFile(), "none.apk").exists());
	}
}
