package com.mm.buss.playcontrol;

/**
 * What PlayerManager tells its player screen about snapshots, recording, sound and fisheye.
 */
public interface PlayCallback {

	void notifyFishBtn(boolean bEnable);

	void onSnapResult(boolean bSucess, String strInfo);

	void onRecordResult(int win, boolean ret, String strInfo);

	void onAudioChange(boolean bEnable);

	void onRecordStop(int nWinIndex, int ret);
}
