// Stand-in for the maker's native audio-talk library: no audio is captured or played; a talk opens
// only over a live login of a stand-in device, and its state is kept per handle.
package com.mm.audiotalk;

import com.company.NetSDK.StandInDevice;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives out numbered talk handles only when the target JSON's loginHandle is logged in, and keeps
 * four flags per handle for the start/stop calls to set; calls on unknown handles return 0.
 */
class NativeAudioTalker {
	private static final AtomicLong NEXT = new AtomicLong(1);
	/** handle -> [talking, sampling, sound, transferring] */
	private static final Map<Long, boolean[]> TALKS = new ConcurrentHashMap<Long, boolean[]>();

	static long createAudioTalker(String target) {
		try {
			if (!StandInDevice.isLoggedIn(new JSONObject(target).optLong("loginHandle"))) {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
		long handle = NEXT.getAndIncrement();
		TALKS.put(handle, new boolean[4]);
		return handle;
	}

	private static int set(long handle, int what, boolean on) {
		boolean[] talk = TALKS.get(handle);
		if (talk == null) {
			return 0;
		}
		talk[what] = on;
		return 1;
	}

	static int setListener(long handle, Object listener) { return TALKS.containsKey(handle) ? 1 : 0; }
	static int startTalk(long handle) { return set(handle, 0, true); }
	static int stopTalk(long handle) { return set(handle, 0, false); }
	static int startSampleAudio(long handle) { return set(handle, 1, true); }
	static int stopSampleAudio(long handle) { return set(handle, 1, false); }
	static int playSound(long handle) { return set(handle, 2, true); }
	static int stopSound(long handle) { return set(handle, 2, false); }
	static int startTransferAudio(long handle) { return set(handle, 3, true); }
	static int stopTransferAudio(long handle) { return set(handle, 3, false); }
	static int requestOtherSideToStartRecord(long handle) { return TALKS.containsKey(handle) ? 1 : 0; }
	static int requestOtherSideToStopRecord(long handle) { return TALKS.containsKey(handle) ? 1 : 0; }
	static void setSEnhanceMode(int mode, long handle) { }
	static void destroyAudioTalker(long handle) { TALKS.remove(handle); }
}
