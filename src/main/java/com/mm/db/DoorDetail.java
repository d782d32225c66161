/*
 * Holds one device's door settings: integer subscribe and sound-only flags plus a room number,
 * with column-name constants that DoorDetailManager uses to build SQL and read cursors.
 */
package com.mm.db;

public class DoorDetail{
		
	public static final String TABLE = "doordetail";	

	public final static String COL_SUBSCRIBE = "subscribe";
	public final static String COL_SOUNDONLY = "soundonly";
	/**
	 * Spelled deivceid to match the doordetail column created in DBHelper; queries fail if the two
	 * differ.
	 */
	public final static String COL_DEVICEID = "deivceid";
	public final static String COL_ID = "id";
	public final static String COL_ROOMNO= "roomno";
	
	private int deviceId;
	private int subscribe;
	private int soundonly;
	
	private String roomno;
	
	
	public DoorDetail(){
		
	}
	
	/**
	 * Sets every field; the table's id column has no counterpart here.
	 */
	public DoorDetail(int did, int Isubscribe, int soundonly, String roomno) {
		this.deviceId = did;
		this.subscribe = Isubscribe;
		this.soundonly = soundonly;
		this.roomno = roomno;
	}
	
	
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public int getSubscribe() {
		return subscribe;
	}
	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}
	public int getSoundonly() {
		return soundonly;
	}
	public void setSoundonly(int soundonly) {
		this.soundonly = soundonly;
	}
	public String getRoomno() {
		return roomno;
	}
	public void setRoomno(String roomno) {
		this.roomno = roomno;
	}
	
	
}
