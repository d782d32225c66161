// Stand-in for the player engine's playback device camera (com.mm.Api.DirectPBCamera): plays the
// device's records between beginTime and endTime (epoch seconds); recordType 0 all, 1 normal,
// 2 alarm, 3 motion (record file type + 1).
package com.mm.Api;

public class DirectPBCamera extends DirectBaseCamera {
	public long beginTime;
	public long endTime;
	public int recordType;
}
