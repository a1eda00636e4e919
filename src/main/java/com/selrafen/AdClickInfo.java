/*
 * Holds one parsed ad click: the ad id and the action kind in url, such as "tel" or "http", that
 * the web view clients read; flag is only ever set.
 */
package com.selrafen;

/* 广告点击时反馈的广告信息 */
public final class AdClickInfo {

	private int adid;
	private String url;
	@SuppressWarnings("unused")
	private int flag;

	public final int getAdid() {
		return adid;
	}

	public final void setAdid(int adid) {
		this.adid = adid;
	}

	public final void setFlag(int flag) {
		this.flag = flag;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}


}
