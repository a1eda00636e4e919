/*
 * Reports a CPA (install) fee for one package on its own thread. The caller sets the package name,
 * optionally the ad id and launch-only mode, then starts the thread. run does nothing unless
 * AdManager has a record for the package. In launch-only mode it opens the app and updates its
 * record. Otherwise it looks the record up by package and ad id. It then posts the record's fee
 * URI to HttpRequester, passing itself as the InstallFeeListener so the request can clear the
 * package name or delete the install record.
 */
package com.selrafen;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/*java 开启的子线程，这个是cpa计费*/
public final class CpaFeeThread extends Thread implements InstallFeeListener {
	private String targetPackage;
	private String logTag = "CpaFeeThread";
	private Context context;
	private AdManager feeDb;
	private int adid;
	/**
	 * Set by setLaunchOnly before start; when false the record is matched by package and ad id
	 * instead of by package alone.
	 */
	private boolean launchOnly;

	protected CpaFeeThread(Context context) {
		this.context = context;
		feeDb = new AdManager(context);
	}

	@Override
	public final void run() {
		super.run();
		// A null or blank package, for example after clearPackageName, makes run a no-op.
		if (targetPackage == null || "".equals(targetPackage.trim())) {
			return;
		}
		if (!feeDb.containsPackage(targetPackage)) {
			AdLog.warn(logTag, "requestServer() -- requestserver not execute, the packageName is not exist in db!!");
			return;
		}
		AdItem item = null;
		if (launchOnly) {
			// Opens the installed app before billing; the record is then fetched by package name
			// alone and updated.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
			context.startActivity(intent);
			item = feeDb.getItem(targetPackage);
			feeDb.updateItem(item);
		} else {
			// The "1" is passed through as-is; the field adid must be set beforehand or 0 is used.
			item = feeDb.queryItem(targetPackage, "" + adid, "1");
		}
		if (item != null) {
			String url = item.getFeeUri();
			String packageName = item.getPackageName();
			String downloadUrl = item.getDownloadUri();
			// The record's own ad id shadows the field and is what gets billed.
			int adid = item.getAdid();
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkgName", packageName);
			params.put("adid", adid + "");
			params.put("downloaduri", downloadUrl);
			try {
				// Action flag 2 and fee flag "2" mark this as a CPA request.
				String newFeeUri = AdLog.buildFeeUri(url, adid, 2, "2");
				if (newFeeUri == null || "".equals(newFeeUri)) {
					return;
				}
				AdLog.info(logTag, "CPA feeuri : " + newFeeUri);
				// The URI is split at "?" into base URL and query; a URI without "?" makes urls[1]
				// throw, and the catch below absorbs it.
				String[] urls = newFeeUri.split("\\?");
				HttpRequester.request(urls[0], urls[1], params, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected final void setPackageName(String packageName) {
		this.targetPackage = packageName;
	}

	protected final void setLaunchOnly(Boolean launchOnly) {
		this.launchOnly = launchOnly;
	}

	protected final void setAdid(int adid) {
		this.adid = adid;
	}

	@Override
	public final void clearPackageName() {
		targetPackage = null;
	}

	@Override
	public final void deleteInstallSoft(String adid, String packageName, String downloadUrl) {
		AdLog.info(logTag, "deleteInstallsoft : " + adid + packageName + downloadUrl);
		feeDb.deleteInstallSoft(adid, packageName, downloadUrl);
	}
}
