/*
 * Reads and writes the view table, whose rows hold a name, a view type and a window count, and
 * calls ViewChannelManager to drop a view's channel links whenever views are removed. Most methods
 * lock the DBHelper instance, the same monitor ViewChannelManager uses. Because Java monitors are
 * reentrant, delEmptyView and delViewByType can call other locking methods while they already hold
 * it. The write methods return true once their SQL call returns and let exceptions propagate,
 * while the queries print exceptions and return what they have.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ViewManager {

	/**
	 * Created lazily by the class-synchronized instance(), so only one manager exists.
	 */
	private static ViewManager mViewManager;;

	public synchronized static ViewManager instance() {

		if (mViewManager == null) {
			mViewManager = new ViewManager();
		}

		return mViewManager;

	}

	/**
	 * 根据id获取组
	 */
	public FavoriteView getViewById(int viewId) {
		synchronized(DBHelper.instance()) {
			FavoriteView view = null;
			Cursor cursor = null;
			try {
				// Each pass overwrites view, so if several rows matched, the last one wins; with
				// no match the result stays null and callers must check for it.
				cursor = DBHelper.instance().getDatabase().rawQuery("SELECT * FROM view where id = ?", new String[] { String.valueOf(viewId) });
				while (cursor.moveToNext()) {
					view = new FavoriteView();
					view.setId(cursor.getInt(cursor.getColumnIndex("id")));
					view.setName(cursor.getString(cursor.getColumnIndex("name")));
					view.setViewType(cursor.getInt(cursor.getColumnIndex("viewtype")));
					view.setWinowdCount(cursor.getInt(cursor.getColumnIndex("windowcount")));
				}
				return view;
			} catch (Exception e) {
				e.printStackTrace();
				return view;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 根据type获取组
	 */
	public List<FavoriteView> getViewsByType(int type) {
		synchronized(DBHelper.instance()) {
			List<FavoriteView> favoriteViews = new ArrayList<FavoriteView>();
			Cursor cursor = null;
			try {
				cursor = DBHelper.instance().getDatabase().rawQuery("SELECT * FROM view where viewtype = ?", new String[] { String.valueOf(type) });
				while (cursor.moveToNext()) {
					FavoriteView view = new FavoriteView();
					view.setId(cursor.getInt(cursor.getColumnIndex("id")));
					view.setName(cursor.getString(cursor.getColumnIndex("name")));
					view.setViewType(cursor.getInt(cursor.getColumnIndex("viewtype")));
					view.setWinowdCount(cursor.getInt(cursor.getColumnIndex("windowcount")));
					favoriteViews.add(view);
				}
				return favoriteViews;
			} catch (Exception e) {
				e.printStackTrace();
				return favoriteViews;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 获取所有视图
	 */
	public List<FavoriteView> getAllViews() {
		synchronized(DBHelper.instance()) {
			List<FavoriteView> favoriteViews = new ArrayList<FavoriteView>();
			Cursor cursor = null;
			try {
				// The selection args are null because this query has no placeholders.
				cursor = DBHelper.instance().getDatabase().rawQuery("SELECT * FROM view", null);
				while (cursor.moveToNext()) {
					FavoriteView view = new FavoriteView();
					view.setId(cursor.getInt(cursor.getColumnIndex("id")));
					view.setName(cursor.getString(cursor.getColumnIndex("name")));
					view.setViewType(cursor.getInt(cursor.getColumnIndex("viewtype")));
					view.setWinowdCount(cursor.getInt(cursor.getColumnIndex("windowcount")));
					favoriteViews.add(view);
				}
				return favoriteViews;
			} catch (Exception e) {
				e.printStackTrace();
				return favoriteViews;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 添加视图
	 */
	public boolean addView(FavoriteView favoriteView) {
		synchronized(DBHelper.instance()) {
			String format = "INSERT INTO view (%s,%s,%s) VALUES(?,?,?)";
			String sql = String.format(format,
					"name",
					"viewtype",
					"windowcount");
			// execSQL binds the three values in column order; the new row's id is not read back,
			// so favoriteView.getId() is unchanged, and the method returns true unless this call
			// throws.
			DBHelper.instance().getDatabase().execSQL(sql, new Object[] { favoriteView.getName(), favoriteView.getViewType(), favoriteView.getWinowdCount() });
			return true;
		}
	}

	/**
	 * 更新视图
	 */
	public boolean updateView(FavoriteView favoriteView) {
		synchronized(DBHelper.instance()) {
			String format = "UPDATE view SET %s=?, %s=?, %s=? where %s=?";
			String sql = String.format(format,
					"name",
					"viewtype",
					"windowcount",
					"id");
			// Matches on id; if no row has that id nothing is updated and true is still returned.
			DBHelper.instance().getDatabase().execSQL(sql, new Object[] { favoriteView.getName(), favoriteView.getViewType(), favoriteView.getWinowdCount(), favoriteView.getId() });
			return true;
		}

	}

	/**
	 * 根据ID删除视图
	 */
	public boolean delViewById(int viewId) {
		synchronized(DBHelper.instance()) {
			String format = "DELETE FROM %s where %s=?";
			String sql = String.format(format, "view", "id");
			// The view row is deleted first, then its channel links, in two separate statements.
			DBHelper.instance().getDatabase().execSQL(sql, new String[] { String.valueOf(viewId) });
			ViewChannelManager.instance().deleteChannelsByViewid(viewId);
			return true;
		}
	}

	/**
	 * 删除所有空视图
	 */
	public boolean delEmptyView() {
		synchronized(DBHelper.instance()) {
			Cursor cursor = null;
			try {
				// Only view types 1 and 2 are checked, so a view of any other type is kept even
				// with no channels.
				cursor = DBHelper.instance().getDatabase().rawQuery("SELECT id FROM view where viewtype = 1 or viewtype = 2", null);
				while (cursor.moveToNext()) {
					// Column 0 is id because it is the only column selected.
					int viewId = cursor.getInt(0);
					List<ViewChannel> channelList = ViewChannelManager.instance().getChannelsByViewId(viewId);
					if (0 == channelList.size()) {
						// delViewById re-enters the DBHelper lock already held here and also
						// clears the view's channel links.
						delViewById(viewId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Returns false only when the query or a delete threw; views deleted before the
				// failure stay deleted.
				return false;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			return true;
		}
	}
	
	/**
	 * 根据分类ID删除所有视图
	 */
	public boolean delViewByType(int typeId) {
		synchronized(DBHelper.instance()) {
			// The matching views are read before the delete because once their rows are gone their
			// ids can no longer be found to clear viewchannel.
			List<FavoriteView> favoriteViewList = getViewsByType(typeId);
			String format = "DELETE FROM %s where %s=?";
			String sql = String.format(format, "view", "viewtype");
			DBHelper.instance().getDatabase().execSQL(sql, new String[] {String.valueOf(typeId)});
			for (FavoriteView favoriteView : favoriteViewList) {
				ViewChannelManager.instance().deleteChannelsByViewid(favoriteView.getId());
			}
			return true;
		}
	}
	
	/**
	 * 校验视图的名称
	 */
	public boolean volidateGroupName(String name, int viewType) {
		// Returns true when no view of the given type already uses name, so the same name may
		// appear under different types.
		boolean valid = true;
		String sql = "SELECT id FROM view WHERE name = ? and viewType = ?";
		Cursor cursor = DBHelper
				.instance().getDatabase()
				.rawQuery(sql, new String[] { name, String.valueOf(viewType)});
		// Any matching row makes the name invalid; the count is not used beyond being greater than
		// zero.
		if (cursor.getCount() > 0) {
			valid = false;
		}

		cursor.close();

		return valid;

	}
}
