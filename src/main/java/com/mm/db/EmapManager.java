/*
 * Stores emap rows, each with a name, path and description, through the shared DBHelper
 * connection. It inserts, updates by id, lists all rows, fetches one by id, checks whether a name
 * is free and deletes by id. Every method except volidateEMapName holds the DBHelper instance's
 * lock around its statement. Write methods return true or nothing and let SQL errors propagate,
 * while read methods log errors and return what they have.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmapManager {

	private static EmapManager emapManager;

	public synchronized static EmapManager instance() {
		if (emapManager == null) {
			emapManager = new EmapManager();
		}
		return emapManager;
	}

	public boolean insertEMap(Emap emap) {
		synchronized (DBHelper.instance()) {
			// The id column is left out, so SQLite's autoincrement assigns it.
			String insertSql = "insert into emap(%s,%s,%s) values(?,?,?)";
			insertSql = String.format(Locale.US, insertSql, "name",
					"path", "desc");
			DBHelper.instance()
					.getDatabase()
					.execSQL(
							insertSql,
							new Object[] { emap.getEmapName(),
									emap.getEmapPath(), emap.getEmapDesc() });

		}
		return true;
	}

	/**
	 * Overwrites all three text columns of the row with a matching id; returns true even when no
	 * row matched.
	 */
	public boolean updateEMap(Emap emap) {
		synchronized (DBHelper.instance()) {

			String sql = "UPDATE emap SET %s=?, %s=?, %s=? where %s=?";
			sql = String.format(Locale.US, sql, "name", "path",
					"desc", "id");
			DBHelper.instance()
					.getDatabase()
					.execSQL(
							sql,
							new Object[] { emap.getEmapName(),
									emap.getEmapPath(), emap.getEmapDesc(),
									emap.getEmapId() });

		}
		return true;
	}

	/**
	 * Gives an empty list when the table is empty; after a mid-read error it returns the rows
	 * gathered so far.
	 */
	public List<Emap> getAllEmap() {
		synchronized (DBHelper.instance()) {
			List<Emap> emaps = new ArrayList<Emap>();
			Cursor cursor = null;
			try {
				String querySql = "SELECT * FROM emap";
				cursor = DBHelper.instance().getDatabase()
						.rawQuery(querySql, null);

				while (cursor.moveToNext()) {
					Emap emap = new Emap();
					emap.setEmapId(cursor.getInt(cursor
							.getColumnIndex("id")));
					emap.setEmapName(cursor.getString(cursor
							.getColumnIndex("name")));
					emap.setEmapPath(cursor.getString(cursor
							.getColumnIndex("path")));
					emap.setEmapDesc(cursor.getString(cursor
							.getColumnIndex("desc")));
					emaps.add(emap);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

			return emaps;

		}
	}

	/**
	 * Returns null when no row has that id or the query fails.
	 */
	public Emap getEMapById(int emapId) {
		synchronized (DBHelper.instance()) {
			Cursor cursor = null;
			Emap emap = null;
			try {

				String querySql = "SELECT * FROM emap where id = ?";
				cursor = DBHelper.instance().getDatabase()
						.rawQuery(querySql, new String[]{String.valueOf(emapId)});

				while (cursor.moveToNext()) {
					emap = new Emap();
					emap.setEmapId(cursor.getInt(cursor
							.getColumnIndex("id")));
					emap.setEmapName(cursor.getString(cursor
							.getColumnIndex("name")));
					emap.setEmapPath(cursor.getString(cursor
							.getColumnIndex("path")));
					emap.setEmapDesc(cursor.getString(cursor
							.getColumnIndex("desc")));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

			return emap;

		}
	}

	/**
	 * Returns true when no emap has exactly this name and false when it is taken; this read runs
	 * without the DBHelper lock.
	 */
	public boolean volidateEMapName(String name) {
		boolean ret = true;
		String sql = "SELECT id FROM emap WHERE name = ?";

		Cursor cursor = DBHelper.instance().getDatabase()
				.rawQuery(sql, new String[] { name });
		if (cursor.getCount() > 0) {
			ret = false;
		}
		cursor.close();
		return ret;

	}
	
	/**
	 * Removes the emap row with the given id; nothing reports whether a row matched.
	 */
	public void delDeviceById(int id) {
		synchronized (DBHelper.instance()) {
		
			String delSql = "DELETE FROM %s where %s=?";

			delSql = String.format(delSql, "emap", "id");
			
			DBHelper.instance()
			.getDatabase()
			.execSQL(delSql, new String[] { String.valueOf(id) });

		}
	}
}
