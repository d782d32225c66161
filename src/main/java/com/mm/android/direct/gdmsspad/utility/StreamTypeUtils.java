/*
 * Translates stream type codes between the value stored in the database, the real-time play type
 * and the playback type. Each method maps one specific input to an alternate result and every
 * other value to a default.
 */
package com.mm.android.direct.gdmsspad.utility;

public class StreamTypeUtils {
	public static int getRealPlayType(int streamInDB) {
		int ret = 2;
		switch (streamInDB) {
		case 1:
			ret = 3;
			break;
		default:
			break;
		}
		return ret;
	}

	public static int getRealPlayTypeByPlayBackType(int playbackstream) {
		int ret = 2;
		switch (playbackstream) {
		case 2:
			ret = 3;
			break;
		default:
			break;
		}
		return ret;
	}

	public static int getPlaybackType(int streamInDB) {
		int ret = 1;
		switch (streamInDB) {
		case 1:
			ret = 2;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Reverses getPlaybackType's two outputs: 2 gives 1, and every other value gives 2.
	 */
	public static int getAnotherPlaybackType(int streamInSDK) {
		switch (streamInSDK) {
		case 2:
			return 1;
		default:
			break;
		}
		return 2;
	}

}
