/*
 * Device subtype carrying door-station settings: a subscribe flag defaulting to 1 (enabled), a
 * sound-only flag defaulting to 0 (off), and a room number.
 */
package com.mm.db;

public class DoorDevice extends Device{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These values equal the doordetail column names for the two flags.
	 */
	public final static String COL_Enable_Sub = "subscribe";
	public final static String COL_Sound_Only = "soundonly";
	
	private int mSubscribe = 1;//enablesubscribe;1 is enable; 0 is disable
	private int mSoundOnly = 0;//sound only;1 is open; 0 is close
	
	private String mRoomNo;

	public void setSubscribe(final int value){
		this.mSubscribe = value;
	}
	
	public void setSoundOnly(final int value){
		this.mSoundOnly = value;
	}
	
	public int getSubscribe(){
		return this.mSubscribe;
	}
	
	public int getSoundOnly(){
		return this.mSoundOnly;
	}

	public String getmRoomNo() {
		return mRoomNo;
	}

	public void setmRoomNo(String mRoomNo) {
		this.mRoomNo = mRoomNo;
	}
}
