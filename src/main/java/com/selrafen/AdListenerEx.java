package com.selrafen;

/** 广告监听接口：收到并显示了一条广告时回调 **/
public interface AdListenerEx {

	/**
	 * 广告已收到并显示
	 * @param adid 广告id
	 */
	public void OnReceiveAd(int adid);
}
