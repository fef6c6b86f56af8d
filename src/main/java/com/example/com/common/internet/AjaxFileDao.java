/*
 * Reads and writes download records in the file_download SQLite table, one row per saved URL with
 * file path, downloaded length, total length and a finish flag. The helper and database handle are
 * static, so the first instance opens them with its Context and later instances reuse them.
 * Lengths are stored as strings and the finish flag as an int.
 */
package com.example.com.common.internet;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AjaxFileDao {
	private static AjaxDbHelper dbHelper;
	private static SQLiteDatabase db;

	public AjaxFileDao(Context context) {
		if (dbHelper == null) {
			dbHelper = new AjaxDbHelper(context);
		}
		if (db == null) {
			db = dbHelper.getReadableDatabase();
		}
	}

	public ArrayList<AjaxFileEntity> getAllData() {
		Cursor cursor = db
				.rawQuery(
						"select file_path, downlength,url,length,isfinish from file_download",
						null);
		AjaxFileEntity ajaxFileEntity = null;
		ArrayList<AjaxFileEntity> data = new ArrayList<AjaxFileEntity>();
		while (cursor.moveToNext()) {
			ajaxFileEntity = new AjaxFileEntity();
			ajaxFileEntity.setFile_path(cursor.getString(0));
			ajaxFileEntity.setDownlength(cursor.getString(1));
			ajaxFileEntity.setUrl(cursor.getString(2));
			ajaxFileEntity.setLength(cursor.getString(3));
			ajaxFileEntity.setIsfinish(cursor.getInt(4));
			data.add(ajaxFileEntity);
		}
		cursor.close();
		return data;
	}

	/**
	 * Returns null when no row matches; if several rows share the URL, the cursor runs to the end
	 * and the last row wins.
	 */
	public AjaxFileEntity getData(String url) {
		Cursor cursor = db.rawQuery(
				"select file_path, downlength,url,length,isfinish from file_download where url=?",
				new String[] { String.valueOf(url) });
		AjaxFileEntity ajaxFileEntity = null;
		while (cursor.moveToNext()) {
			ajaxFileEntity = new AjaxFileEntity();
			ajaxFileEntity.setFile_path(cursor.getString(0));
			ajaxFileEntity.setDownlength(cursor.getString(1));
			ajaxFileEntity.setUrl(cursor.getString(2));
			ajaxFileEntity.setLength(cursor.getString(3));
			ajaxFileEntity.setIsfinish(cursor.getInt(4));
		}
		cursor.close();
		return ajaxFileEntity;
	}

	/**
	 * Always inserts a new row, without checking whether the URL is already stored.
	 */
	public void save(String url, String file_path, String downlength,
			String length, int isfinish) {
		db.execSQL(
				"insert into  file_download (url,file_path,downlength,length,isfinish) values(?,?,?,?,?)",
				new Object[] { url, file_path, downlength, length,
						isfinish });
	}

	/**
	 * The length argument goes into the downlength column and path is matched against url, so
	 * every row with that URL changes.
	 */
	public void update(String path, int isfinish, String length) {
		db.execSQL(
				"update  file_download  set downlength=?,isfinish=? where url=? ",
				new Object[] { length, isfinish, path });
	}

	public void delete(String path) {
		db.execSQL("delete from  file_download  where url=?",
				new Object[] { path });
	}
}
