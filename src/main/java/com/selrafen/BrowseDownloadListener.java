/*
 * Passes WebView download requests from the ad browse page to a DownloadApkTask, naming the file
 * after the URL's last path segment.
 */
package com.selrafen;

import android.webkit.DownloadListener;

/**
 * 广告浏览页面下载监听类
 * 
 */
final class BrowseDownloadListener implements DownloadListener {

	final AdBrowseActivity activity;

	BrowseDownloadListener(AdBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		String filename = url.substring(url.lastIndexOf("/") + 1);
		// 启动APK下载任务
		DownloadApkTask task = new DownloadApkTask(this.activity, filename);
		task.execute(url);
		// Without a fee URI, the browse screen closes right after the download starts.
		if ("".equals(this.activity.feeUri) || null == this.activity.feeUri) {
			this.activity.finish();
		}
	}
}
