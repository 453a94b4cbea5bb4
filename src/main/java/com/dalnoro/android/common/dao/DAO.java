/*
 * Keeps a SQLite table of cache records, one row per type and key, with the file path and the
 * update time in milliseconds. loadCacheRecord turns a row into a CacheRecord, saveCacheRecord
 * writes one, and clearCache empties the table.
 */
package com.dalnoro.android.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnoro.android.common.cache.CacheRecord;

import java.util.Date;

/**
 * Local index of the file cache: one row per (type, key) with the file's path and update stamp.
 */
public class DAO extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "pfCache";
	private static final int DATABASE_VER = 1;
	private static final String TABLE = "cache";

	public DAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key is what makes CONFLICT_REPLACE in saveCacheRecord overwrite an
		// entry rather than add a second row.
		db.execSQL("CREATE TABLE " + TABLE + " (type INTEGER, key TEXT, path TEXT, dUpdate INTEGER, PRIMARY KEY (type, key))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every record and recreates the empty table, with no migration.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public CacheRecord loadCacheRecord(int type, String key) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "dUpdate", "path" },
				"type = ? AND key = ?", new String[] { String.valueOf(type), key }, null, null, null);
		try {
			// No row for the type and key pair gives null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Type and key come back as passed in; only the stamp and the path are read from the
			// row.
			return new CacheRecord(new Date(cursor.getLong(0)), key, cursor.getString(1), type);
		} finally {
			cursor.close();
		}
	}

	public void saveCacheRecord(CacheRecord record) {
		ContentValues values = new ContentValues();
		values.put("type", record.getType());
		values.put("key", record.getKey());
		values.put("path", record.getPath());
		values.put("dUpdate", record.getDUpdate().getTime());
		// Replaces any existing row with the same type and key.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void clearCache() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
