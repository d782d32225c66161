/*
 * Reads, adds, updates and deletes doordetail rows keyed by device id through the shared DBHelper
 * connection, each under the DBHelper instance's lock. Column names come from DoorDetail's
 * constants, substituted into the SQL with String.format before values are bound.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.Locale;

public class DoorDetailManager {

	private static DoorDetailManager deviceManager ;

	public synchronized static DoorDetailManager instance() {
		if (deviceManager == null) {
			deviceManager = new DoorDetailManager();
		}
		return deviceManager;
	}

	/**
	 * Returns null when no row matches or the query fails; if several rows share the device id,
	 * the loop keeps the last one.
	 */
	public DoorDetail getDetailByDeviceId(int deviceId){
		synchronized (DBHelper.instance()) {
			Cursor cursor = null;
			DoorDetail detail = null;
			try {
				
				String querySql = "SELECT * FROM doordetail where deivceid = ?";
				cursor = DBHelper.instance().getDatabase()
						.rawQuery(querySql, new String[]{String.valueOf(deviceId)});

				while (cursor.moveToNext()) {
					detail = new DoorDetail();
					detail.setDeviceId(cursor.getInt(cursor.getColumnIndex(DoorDetail.COL_DEVICEID)));
					detail.setSoundonly(cursor.getInt(cursor.getColumnIndex(DoorDetail.COL_SOUNDONLY)));
					detail.setSubscribe(cursor.getInt(cursor.getColumnIndex(DoorDetail.COL_SUBSCRIBE)));
					detail.setRoomno(cursor.getString(cursor.getColumnIndex(DoorDetail.COL_ROOMNO)));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

			return detail;
			
		}
	}
	
	
	
	public boolean addDetail(DoorDetail detail) {
		synchronized (DBHelper.instance()) {
			String insertSql = "INSERT INTO doordetail(%s,%s,%s,%s) VALUES(?,?,?,?)"; 
			// The order of the format arguments must match the order of the bound values: device
			// id, sound-only, subscribe, room number.
			insertSql = String.format(Locale.US, insertSql,
					DoorDetail.COL_DEVICEID,DoorDetail.COL_SOUNDONLY,DoorDetail.COL_SUBSCRIBE,DoorDetail.COL_ROOMNO);
			DBHelper.instance()
					.getDatabase()
					.execSQL(insertSql,
							new Object[] { detail.getDeviceId(), detail.getSoundonly(), detail.getSubscribe(), detail.getRoomno() });

		}
		return true;
	}
	
	/**
	 * Deletes every row for that device and returns true even when none matched.
	 */
	public boolean delDetailByDeviceId(int deviceId) {
		synchronized (DBHelper.instance()) {
		
			String delSql = "DELETE FROM %s where %s=?";

			delSql = String.format(Locale.US, delSql, DoorDetail.TABLE, DoorDetail.COL_DEVICEID);
			
			DBHelper.instance()
			.getDatabase()
			.execSQL(delSql, new String[] { String.valueOf(deviceId) });
		}
		
		return true;
	}
	
	/**
	 * Changes sound-only, subscribe and room number on all rows of the device; the device id
	 * itself stays the same. Errors propagate and are not reported in the result.
	 */
	public boolean updateDetail(DoorDetail detail) {
		synchronized (DBHelper.instance()) {

			String sql = "UPDATE doordetail SET %s=?, %s=?,%s=? where %s=?";
			
			sql = String.format(Locale.US, sql,
					DoorDetail.COL_SOUNDONLY,DoorDetail.COL_SUBSCRIBE,DoorDetail.COL_ROOMNO,DoorDetail.COL_DEVICEID);

			DBHelper.instance()
					.getDatabase()
					.execSQL(sql, new Object[] { detail.getSoundonly(),detail.getSubscribe(),detail.getRoomno(), detail.getDeviceId()});

		}
		return true;
	}
}
