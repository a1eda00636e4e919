/*
 * Follows an app install from an ad click to the install fee report. setUp stores the install
 * record that a click on ad 4 leaves, downloads the APK with DownloadApkTask and waits for its
 * install activity start. That wait also takes the install intent off the started-activities
 * queue, so later checks see only launches. install fakes both the package manager entry and the
 * package-added broadcast. The tests check which package is launched, what is reported and when
 * the record is removed.
 */
package com.selrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {

	static final String GAME = "com.example.game";
	Activity activity;
	AdManager store;
	String server;

	@Before
	public void setUp() throws Exception {
		activity = StandIn.host();
		server = ResourceStrings.getString("server_url");
		store = new AdManager(activity);
		// what a click on the stand-in's app ad stores, then its download, which registers the receiver
		store.saveInstallSoft(server + "/fee", "market://details?id=" + GAME, 4, server + "/app.apk");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new DownloadApkTask(activity, "app.apk").execute(server + "/app.apk");
		assertNotNull(StandIn.until(new Callable<Object>() {
			public Object call() {
				return shadowOf(activity.getApplication()).getNextStartedActivity();
			}
		}, 10000));
	}

	/**
	 * A launcher entry is registered first, so the package's launch intent resolves to
	 * packageName.Main before the broadcast is sent.
	 */
	void install(String packageName) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	Intent awaitLaunch() throws Exception {
		return StandIn.until(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity.getApplication()).getNextStartedActivity();
			}
		}, 10000);
	}

	@Test
	public void anInstalledAppIsLaunchedAndItsInstallFeeReportedOnce() throws Exception {
		// A package with no stored record must start nothing.
		install("com.example.other");
		StandIn.settle();
		assertNull("a package never clicked is neither launched nor reported",
				shadowOf(activity.getApplication()).getNextStartedActivity());

		install(GAME);
		assertEquals(GAME + ".Main", awaitLaunch().getComponent().getClassName());
		// The install report carries actionflag 2, feeflag 2, the package and the download URL.
		// The record is then removed, and exactly one such report is sent.
		assertNotNull(StandIn.await("fee ", "actionflag=2&feeflag=2", "pkgName=" + GAME, "downloaduri=" + server + "/app.apk"));
		assertNotNull(StandIn.until(new Callable<Boolean>() {
			public Boolean call() {
				return store.containsPackage(GAME) ? null : Boolean.TRUE;
			}
		}, 5000));
		assertEquals(1, StandIn.find("pkgName=").size());
	}

	@Test
	public void anInstallReportThatFailedIsRetriedWhenABannerStarts() throws Exception {
		// With the server down, the app is still launched, and its record is kept for a later
		// retry, marked as installed, which the query with 4 and 1 finds.
		StandIn.stop();
		try {
			install(GAME);
			assertNotNull(awaitLaunch());
			assertNotNull("the record is marked installed", StandIn.until(new Callable<AdItem>() {
				public AdItem call() {
					return store.queryItem(GAME, "4", "1");
				}
			}, 10000));
			Thread.sleep(1000);
			assertTrue("and kept while the server is down", store.containsPackage(GAME));
		} finally {
			StandIn.start();
		}
		// Creating a banner with app key 10001 resends the pending report, after which the record
		// is removed.
		new AdView(activity, 10001, AdView.TRANSITION_FADE);
		assertNotNull(StandIn.await("fee ", "pkgName=" + GAME, "adid=4"));
		assertNotNull(StandIn.until(new Callable<Boolean>() {
			public Boolean call() {
				return store.containsPackage(GAME) ? null : Boolean.TRUE;
			}
		}, 5000));
	}
}
