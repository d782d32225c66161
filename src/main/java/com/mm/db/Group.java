/*
 * Holds one channel group in memory, with its id, its name and an ordered map from channel id to
 * display label, plus the table and column names of the "groups" table.
 */
package com.mm.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Group {
	public static final String TAB_NAME = "groups";
	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_CHANNELMAP = "channelMap";
	private int gtoupId;
	private String groupName;
	/**
	 * LinkedHashMap keeps insertion order, so getChannelIds lists ids in the order they were put.
	 */
	private Map<Integer,String> channelMap = new LinkedHashMap<Integer, String>();
	
	public int getGroupId() {
		return gtoupId;
	}

	public void setGroupId(int gtoupId) {
		this.gtoupId = gtoupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	/**
	 * Returns the live map, not a copy, and callers add entries to it directly.
	 */
	public Map<Integer,String> getChannelMap(){
		return channelMap;
	}
	
	public List<Integer> getChannelIds(){
		List<Integer> ids = new ArrayList<Integer>();
		Iterator<Map.Entry<Integer, String>> iter = channelMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			ids.add(entry.getKey());
		}
		return ids;
	}
}
