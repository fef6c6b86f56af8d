package com.example.com.common.internet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the file downloads (table file_download, used by AjaxFileDao).
 */
public class AjaxDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ajax_download.db";
	private static final int VERSION = 1;

	public AjaxDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists file_download (url text, file_path text, downlength text, length text, isfinish integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists file_download");
		onCreate(db);
	}
}
