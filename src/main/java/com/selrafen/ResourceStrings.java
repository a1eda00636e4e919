/*
 * Looks up SDK strings from the "com.l.selrafen.sdk" resource bundle, loading it on first use and
 * again whenever the default locale's country changes.
 */
package com.selrafen;

import java.util.Locale;
import java.util.ResourceBundle;

/**获取资源文件值  **/
public final class ResourceStrings
{

	/**sdk 需要的资源文件   com/l/selrafen/sdk.properties  **/
	private static final String SDK_PROPERTIES = "com.l.selrafen.sdk";
	/**
	 * Null until the first getString call.
	 */
	private static ResourceBundle bundle;
	/**
	 * Country captured when the class loads; compared on each lookup to detect a locale change.
	 */
	private static String country = Locale.getDefault().getCountry();

	/**
	 * 根据键获取值
	 * @param key
	 *            键
	 * @return 值
	 */
	protected static String getString(final String key) {
		// A country change reloads the bundle for the new default locale; otherwise the cached
		// bundle is reused. An unknown key makes ResourceBundle.getString throw
		// MissingResourceException.
		if (bundle != null) {
			String newCountry = Locale.getDefault().getCountry();
			boolean change = false;
			if(!country.equals(newCountry)){
				//如果缺省的国家变换了，则需要重新获取
				country = newCountry;
				change = true;
			}
			if(change){
				bundle = ResourceBundle.getBundle(SDK_PROPERTIES);
			}
		} else {
			bundle = ResourceBundle.getBundle(SDK_PROPERTIES);
		}
		return bundle.getString(key);
	}
}
