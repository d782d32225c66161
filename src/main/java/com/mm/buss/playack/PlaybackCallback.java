/*
 * Extending PlayCallback means a playback screen also gets the snapshot, recording, sound and
 * fisheye notices, and many of the methods here name the window they concern by its index.
 */
package com.mm.buss.playack;

import android.os.Bundle;

import com.mm.Api.Time;
import com.mm.buss.playcontrol.PlayCallback;

/**
 * What PlaybackManager tells the playback screen.
 */
public interface PlaybackCallback extends PlayCallback {

	void onOpenDeviceList(int nWinIndex);

	void onReflash(int winindex);

	/**
	 * The device is identified by its address, port and id rather than by a window, since one
	 * device may feed several windows.
	 */
	void onDisConnect(String devIp, int devPort, int deviceId);

	void onCloseAll();

	void onChangeSplit(int nSplit);

	void onError(int nWinIndex);

	/**
	 * This overload carries extra details in a Bundle, so an implementer handles both forms of
	 * onError.
	 */
	void onError(int nWinIndex, Bundle args);

	void onBeforPlay(int nWinIndex, boolean clearAll);

	void onAfterPlay(boolean clearAll);

	void onQueryReordFaild(int win, int nCount);

	/**
	 * type: 0 playing, 1 stopped, 2 paused (PlaybackManager's play states).
	 */
	void onPlayStatusChanged(int nWinIndex, int type);

	void onClearTimeBar(int winIndex);

	void onPlayerTime(int winNum, Time time);
}
