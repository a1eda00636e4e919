/*
 * Keeps click-to-install records in an SQLite table so an install fee can be reported later. A row
 * is inserted with the default status '0' when a download is clicked, and updateItem sets status
 * '1'. load and next then walk the status-'1' rows, and deleteInstallSoft removes matching rows.
 * Every method that touches the database closes the helper before returning, so no connection is
 * held between calls.
 */
package com.selrafen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装计费（CPA）记录库
 * status 为 "0" 表示已点击下载，"1" 表示已安装但计费还未成功
 */
final class AdManager extends SQLiteOpenHelper {

	private static final String TABLE = "installsoft";
	private static final String SCHEMA = "CREATE TABLE installsoft (feeuri TEXT, packagename TEXT,"
			+ " adid INTEGER, downloaduri TEXT, status TEXT NOT NULL DEFAULT '0')";
	private static final String[] COLUMNS = { "feeuri", "packagename", "adid", "downloaduri" };

	/** load() 读出的待计费记录 **/
	private List<AdItem> pending = new ArrayList<AdItem>();

	AdManager(Context context) {
		// Database file name and version 1; onUpgrade is empty, so raising the version leaves the
		// existing table unchanged.
		super(context, "lsense_sdk.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 保存点击下载的应用
	 * @param feeUri 计费地址
	 * @param landUrl 落地页地址，其 id 参数是应用的包名（没有时即为包名）
	 * @param adid 广告id
	 * @param downloadUri 下载地址
	 */
	void saveInstallSoft(String feeUri, String landUrl, int adid, String downloadUri) {
		// Example: a landUrl ending in ?id=com.example.game stores com.example.game. A landUrl
		// without an id parameter is stored whole as the package name, and a null landUrl stores
		// null.
		String packageName = landUrl == null ? null : Uri.parse(landUrl).getQueryParameter("id");
		ContentValues values = new ContentValues();
		values.put("feeuri", feeUri);
		values.put("packagename", packageName != null ? packageName : landUrl);
		values.put("adid", adid);
		values.put("downloaduri", downloadUri);
		// status is not put, so the column default '0' marks the row as clicked. A second click
		// inserts a second row, and getItem returns the first one found.
		getWritableDatabase().insert(TABLE, null, values);
		close();
	}

	boolean containsPackage(String packageName) {
		return getItem(packageName) != null;
	}

	AdItem getItem(String packageName) {
		// Matches on package name alone, so a row with any adid and any status qualifies; null
		// when nothing matches.
		return first("packagename=?", packageName);
	}

	/** 标记应用已安装 **/
	void updateItem(AdItem item) {
		if (item == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("status", "1");
		// Every row with this package and adid gets status '1', duplicates included.
		getWritableDatabase().update(TABLE, values, "packagename=? AND adid=?",
				new String[] { item.getPackageName(), String.valueOf(item.getAdid()) });
		close();
	}

	AdItem queryItem(String packageName, String adid, String status) {
		return first("packagename=? AND adid=? AND status=?", packageName, adid, status);
	}

	void deleteInstallSoft(String adid, String packageName, String downloadUri) {
		getWritableDatabase().delete(TABLE, "adid=? AND packagename=? AND downloaduri=?",
				new String[] { adid, packageName, downloadUri });
		close();
	}

	/** 读出已安装但还未计费成功的记录 **/
	void load() {
		// Replaces any earlier pending list. next then hands these rows out one at a time in query
		// order and returns null once the list is drained.
		pending = select("status=?", "1");
	}

	AdItem next() {
		return pending.isEmpty() ? null : pending.remove(0);
	}

	private AdItem first(String where, String... args) {
		List<AdItem> items = select(where, args);
		return items.isEmpty() ? null : items.get(0);
	}

	private List<AdItem> select(String where, String... args) {
		List<AdItem> items = new ArrayList<AdItem>();
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// Column indexes follow the COLUMNS order: feeuri, packagename, adid, downloaduri.
				items.add(new AdItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
			}
		} finally {
			cursor.close();
			// The helper is closed right after reading, so each select opens the database again.
			close();
		}
		return items;
	}
}
