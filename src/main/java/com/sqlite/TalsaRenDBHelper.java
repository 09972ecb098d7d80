/*
 * Wraps an SQLite file with two tables: union_config, keyed by segment and channel, and
 * google_purchase, keyed by order_id. Writes use replace, so saving an existing key overwrites the
 * whole row instead of failing. The static lookup reads through TalsaRen.db rather than through
 * the instance it is called on, so TalsaRen.init must have created that helper and no later
 * lemonSDKonDestory may have cleared it.
 */
package com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsaren.android.TalsaRen;

import java.util.HashMap;

/**
 * The SDK's database: the union config rows and the Google Play orders not yet consumed.
 */
public class TalsaRenDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "talsaren.db";
	private static final String UNION_CONFIG = "union_config";
	private static final String GOOGLE_PURCHASE = "google_purchase";

	public TalsaRenDBHelper(Context context) {
		// Schema version 1. onCreate runs only for a new database file, so schema edits here do
		// not reach databases that already exist.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key allows one number1 per pair of segment and channel.
		db.execSQL("CREATE TABLE " + UNION_CONFIG
				+ " (segment TEXT, channel TEXT, number1 TEXT, PRIMARY KEY (segment, channel))");
		db.execSQL("CREATE TABLE " + GOOGLE_PURCHASE + " (order_id TEXT PRIMARY KEY, sku TEXT, server_id TEXT,"
				+ " ext TEXT, user_id TEXT, token TEXT, game_id TEXT, currency TEXT, amount TEXT,"
				+ " union_id TEXT, union_sub_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** True when no row holds this segment and channel. */
	public boolean isHaveColumn(String segment, String channel) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT 1 FROM " + UNION_CONFIG + " WHERE segment = ? AND channel = ?",
				new String[] { segment, channel });
		boolean none = !c.moveToFirst();
		c.close();
		return none;
	}

	/** Keeps number1 as the row of this segment and channel. */
	public void save_unionConfig(String segment, String channel, String number1) {
		ContentValues values = new ContentValues();
		values.put("segment", segment);
		values.put("channel", channel);
		values.put("number1", number1);
		// replace removes any row with the same segment and channel and inserts the new one, so
		// saving X and then Y for one pair leaves only Y.
		getWritableDatabase().replace(UNION_CONFIG, null, values);
	}

	/** The columns of the row of this segment and channel, empty when there is none. */
	public static HashMap<String, String> select_defaultunionConfig_allvalue(String segment, String channel) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = TalsaRen.db.getReadableDatabase().rawQuery(
				"SELECT * FROM " + UNION_CONFIG + " WHERE segment = ? AND channel = ?",
				new String[] { segment, channel });
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// The keys are the column names segment, channel and number1, each read as a
				// string; the map is never null.
				map.put(c.getColumnName(i), c.getString(i));
			}
		}
		c.close();
		return map;
	}

	public void insert_googlepurchase_data(String orderId, String sku, String serverId, String ext, String userId,
			String token, String gameId, String currency, String amount, String unionId, String unionSubId) {
		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("sku", sku);
		values.put("server_id", serverId);
		values.put("ext", ext);
		values.put("user_id", userId);
		values.put("token", token);
		values.put("game_id", gameId);
		values.put("currency", currency);
		values.put("amount", amount);
		values.put("union_id", unionId);
		values.put("union_sub_id", unionSubId);
		// The order id is the primary key, so recording the same order again replaces its earlier
		// row.
		getWritableDatabase().replace(GOOGLE_PURCHASE, null, values);
	}

	public void delete_googlepurchase_data(String orderId) {
		// Deleting an order that is not present changes nothing.
		getWritableDatabase().delete(GOOGLE_PURCHASE, "order_id = ?", new String[] { orderId });
	}
}
