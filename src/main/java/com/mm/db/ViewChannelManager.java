/*
 * Reads and writes rows of the viewchannel table, each linking a view id to a channel id, device
 * id, window number and stream value, through the database handle from DBHelper.instance(). Every
 * database method here except insertChannelByViewid locks that DBHelper object itself, so these
 * calls serialize with the ViewManager methods that lock the same monitor. insertChannelByViewid
 * wraps its single item in a list and delegates to the batch insert. The query methods print
 * exceptions and return the list built so far, so they return a list rather than throwing once the
 * query has started.
 */
package com.mm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class ViewChannelManager {

	/**
	 * Created lazily by instance(), which is synchronized on the class so concurrent first calls
	 * still make only one object.
	 */
	private static ViewChannelManager mViewChannelManager;;
	
	public synchronized static ViewChannelManager instance() {

		if (mViewChannelManager == null) {
			mViewChannelManager = new ViewChannelManager();
		}

		return mViewChannelManager;

	}
	
	/**
	 * 根据id获取视图内的通道集合
	 */
	public List<ViewChannel> getChannelsByViewId(int viewId) {
		// The lock is on the DBHelper instance rather than on this manager, so this read cannot
		// interleave with ViewManager's writes, which hold the same monitor.
		synchronized(DBHelper.instance()) {
			List<ViewChannel> viewChannelList = new ArrayList<ViewChannel>();
			Cursor cursor = null;
			String format = "SELECT * FROM %s WHERE %s = ?";
			String sql = String.format(format, "viewchannel", "viewId");
			// Any exception, including one part way through the loop, is printed and the rows
			// collected so far are returned, so callers get an empty or partial list instead of an
			// exception.
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(viewId) });
				while (cursor.moveToNext()) {
					ViewChannel viewChannel = new ViewChannel();
					viewChannel.setId(cursor.getInt(cursor.getColumnIndex("id")));
					viewChannel.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					viewChannel.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
					viewChannel.setWindowNum(cursor.getInt(cursor.getColumnIndex("windownum")));
					viewChannel.setStream(cursor.getInt(cursor.getColumnIndex("stream")));
					viewChannel.setViewId(cursor.getInt(cursor.getColumnIndex("viewId")));
					viewChannelList.add(viewChannel);
				}
				return viewChannelList;
			} catch (Exception e) {
				e.printStackTrace();
				return viewChannelList;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
	}
	/**
	 * 根据id获取视图内的通道ID集合
	 */
	public List<Integer> getChannelIdsByViewId(int viewId) {
		synchronized(DBHelper.instance()) {
			List<Integer> viewChannelList = new ArrayList<Integer>();
			Cursor cursor = null;
			// Only channelId is selected, so the column lookup below must use exactly that name.
			String format = "SELECT channelId FROM %s WHERE %s = ?";
			String sql = String.format(format, "viewchannel", "viewId");
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(viewId) });
				while (cursor.moveToNext()) {
					viewChannelList.add(cursor.getInt(cursor.getColumnIndex("channelId")));;
				}
				return viewChannelList;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			// Reached only after the catch ran, returning whatever ids were added before the
			// failure.
			return viewChannelList;
		}
	}

	/**
	 * 根据视图ID添加通道
	 * */
	public void insertChannelsByViewid(int viewId, List<ViewChannel> viewChannelList) {
		synchronized(DBHelper.instance()) {
			String format = "INSERT INTO %s(%s,%s,%s,%s,%s) VALUES(?,?,?,?,?)";
			String sql = String.format(format, "viewchannel",
					"channelId",
					"deviceId",
					"windownum",
					"stream",
					"viewId");
			// All rows go into one transaction: if any insert throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back the whole batch, so a list is stored whole or
			// not at all.
			DBHelper.instance().getDatabase().beginTransaction();
			SQLiteStatement insert = null;
			try {
				// One compiled statement is reused, and each pass rebinds all five parameters
				// before executeInsert; viewId comes from the argument rather than from each
				// ViewChannel, and the id column is never written.
				insert = DBHelper.instance().getDatabase().compileStatement(sql);
				for (int i = 0; i < viewChannelList.size(); i++) {
					ViewChannel viewChannel = viewChannelList.get(i);
					insert.bindLong(1, viewChannel.getChannelId());
					insert.bindLong(2, viewChannel.getDeviceId());
					insert.bindLong(3, viewChannel.getWindowNum());
					insert.bindLong(4, viewChannel.getStream());
					insert.bindLong(5, viewId);
					insert.executeInsert();
				}
				DBHelper.instance().getDatabase().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != insert) {
					insert.close();
				}
				// Must run even after a failure, otherwise the transaction begun above would stay
				// open on the shared database.
				DBHelper.instance().getDatabase().endTransaction();
			}
		}
	}
	
	/**
	 * 根据ID添加通道
	 * */
	public void insertChannelByViewid(int viewId, ViewChannel viewChannel) {
		// Wrapping the single item in a list gives it the same transaction and statement handling
		// as a batch.
		List<ViewChannel> viewChannelList = new ArrayList<ViewChannel>();
		viewChannelList.add(viewChannel);
		insertChannelsByViewid(viewId, viewChannelList);
	}

	/**
	 * 根据ID删除通道
	 * */
	public void deleteChannelById(int id) {
		synchronized(DBHelper.instance()) {
			// Removes rows whose id matches; if none match, nothing changes and nothing is
			// reported.
			DBHelper.instance().getDatabase().delete("viewchannel", "id=?", new String[] { String.valueOf(id) });
		}
	}
	
	/**
	 * 根据devId，删除列表中的所有与devId相关的通道
	 * */
	public void deleteChannelByDeviceId(int devId) {
		synchronized(DBHelper.instance()) {
			// Removes the device's links from every view at once, which can leave views with no
			// channels; ViewManager.delEmptyView clears such views of type 1 or 2.
			DBHelper.instance().getDatabase().delete("viewchannel", "deviceId=?", new String[] { String.valueOf(devId) });
		}
	}
	
	/**
	 * 根据视图ID删除所有与视图相关的通道
	 * */
	public void deleteChannelsByViewid(int viewId) {
		synchronized(DBHelper.instance()) {
			// ViewManager calls this after deleting view rows so that no links remain for a
			// deleted view.
			DBHelper.instance().getDatabase().delete("viewchannel", "viewId=?", new String[] { String.valueOf(viewId) });
		}
	}
}
