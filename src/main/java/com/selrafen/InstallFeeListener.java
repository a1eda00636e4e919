package com.selrafen;

/** 监听安装软件的接口，cpa类型需要  **/
public interface InstallFeeListener {

	/** 清空安装包名  **/
	public void clearPackageName();

	/**
	 * 监听安装后的地址回调
	 * @param adid 广告id
	 * @param packageName 安装包名
	 * @param downloadUrl 下载地址
	 */
	public void deleteInstallSoft(String adid, String packageName, String downloadUrl);
}
