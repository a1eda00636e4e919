/*
 * Turns an ad click into an Android activity launch. Both launch overloads check their input, pull
 * content, title, landing URL and ad id from the ad data, and pass them to startAction.
 * startAction picks an intent from the action kind in url. If it builds one, it starts a CPC fee
 * thread when the title is non-blank, removes the current ad from AdQueue, and starts the
 * activity. A single shared instance keeps the Context and AdManager from the first getInstance
 * call.
 */
package com.selrafen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/* 广告点击处理的类，启动各种方式  是个单例*/
public final class AdIntentLauncher {

	/**
	 * Context from the first getInstance call; the contexts of later calls are ignored.
	 */
	private Context context;
	/**
	 * Record store used to save install records for "app" and "http" clicks with flag 2.
	 */
	private AdManager feeDb = null;

	private AdIntentLauncher(Context context) {
		this.context = context;
		if (feeDb == null) {
			feeDb = new AdManager(context);
		}
	}
	
	private static AdIntentLauncher instance;
	
	/**
	 * Synchronized so threads calling at the same time share one instance.
	 */
	public static synchronized AdIntentLauncher getInstance(Context context){
		if(instance==null ){
			instance = new AdIntentLauncher(context);
		}
		return instance;
	}
	

	/** 根据传入的完整的的广告实例启动 **/
	protected final void launch(WebAd ad,
			String url, int flag) {
		// A null ad or an empty action kind ends the call silently, with no launch and no fee.
		if(ad==null){
			return ;
		}
		if (url == null || "".equals(url))
			return;
		AdData adData = ad.getAdData();
		startAction(url, adData.getContent(),adData.getTitle(),adData.getLandingUrl(), adData.getAdId(), flag);
	}
	

	/** 根据传入的广告数据启动 **/
	protected final void launch(AdData adData,
			String url, int flag) {
		if(adData==null){
			return ;
		}
		if (url == null || "".equals(url))
			return;
		// Unlike the WebAd overload, content here is passed through AdLog.decodeContent before
		// use.
		String content = AdLog.decodeContent(adData.getContent());
		startAction(url, content,adData.getTitle(), adData.getLandingUrl(), adData.getAdId(), flag);
	}
	
	
	/** 启动action......  最终被调用*/
	private void startAction(String url, String content, String title,String landURL, int adid, int flag) {
		// actionFlag stays 0 unless the in-app browser is used, where it becomes 1; it is
		// forwarded to the CPC fee request.
		Intent intent = null;
		int actionFlag = 0;
		if (url.equalsIgnoreCase("tel")) {
			// A result of 0 is PackageManager.PERMISSION_GRANTED, so the number is dialed
			// directly; otherwise the dialer only opens with the number filled in.
			if (AdLog.checkPermission(
					context,
					"android.permission.CALL_PHONE") == 0) {
				intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + content));

			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
						+ content));
			}

		} else if (url.equalsIgnoreCase("sms")) {
			// Message --> "sms" + "content-->info"
			if (content.trim().equalsIgnoreCase("")) {
				intent = new  Intent(Intent.ACTION_VIEW);
				// 如果传的内容为空，则打开一个空的短信页面
				intent.setType("vnd.android-dir/mms-sms");
			} else {
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + content));
			}
		} else if (url.equalsIgnoreCase("video")) {
			intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.parse("http://" + content), "video/*");
		} else if (url.equalsIgnoreCase("audio")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("http://" + content), "audio/mp3");
		} else if (url.equalsIgnoreCase("app")) {
			intent = new Intent(context,AdBrowseActivity.class);
			// Checks that AdBrowseActivity resolves in this app; if not, the click is dropped with
			// no fee request.
			List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent,0);
			if(activities.size() > 0) {
				actionFlag = 1;
				// The flag chooses the mode: 1 opens the browser with the content as the page and
				// the title as "feeuri", 2 saves an install record and passes only the URL, and
				// any other value nulls the intent so nothing starts.
				switch (flag) {
					case 1:
						intent.putExtra("url", content);
						intent.putExtra("feeuri", title);
						intent.putExtra("flag",flag);
						break;
					case 2:
						feeDb.saveInstallSoft(title,landURL,adid, content);
						intent.putExtra("url", content);
						break;
					default:
						intent = null;
						break;
				}
			} else {
				return;
			}

		} else if (url.equalsIgnoreCase("http")) {
			intent = new Intent(context,AdBrowseActivity.class);
			List<ResolveInfo> activities = context.getPackageManager().
					queryIntentActivities(intent, 0);
			if(activities.size() > 0) {
				//应用自带的浏览器的标记
				actionFlag = 1;
				switch (flag) {
					case 1:
						intent.putExtra("url", content);
						intent.putExtra("feeuri",title);
						// Unlike the "app" branch, flag 1 here also passes the ad id to the
						// browser activity.
						intent.putExtra("adid", adid);
						intent.putExtra("flag",flag);
						break;
					case 2:
						feeDb.saveInstallSoft(title,landURL,adid,content);
						intent.putExtra("url", content);
						break;
					default:
						intent = null;
						break;
				}
			} else {
				return;
			}
		} else {
			// Unknown kinds open the content as an http URL in the system browser; blank content
			// leaves intent null, so nothing happens.
			if (!content.trim().equalsIgnoreCase("")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://" + content));
			} 
		}
	
		if (intent != null) {
			// The title is used as the CPC fee URI, so a blank title skips billing.
			if(!title.trim().equals("")){
				//不为空，说明向回调方向发送请求
				new CpcFeeThread(adid,title,actionFlag,flag + "").start();
			}
			AdQueue.removeCurrent();
			// NEW_TASK is needed because the context may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
		}
	}
}
