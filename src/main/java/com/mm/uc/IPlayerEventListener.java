package com.mm.uc;

import com.mm.Api.Time;

/**
 * Player events of a PlayWindow, by window index (brother players: index + their base, e.g.
 * 10000). They may come on any thread.
 */
public interface IPlayerEventListener {
	/** type: 0 play, 1 stop, 2 pause, 3 resume, 4 seek; result 1 = success, else an error code. */
	void onPlayerResult(int winIndex, int result, int type);

	void onStreamStartRequest(int winIndex);

	void onStreamPlayed(int winIndex);

	void onResolutionChanged(int winIndex, int width, int height);

	void onFrameLost(int winIndex);

	void onRecordStop(int winIndex, int error);

	void onReceiveData(int winIndex, int bytesPerSecond);

	void onPlayFinished(int winIndex);

	void onFileTime(int winIndex, Time beginTime, Time endTime);

	void onPlayerTime(int winIndex, Time time);

	void onNetworkDisconnected(int winIndex);

	void onBadFile(int winIndex);

	void notifyStop(int winIndex);
}
