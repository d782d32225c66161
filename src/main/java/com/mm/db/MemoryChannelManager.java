/*
 * Loads and saves the split value and channel id list in the "prechannels" table under the same
 * DBHelper lock as GroupManager. Ids read back are kept only if ChannelManager still finds them.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class MemoryChannelManager {
	private static MemoryChannelManager memoryChannelManager;
	
	public static synchronized MemoryChannelManager instance(){
		if(memoryChannelManager == null){
			memoryChannelManager = new MemoryChannelManager();
		}
		return memoryChannelManager;
	}
	
	public MemoryChannel getMemoryChannel(){
		synchronized (DBHelper.instance()) {
			List<MemoryChannel> channels = new ArrayList<>();
			MemoryChannel memoryChannel = null;
			Cursor cursor = null;
			try{
				String queryString="SELECT * FROM prechannels";
				cursor = DBHelper.instance().getDatabase().rawQuery(queryString, null);
				// If the table has several rows, each one overwrites memoryChannel and the last
				// row wins; with no rows the method returns null.
				while (cursor.moveToNext()) {
					 memoryChannel = new MemoryChannel();
					// Columns are read by position, with column 1 as the split and column 2 as the
					// id string.
					int splite = cursor.getInt(1);
					memoryChannel.setSplite(splite);
					String channelMsg = cursor.getString(2);
					List<Integer> channelIds = parseChannelMsg(channelMsg);
					memoryChannel.setChannelIds(channelIds);
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return memoryChannel;
		}
	}
	
	/**
	 * Parses comma-separated channel ids, keeping only channels that still exist.
	 */
	private List<Integer> parseChannelMsg(String channelMsg){
		synchronized (DBHelper.instance()) {
			List<Integer> channelIds = new ArrayList<>();
			// Tokens are trimmed, so " 4, 9" parses as 4 and 9. An empty string splits to one
			// empty token and parseInt throws; getMemoryChannel catches this and keeps that row's
			// split with an empty id list.
			String[] idsMsg = channelMsg.split(",");
			for(int i = 0;i<idsMsg.length;i++){
				Integer channelId = Integer.parseInt(idsMsg[i].trim());
				Channel channel = ChannelManager.instance().getChannelByID(channelId);
				if(channel != null){
					channelIds.add(channelId);
				}
				
			}
			return channelIds;
		}
	}
	
	public boolean addMemoryChannel(MemoryChannel memoryChannel){
		synchronized (DBHelper.instance()) {
			boolean success = true;
			try {
				String sql = "INSERT INTO prechannels(split,memorymsg) VALUES(?,?)";
				DBHelper.instance().getDatabase()
				.execSQL(sql, new Object[] { memoryChannel.getSplite(), memoryChannel.getMemoryMsg() });
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			
			return success;
		}
	}
	
	public boolean upDateMemoryChannel(MemoryChannel memoryChannel){
		synchronized (DBHelper.instance()) {
			boolean success = true;
			try {
				// There is no WHERE clause, so every row in the table is rewritten; on an empty
				// table nothing changes and true is still returned.
				String sql = "UPDATE prechannels SET split=?, memorymsg=?";
				DBHelper.instance().getDatabase()
				.execSQL(sql, new Object[] { memoryChannel.getSplite(), memoryChannel.getMemoryMsg() });
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			
			return success;
		}
	}
}
