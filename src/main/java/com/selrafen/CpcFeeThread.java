/*
 * Sends one CPC (click) fee request on a background thread: it builds the fee URI with
 * AdLog.buildFeeUri, splits it at "?" and sends base and query through HttpRequester.send.
 */
package com.selrafen;

/*java开启子线程，这个是cpc计费*/
public final class CpcFeeThread extends Thread {

	private String logTag = "CpcFeeThread";
	private int adid;
	private String feeUri;
	private int actionFlag;
	private String feeFlag;

	/**
	 * feeUri is the ad title from AdIntentLauncher; actionFlag is 1 for in-app browser clicks and
	 * 0 otherwise.
	 */
	protected CpcFeeThread(int adid, String feeUri, int actionFlag, String feeFlag) {
		AdLog.debug(logTag, "CpcFeeThread(int adid, String feeuri,int actionflag)");
		this.adid = adid;
		this.feeUri = feeUri;
		this.actionFlag = actionFlag;
		this.feeFlag = feeFlag;
	}

	@Override
	public final void run() {
		// A null or empty fee URI means the ad bills no click, so nothing is sent.
		if (feeUri == null || "".equals(feeUri))
			return;
		try {
			String newFeeUri = AdLog.buildFeeUri(feeUri, adid, actionFlag, feeFlag);
			if (newFeeUri == null || "".equals(newFeeUri)) {
				return;
			}
			AdLog.debug(logTag, "newFeeUri : " + newFeeUri);
			// Any failure, including a URI without "?", is only printed.
			String[] urls = newFeeUri.split("\\?");
			HttpRequester.send(urls[0], urls[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
