/*
 * Read-only holder for one install-fee row, built by AdManager from the feeuri, packagename, adid
 * and downloaduri columns in that order. The row's status is not carried.
 */
package com.selrafen;

/** 一条安装计费记录：点击下载的应用 **/
public final class AdItem {

	private String feeUri;
	private String packageName;
	private int adid;
	private String downloadUri;

	AdItem(String feeUri, String packageName, int adid, String downloadUri) {
		this.feeUri = feeUri;
		this.packageName = packageName;
		this.adid = adid;
		this.downloadUri = downloadUri;
	}

	public final String getFeeUri() {
		return feeUri;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final int getAdid() {
		return adid;
	}

	public final String getDownloadUri() {
		return downloadUri;
	}
}
