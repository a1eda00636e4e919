/*
 * Downloads an APK to an "lsense" folder on external storage as an AsyncTask. onPreExecute cancels
 * when no card is mounted. doInBackground streams the file and returns {status, notification id}.
 * onProgressUpdate and onPostExecute post notifications under that id, so each download updates
 * one entry. On success the installer is opened at once and through the notification, and a
 * package-change receiver is registered once per process. A static map from file name to
 * notification id, cleared in onPostExecute, keeps a repeated download of the same file on its
 * existing notification.
 */
package com.selrafen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressWarnings("rawtypes")
public final class DownloadApkTask extends AsyncTask {

	private Context context;
	private File apkFile;
	private File apkDir;
	private String title;
	private String fileName;

	/**
	 * Static, so the receiver is registered once per process no matter how many tasks finish.
	 */
	private static boolean receiverRegistered = false;
	private ApkInstallBroadcastreceiver installReceiver;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;

	/**
	 * Counts up forever to give new file names distinct notification ids.
	 */
	private static int downloadCount;
	/** this task's notification id */
	private int notifyId;
	/**
	 * File name to notification id for downloads in progress; an entry lives from the constructor
	 * until onPostExecute.
	 */
	private static HashMap activeDownloads = new HashMap();

	protected DownloadApkTask(Context context, String fileName) {
		notificationManager = null;
		notification = null;
		this.fileName = fileName;
		this.context = context;
		title = fileName;
		// Creates the download folder if missing; apkFile is only checked to be inside it later,
		// in doInBackground.
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String path = sdcardPath + "/" + "lsense";
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
		apkDir = file;
		apkFile = new File(file, fileName);
		// Example: "a.apk" gets id 1, then "b.apk" gets 2; starting "a.apk" again while it is
		// still listed reuses id 1.
		if (!activeDownloads.containsKey(this.fileName)) {
			Integer i = Integer.valueOf(++downloadCount);
			activeDownloads.put(this.fileName, i);
		}
		notifyId = ((Integer) activeDownloads.get(this.fileName)).intValue();
	}

	/**
	 * obj is the int[2] from doInBackground: index 0 is -1 on failure, index 1 the notification
	 * id.
	 */
	protected final void onPostExecute(Object obj) {
		int flag[] = (int[]) obj;
		if (flag[0] != -1) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int icon = android.R.drawable.stat_sys_download_done;
			String contentTitle = title;
			showNotification(icon, contentTitle, ResourceStrings.getString("download_succeed"), intent, flag[1]);
			// Registered before the installer opens so the package broadcasts that follow can be
			// caught.
			registerApkInstallReceiver(context);
			Intent startIntent = new Intent("android.intent.action.VIEW");
			startIntent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startIntent);
		} else {
			Intent intent = new Intent();
			int icon = android.R.drawable.stat_sys_download_done;
			String contentTitle = title;
			// On failure the notification carries an empty intent, so tapping it only dismisses
			// it.
			showNotification(icon, contentTitle, ResourceStrings.getString("download_error"), intent, flag[1]);
			Toast toast = Toast.makeText(context, ResourceStrings.getString("sdcard_info"), Toast.LENGTH_LONG);
			toast.show();
		}
		// Frees the file name so a later download of the same file gets a fresh id.
		activeDownloads.remove(fileName);
	}

	@Override
	protected final void onPreExecute() {
		// "mounted" is Environment.MEDIA_MOUNTED; without a card the task is cancelled so
		// doInBackground does not run.
		boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
		if (sdCardExist) {
			Toast toast = Toast.makeText(context, ResourceStrings.getString("startDownload"), Toast.LENGTH_SHORT);
			toast.show();
		} else {
			cancel(isCancelled());
			Toast toast = Toast.makeText(context, ResourceStrings.getString("sdcard_info"), Toast.LENGTH_LONG);
			toast.show();
		}
		super.onPreExecute();
	}

	private void showNotification(int icon, String contentTitle, String contentText, Intent intent, int notifiId) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(icon, contentTitle, System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification when tapped; reusing notifiId replaces the
		// earlier one in place.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
		notificationManager.notify(notifiId, notification);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// params[0] must be the download URL string.
		String downloadUrl = (String) params[0];
		int downloadInfo[] = new int[2];
		downloadInfo[0] = 0;
		downloadInfo[1] = notifyId;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Only the connection timeout is set, at 5 seconds; reads have no timeout here.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpResponse response = (new DefaultHttpClient(httpParameters)).execute(new HttpGet(downloadUrl));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("download failed: " + response.getStatusLine());
			}
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			if ((in = entity.getContent()) != null) {
				// The canonical path check rejects a file name such as "../x.apk" that would
				// resolve outside the download folder.
				if (!isInsideApkDir(apkFile)) {
					throw new IOException("apk file outside download folder: " + apkFile.getPath());
				}
				// Any older file of the same name is removed so the download starts from an empty
				// file.
				if (apkFile.exists()) {
					apkFile.delete();
				}
				out = new FileOutputStream(apkFile);
				byte buf[] = new byte[1024];
				long count = 0L;
				int oldPercent = 0;
				do {
					int numread;
					if ((numread = in.read(buf)) == -1) {
						break;
					}
					out.write(buf, 0, numread);
					count += numread;
					// report progress in steps of 5 percent
					if (oldPercent == 0 || (int) (100L * count / length) - 5 > oldPercent) {
						oldPercent += 5;
						int percent = (int) ((float) count / (float) length * 100F);
						publishProgress(new Integer[] { Integer.valueOf(percent), Integer.valueOf(downloadInfo[1]) });
					}
				} while (true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a non-200 status or a path outside the folder, marks the
			// result as failed.
			downloadInfo[0] = -1;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		return downloadInfo;
	}

	@Override
	protected final void onProgressUpdate(Object... progress) {
		// Each progress array is {percent, notification id} as built in doInBackground.
		Integer currentProgressInfo[] = (Integer[]) progress;
		Intent intent = new Intent();
		int icon = android.R.drawable.stat_sys_download;
		String contentTitle = title;
		StringBuilder contentTxt = new StringBuilder(ResourceStrings.getString("download_progress"));
		contentTxt.append(currentProgressInfo[0]).append("%");
		showNotification(icon, contentTitle, contentTxt.toString(), intent, currentProgressInfo[1].intValue());
		super.onProgressUpdate(currentProgressInfo);
	}

	private boolean isInsideApkDir(File target) throws IOException {
		// A trailing separator is added so a sibling folder such as "lsense2" does not pass the
		// prefix test.
		String basePath = apkDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	// registers the package install receiver once per process
	private void registerApkInstallReceiver(Context context) {
		if (!receiverRegistered) {
			AdLog.info("Download", "registerApkInstallReceiver");
			receiverRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addAction("android.intent.action.PACKAGE_REMOVED");
			filter.addAction("android.intent.action.PACKAGE_REPLACED");
			filter.addAction("android.intent.action.PACKAGE_INSTALL");
			// Package broadcasts carry "package:" data URIs, so the filter needs this scheme to
			// match them.
			filter.addDataScheme("package");
			if (installReceiver == null) {
				installReceiver = new ApkInstallBroadcastreceiver();
			}
			context.registerReceiver(installReceiver, filter);
		}
	}

}
