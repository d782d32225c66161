/*
 * Holds a split value and an ordered list of channel ids; getMemoryMsg joins the ids into one
 * comma-separated string for storage.
 */
package com.mm.db;

import java.util.ArrayList;
import java.util.List;

public class MemoryChannel {
	private int split;
	private List<Integer> channelIds = new ArrayList<>();
	
	public int getSplite() {
		return split;
	}
	public void setSplite(int split) {
		this.split = split;
	}
	public List<Integer> getChannelIds() {
		return channelIds;
	}
	/**
	 * Ids 4, 9, 12 give "4,9,12", and an empty list gives "".
	 */
	public String getMemoryMsg(){
		StringBuffer sb = new StringBuffer();
		int len = channelIds.size();
		for(int i=0;i<len;i++){
			sb.append(channelIds.get(i));
			if(i<len-1){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	public void setChannelIds(List<Integer> channelIds) {
		this.channelIds = channelIds;
	}
}
