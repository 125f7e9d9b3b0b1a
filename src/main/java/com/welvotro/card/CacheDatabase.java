package com.welvotro.card;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvotro.AppConstants;

// Keeps key/value pairs of a kind, e.g. reports that could not be sent.
public final class CacheDatabase extends SQLiteOpenHelper {
	private static CacheDatabase instance;

	private CacheDatabase() {
		super(AppConstants.appContext, "welvotro_cache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE pairs (kind INTEGER, name TEXT, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static synchronized void insertPair(int kind, String name, String value) {
		if (instance == null)
			instance = new CacheDatabase();
		ContentValues values = new ContentValues();
		values.put("kind", kind);
		values.put("name", name);
		values.put("value", value);
		instance.getWritableDatabase().insert("pairs", null, values);
	}
}
