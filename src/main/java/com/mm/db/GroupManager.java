/*
 * Reads and writes channel groups in the "groups" table through the shared DBHelper database,
 * turning each row into a Group. A row stores its channels as a comma-separated id string. Reading
 * expands that string through setGroupChannelMap, which joins channels with devices to build
 * labels, and writing collapses the map again through getStringFromMap. Every database method
 * locks on DBHelper.instance(), so these calls run one at a time against other code holding that
 * lock, and nested calls such as addChannelsToGroup into updateGroup re-enter the same lock.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupManager {
	public static final int TYPE_ADD = 1;
	public static final int TYPE_UPDATE = 2;

	private static GroupManager groupManager;

	/**
	 * Lazily creates the single shared manager; the class lock keeps two threads from building two
	 * instances.
	 */
	public static synchronized GroupManager instance() {
		if (groupManager == null) {
			groupManager = new GroupManager();
		}
		return groupManager;
	}

	/**
	 * Exceptions are printed and swallowed, so a failure partway returns the groups read so far,
	 * possibly an empty list.
	 */
	public List<Group> getAllGroups() {
		synchronized (DBHelper.instance()) {
			Cursor cursor = null;
			List<Group> groups = new ArrayList<Group>();
			try {
				String queryString = "select * from " + Group.TAB_NAME;
				cursor = DBHelper.instance().getDatabase().rawQuery(queryString, null);
				while (cursor.moveToNext()) {
					String groupName = cursor.getString(cursor.getColumnIndex(Group.COL_NAME));
					int groupId = cursor.getInt(cursor.getColumnIndex(Group.COL_ID));
					Group group = new Group();
					group.setGroupId(groupId);
					group.setGroupName(groupName);
					String channels = cursor.getString(cursor.getColumnIndex(Group.COL_CHANNELMAP));
					setGroupChannelMap(group, channels);
					groups.add(group);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return groups;
		}
	}

	/**
	 * Returns null when no row matches; if several rows matched, the last one read would win.
	 */
	public Group getGroupById(int groupID) {
		synchronized (DBHelper.instance()) {
			Group group = null;
			Cursor cursor = null;
			try {
				String sql = "SELECT * FROM " + Group.TAB_NAME + " where " + Group.COL_ID + " = ?";
				cursor = DBHelper.instance().getDatabase()
						.rawQuery(sql, new String[] { String.valueOf(groupID) });
				while (cursor.moveToNext()) {
					group = new Group();
					group.setGroupId(cursor.getInt(cursor.getColumnIndex(Group.COL_ID)));
					group.setGroupName(cursor.getString(cursor.getColumnIndex(Group.COL_NAME)));
					String channels = cursor.getString(cursor.getColumnIndex(Group.COL_CHANNELMAP));
					setGroupChannelMap(group, channels);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return group;
		}
	}

	public Group getGroupByName(String groupName) {
		synchronized (DBHelper.instance()) {
			Group group = null;
			Cursor cursor = null;
			try {
				String sql = "SELECT * FROM " + Group.TAB_NAME + " where " + Group.COL_NAME + " = ?";
				cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { groupName });
				while (cursor.moveToNext()) {
					group = new Group();
					group.setGroupId(cursor.getInt(cursor.getColumnIndex(Group.COL_ID)));
					group.setGroupName(cursor.getString(cursor.getColumnIndex(Group.COL_NAME)));
					String channels = cursor.getString(cursor.getColumnIndex(Group.COL_CHANNELMAP));
					setGroupChannelMap(group, channels);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return group;
		}
	}

	/**
	 * Stores the name and the id string from getStringFromMap and leaves the id column out of the
	 * insert. It returns true whenever execSQL does not throw, and an exception from execSQL
	 * reaches the caller.
	 */
	public boolean addGroup(Group group) {
		synchronized (DBHelper.instance()) {
			String sql = "INSERT INTO %s(%s,%s) VALUES(?,?)";
			sql = String.format(Locale.US, sql, Group.TAB_NAME, Group.COL_NAME, Group.COL_CHANNELMAP);
			DBHelper.instance().getDatabase()
					.execSQL(sql, new Object[] { group.getGroupName(), getStringFromMap(group) });
			return true;
		}
	}

	/**
	 * add group and then add the given channels to it
	 */
	public boolean addGroupWithChannels(Group group, List<Integer> channelIds) {
		boolean bSuc = addGroup(group);
		if (!bSuc) {
			return false;
		}
		// select the max autoincrement of group
		int groupID = DBHelper.instance().getSequence(Group.TAB_NAME);
		// When the sequence lookup gives -1 the channels are skipped, yet the method still returns
		// true.
		if (groupID != -1) {
			group.setGroupId(groupID);
			// Needs the id set just above, because addChannelsToGroup ends by updating the row
			// with that id.
			addChannelsToGroup(group, channelIds);
		}

		return true;
	}

	/**
	 * Overwrites the name and channel string of the row whose id equals group.getGroupId();
	 * returns true unless execSQL throws.
	 */
	public boolean updateGroup(Group group) {
		synchronized (DBHelper.instance()) {
			String updateSql = "UPDATE %s SET %s=?, %s=? where %s=?";
			updateSql = String.format(Locale.US, updateSql, Group.TAB_NAME, Group.COL_NAME,
					Group.COL_CHANNELMAP, Group.COL_ID);
			DBHelper.instance().getDatabase()
					.execSQL(updateSql, new Object[] { group.getGroupName(), getStringFromMap(group), group.getGroupId() });
			return true;
		}
	}

	public boolean delGroupById(int id) {
		synchronized (DBHelper.instance()) {
			String delSql = "DELETE FROM %s where %s=?";
			delSql = String.format(Locale.US, delSql, Group.TAB_NAME, Group.COL_ID);
			DBHelper.instance().getDatabase().execSQL(delSql, new String[] { String.valueOf(id) });
			return true;
		}
	}

	/**
	 * Returns true when no group uses the name yet, and false when at least one row has it.
	 */
	public boolean volidateGroupName(String groupName) {
		synchronized (DBHelper.instance()) {
			String sql = "SELECT id FROM groups WHERE name = ?";
			Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { groupName });
			boolean success = true;
			if (cursor.getCount() > 0) {
				success = false;
			}
			cursor.close();
			return success;
		}
	}

	private void setGroupChannelMap(Group group, String channels) {
		synchronized (DBHelper.instance()) {
			String[] channelIds = null;
			int length = 0;
			// An empty string leaves length at 0, so the group gets no channels.
			if (!"".equals(channels)) {
				channelIds = channels.split(",");
				length = channelIds.length;
			}
			for (int i = 0; i < length; i++) {
				int channelId = Integer.valueOf(channelIds[i]);
				// Each id is looked up on its own by joining channels to devices on c.did; an id
				// with no matching channel and device adds nothing to the map.
				String groupChannelSQL = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "
						+ channelId;
				Cursor cursor2 = DBHelper.instance().getDatabase().rawQuery(groupChannelSQL, null);
				while (cursor2.moveToNext()) {
					// The label is the device name, a dash, then the channel name: device "Cam1"
					// with channel "Door" gives "Cam1 - Door".
					String perviewName = cursor2.getString(1) + " - "
							+ cursor2.getString(0);
					group.getChannelMap().put(channelId, perviewName);
				}
				cursor2.close();
			}
		}
	}

	public void addChannelsToGroup(Group group, List<Integer> channelIds) {
		synchronized (DBHelper.instance()) {
			// Putting an id that is already in the map replaces its label but keeps its original
			// position.
			for (int i = 0; i < channelIds.size(); i++) {
				int channelId = channelIds.get(i);
				String groupChannelSQL = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "
						+ channelId;
				Cursor cursor2 = DBHelper.instance().getDatabase().rawQuery(groupChannelSQL, null);
				while (cursor2.moveToNext()) {
					String perviewName = cursor2.getString(1) + " - "
							+ cursor2.getString(0);
					group.getChannelMap().put(channelId, perviewName);
				}
				cursor2.close();
			}
			// Persists the enlarged map by rewriting the row, so the group must already carry its
			// database id.
			updateGroup(group);
		}
	}

	/**
	 * get comma-separated channel ids from channel map
	 */
	private String getStringFromMap(Group group) {
		synchronized (DBHelper.instance()) {
			StringBuffer groupStr = new StringBuffer();
			Iterator<Map.Entry<Integer, String>> iter = group.getChannelMap().entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				int channelId = entry.getKey();
				// The first id is written bare and later ones with a leading comma: ids 3 then 7
				// give "3,7". An empty map gives "", which setGroupChannelMap reads back as no
				// channels.
				if (groupStr.length() <= 0) {
					groupStr.append(String.valueOf(channelId));
				} else {
					groupStr.append("," + String.valueOf(channelId));
				}
			}
			return groupStr.toString();
		}
	}

	/**
	 * Resolves each mapped id through ChannelManager in map order, dropping ids for which it
	 * returns null.
	 */
	public List<Channel> getChannels(Group group) {
		List<Channel> channels = new ArrayList<Channel>();
		Iterator<Map.Entry<Integer, String>> iter = group.getChannelMap().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			int channelId = entry.getKey();
			Channel channel = ChannelManager.instance().getChannelByID(channelId);
			if (channel != null)
				channels.add(channel);
		}
		return channels;
	}

	public boolean containsNegativeChannel(Group group, int did) {
		List<Channel> channels = getChannels(group);
		for (Channel channel : channels) {
			// True as soon as one channel has a negative number and belongs to device did.
			if (channel.getNum() < 0 && channel.getdId() == did) {
				return true;
			}
		}
		return false;
	}
}
