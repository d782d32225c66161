package com.mm.buss.playack;

import com.mm.Api.Time;

/**
 * PlaybackCallback plus the begin and end time of the local file being played.
 */
public interface FilePlayCallback extends PlaybackCallback {

	void onFileTime(int winIndex, Time beginTime, Time endTime);
}
