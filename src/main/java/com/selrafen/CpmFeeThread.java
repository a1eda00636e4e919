/*
 * Sends one CPM (impression) fee request on a background thread once an ad page finishes loading.
 */
package com.selrafen;

/**
 * cpm计费地址的线程
 */
public final class CpmFeeThread extends Thread {

	private String logTag = "CpmFeeThread";
	private int adid;
	private String feeUri;

	protected CpmFeeThread(int adid, String feeUri) {
		AdLog.debug(logTag, "CpmFeeThread(String adid,String feeuri) -- " + "adid: " + adid + "-- feeuri: " + feeUri);
		this.adid = adid;
		this.feeUri = feeUri;
	}

	@Override
	public final void run() {
		try {
			// Action flag 2 and fee flag "0" mark this as an impression; an empty built URI sends
			// nothing.
			String url = AdLog.buildFeeUri(feeUri, adid, 2, "0");
			AdLog.debug(logTag, "CpmFeeUri :" + url);
			if (url == null || "".equals(url)) {
				return;
			}
			String[] urls = url.split("\\?");
			HttpRequester.send(urls[0], urls[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
