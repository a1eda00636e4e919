/*
 * Static, mutable settings shared across the package: measured ad size, the 640 by 96 reference
 * banner ratio, orientation, debug flag, channel, app key and display defaults.
 */
package com.selrafen;

/**
 * AdConfig 系统配置类
 * 
 *
 */
public final class AdConfig {
	
	/**
	 * 广告宽度
	 */
	protected static float adWidth;
	/**
	 * 广告高度
	 */
	protected static float adHeight;
	
	/**
	 * webviewcontainer 宽
	 */
	protected static float referenceWidth = 640f;
	/**
	 * webviewcontainer 高
	 */
	protected static float referenceHeight = 96f;

	/**
	 * 连接ｓｄｋ连接版本
	 */
	protected static String sdkVersion = "2.2.0.0";

	/**
	 * 设备方向
	 */
	protected static int orientation = 0;

	/**
	 * DEBUG
	 */
	protected static boolean debug = false;

	/**
	 * 渠道
	 */
	protected static String channel = "";
	
	protected static int appKey = -1;

	/**
	 * Manifest string values longer than this are cut to this many characters by
	 * MetaDataUtils.getMetaString.
	 */
	protected static int maxLength = 20;
	/**
	 * Default transition that each SuspensionAdView copies when it is created.
	 */
	protected static int transition = AdView.RONDAM_ANIMATION;
}
