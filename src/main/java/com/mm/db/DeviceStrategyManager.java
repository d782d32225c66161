/*
 * Reads and writes devicestrategy rows through the shared DBHelper connection, holding the
 * DBHelper instance's lock around each statement so they run one at a time with the other
 * managers. Rows are keyed by serial: add inserts, update changes an existing row, replace
 * upserts, and getAllDeviceStrategy reads every row into DeviceStrategy objects.
 */
package com.mm.db;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceStrategyManager {

	private static DeviceStrategyManager deviceStrategyManager;

	public synchronized static DeviceStrategyManager instance() {
		if (deviceStrategyManager == null) {
			deviceStrategyManager = new DeviceStrategyManager();
		}
		return deviceStrategyManager;
	}

	/**
	 * Returns false when the insert throws, for example when the serial already exists, because sn
	 * is the primary key; the error is logged, not rethrown.
	 */
	public boolean addDeviceStrategy(String deviceSN, int strategyResult) {
		boolean result = true;
		synchronized (DBHelper.instance()) {
			String insertSql = "INSERT INTO devicestrategy(%s,%s) VALUES(?,?)";
			insertSql = String.format(Locale.US, insertSql,
					DeviceStrategy.COL_SN, DeviceStrategy.COL_STRATEGY);
			try {
				DBHelper.instance()
						.getDatabase()
						.execSQL(insertSql,
								new Object[] { deviceSN, strategyResult });

			} catch (SQLException e) {
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns true even when no row has that serial, since the UPDATE then changes zero rows; SQL
	 * errors propagate to the caller.
	 */
	public boolean updateDeviceStrategy(String deviceSN, int strategyResult) {
		synchronized (DBHelper.instance()) {

			String sql = "UPDATE devicestrategy SET strategy=? where sn=?";

			DBHelper.instance()
					.getDatabase()
					.execSQL(sql, new Object[] { strategyResult, deviceSN });

		}
		return true;
	}
	
	/**
	 * REPLACE removes any row with the same sn before inserting, so it works whether or not the
	 * serial is already stored.
	 */
	public boolean replaceDeviceStrategy(String deviceSN,int strategyResult){
		synchronized (DBHelper.instance()) {
			String sql = "replace into devicestrategy (sn ,strategy) values(?,?)";
			DBHelper.instance().getDatabase().execSQL(sql,new Object[]{deviceSN,strategyResult});
		}
		return true;
	}

	/**
	 * On an error the list holds only the rows read before it, and the cursor is still closed.
	 */
	public List<DeviceStrategy> getAllDeviceStrategy() {
		synchronized (DBHelper.instance()) {
			List<DeviceStrategy> deviceStrategys = new ArrayList<DeviceStrategy>();
			Cursor cursor = null;
			try {
				String querySql = "SELECT * FROM devicestrategy";
				cursor = DBHelper.instance().getDatabase()
						.rawQuery(querySql, null);

				while (cursor.moveToNext()) {
					DeviceStrategy deviceStrategy = new DeviceStrategy();
					deviceStrategy.setSn(cursor.getString(cursor
							.getColumnIndex(DeviceStrategy.COL_SN)));
					deviceStrategy.setStrategy(cursor.getInt(cursor
							.getColumnIndex(DeviceStrategy.COL_STRATEGY)));
					deviceStrategys.add(deviceStrategy);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

			return deviceStrategys;
		}
	}

}
