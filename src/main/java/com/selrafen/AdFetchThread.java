/*
 * Fetches one banner ad per run. The thread takes the next ad from AdQueue, and only when the
 * queue is empty does it request a batch from the server, decode each ad's content, queue the
 * batch and dequeue again. The ad found is posted to the static handler as message 0 with the
 * AdData as obj. The static context, handler and locationTracker are state shared by every run.
 * requestAds is also called by AdLoadThread with path fullad, where the content is left undecoded.
 */
package com.selrafen;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 横幅广告获取线程：每次从队列取出下一条广告交给 AdView 的 handler，
 * 队列为空时先向服务器请求一批广告。每个线程只做一轮。
 */
final class AdFetchThread extends Thread {

	static Context context;
	static Handler handler;
	static LocationTracker locationTracker;
	/** AdView 停止或隐藏时清除，此时取到的广告不再交给 handler **/
	static boolean running = false;

	@Override
	public final void run() {
		// Set at the start of each run, so only a stop or hide that happens while the request is
		// in flight keeps this run's ad from the handler.
		running = true;
		AdData adData = AdQueue.dequeue();
		if (adData == null) {
			List<AdData> ads = requestAds("ad", locationTracker);
			for (int i = 0; i < ads.size(); i++) {
				AdData ad = ads.get(i);
				// 横幅广告点击时直接使用内容，所以收到时就解码
				ad.setContent(AdLog.decodeContent(ad.getContent()));
				AdQueue.enqueue(ad);
			}
			adData = AdQueue.dequeue();
		}
		// A failed or empty request leaves adData null, so no message is sent and AdViewHandler
		// schedules no further refresh from this run.
		if (adData != null && running && handler != null) {
			handler.sendMessage(handler.obtainMessage(0, adData));
		}
	}

	/**
	 * 向服务器请求广告
	 * @param path ad(横幅) 或 fullad(全屏)
	 * @param tracker 位置跟踪器，用来更新请求中的位置
	 * @return 服务器返回的广告，失败时为空
	 */
	static List<AdData> requestAds(String path, LocationTracker tracker) {
		List<AdData> ads = new ArrayList<AdData>();
		// The tracker's array is read as type, latitude, longitude and stored in DeviceInfo, so
		// the appQuery call below carries the fresh location.
		if (tracker != null) {
			double[] pt = tracker.getLocation();
			DeviceInfo.locationType = pt[0];
			DeviceInfo.latitude = pt[1];
			DeviceInfo.longitude = pt[2];
		}
		String body = HttpRequester.get(HttpRequester.serverUrl() + "/" + path + "?" + AdLog.appQuery());
		// A network failure or non-200 answer gives an empty list, never null, so callers only
		// need an isEmpty check.
		if (body == null) {
			return ads;
		}
		try {
			JSONArray array = new JSONObject(body).getJSONArray("ads");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				AdData ad = new AdData();
				ad.setAdId(item.getInt("adid"));
				ad.setUri(item.getString("uri"));
				// Missing optional keys default to 0 or the empty string, except turns, which
				// defaults to 1. A missing adid or uri throws and ends parsing.
				ad.setShowTime(item.optInt("showtime"));
				ad.setTurns(item.optInt("turns", 1));
				ad.setAdType(item.optInt("type"));
				ad.setWidth(item.optInt("width"));
				ad.setHeight(item.optInt("height"));
				ad.setTitle(item.optString("title"));
				ad.setContent(item.optString("content"));
				ad.setLandingUrl(item.optString("landingurl"));
				ads.add(ad);
			}
		} catch (Exception e) {
			// Ads parsed before a bad item stay in the list and are still returned.
			AdLog.warn("AdFetchThread", "bad answer : " + e);
		}
		return ads;
	}
}
