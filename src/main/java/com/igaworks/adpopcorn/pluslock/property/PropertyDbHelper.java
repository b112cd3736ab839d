/*
 * Creates the settings database file at schema version 1. onCreate builds the Config table, whose
 * primary key on sKey keeps rows unique. onUpgrade is empty, so raising the version leaves the
 * table as it is.
 */
package com.igaworks.adpopcorn.pluslock.property;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the settings database of PropertyStore. Its "Config" table keeps sKey in column 0 and
 * sValue in column 1, one row per key.
 */
public class PropertyDbHelper extends SQLiteOpenHelper {

	public PropertyDbHelper(Context context) {
		super(context, "pluslock_property.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Config (sKey TEXT PRIMARY KEY, sValue TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
