package com.selrafen;

/** 全屏广告的点击监听接口 **/
public interface AdListener {

	/**
	 * 全屏广告的关闭按钮被点击
	 * @param id 被点击的视图id
	 */
	public void OnClickAd(int id);
}
