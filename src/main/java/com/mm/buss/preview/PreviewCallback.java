/*
 * Extending PlayCallback means a live preview screen also handles the snapshot, recording, sound
 * and fisheye notices; the talk callbacks name the device by its login handle, not by a window.
 */
package com.mm.buss.preview;

import com.mm.buss.playcontrol.PlayCallback;

/**
 * What LivePreviewManager tells the live preview screen.
 */
public interface PreviewCallback extends PlayCallback {

	void onBeforPlay(int nWinIndex, boolean clearAll);

	void onAfterPlay(boolean clearAll);

	void onChangeMenuState(boolean isPlayBack, int winIndex);

	void onCloseAll();

	void onAutoTalkStop(long loginHandle);

	void onAutoTalkFalid(long loginHandle);

	void onVTOHangUp();

	void onChangeSplit(int nSplit);

	void onDisConnect(String devIp, int devPort, int deviceId);

	void onMemoryBtnChange(boolean isOpenAll);
}
