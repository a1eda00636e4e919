package com.selrafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the ad-server stand-in (stubs/AdServer.java) as its own process on the port that
 * sdk.properties names, keeps the lines it prints, and resets the SDK's process-wide state.
 */
final class StandIn {

	static Process process;
	static final List<String> lines = new ArrayList<String>();

	static void start() throws Exception {
		if (process != null && process.isAlive()) {
			return;
		}
		String port = String.valueOf(URI.create(ResourceStrings.getString("server_url")).getPort());
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", port)
				.redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		Thread pump = new Thread() {
			public void run() {
				try {
					for (String line; (line = reader.readLine()) != null;) {
						synchronized (lines) {
							lines.add(line);
						}
					}
				} catch (Exception e) {
					// the stand-in stopped
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				process.destroy();
			}
		});
		if (await(60000, "listening") == null) {
			throw new IllegalStateException("stand-in did not start: " + lines);
		}
	}

	static void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}

	/** the stand-in's lines that contain every part, printed since the last clear() */
	static List<String> find(String... parts) {
		List<String> found = new ArrayList<String>();
		synchronized (lines) {
			for (String line : lines) {
				boolean all = true;
				for (String part : parts) {
					all &= line.contains(part);
				}
				if (all) {
					found.add(line);
				}
			}
		}
		return found;
	}

	/** waits for a line with every part, running the main looper meanwhile */
	static String await(String... parts) throws Exception {
		return await(10000, parts);
	}

	static String await(long millis, final String... parts) throws Exception {
		return until(new Callable<String>() {
			public String call() {
				List<String> found = find(parts);
				return found.isEmpty() ? null : found.get(0);
			}
		}, millis);
	}

	/** runs the main looper until the condition gives a value, or gives null after the time */
	static <T> T until(Callable<T> condition, long millis) throws Exception {
		long end = System.nanoTime() + millis * 1000000L;
		while (true) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			T value = condition.call();
			if (value != null || System.nanoTime() > end) {
				return value;
			}
			Thread.sleep(20);
		}
	}

	/** lets what the SDK started run out: the main looper, and its threads for half a second */
	static void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clear() {
		synchronized (lines) {
			lines.clear();
		}
	}

	/** an activity of the host app, on a device on wifi, with the stand-in running */
	static Activity host() throws Exception {
		ready();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** starts the stand-in if it is not running and forgets what earlier tests left in the SDK's statics */
	static void ready() throws Exception {
		start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(info);
		clear();
		AdQueue.index = 0;
		ReflectionHelpers.setStaticField(AdQueue.class, "queue", new ArrayList<Object>());
		AdView.bufferedAd = null;
		AdLog.listener = null;
		AdViewFull.sessionAd = null;
		AdViewFull.lastRequestTime = 0;
		ReflectionHelpers.setStaticField(AdIntentLauncher.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadApkTask.class, "receiverRegistered", false);
	}
}
