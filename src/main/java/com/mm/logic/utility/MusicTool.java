package com.mm.logic.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds (snapshot click, door ring) held in a SoundPool under slot numbers.
 */
public class MusicTool {

	private final Context mContext;
	private final SoundPool mSoundPool;
	/** slot -> sound id loaded by SetRes */
	private final SparseIntArray mSounds = new SparseIntArray();
	/** slot -> stream id of its last playSound */
	private final SparseIntArray mStreams = new SparseIntArray();

	@SuppressWarnings("deprecation")
	public MusicTool(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Loads the raw resource into the slot. Loading is asynchronous: a playSound issued before it
	 * finishes is silent.
	 */
	public void SetRes(int index, int rawId) {
		mSounds.put(index, mSoundPool.load(mContext, rawId, 1));
	}

	/**
	 * loop: number of repeats after the first play (-1 = until stopSound).
	 */
	public void playSound(int index, int loop) {
		int soundId = mSounds.get(index, 0);
		if (soundId != 0) {
			mStreams.put(index, mSoundPool.play(soundId, 1.0f, 1.0f, 1, loop, 1.0f));
		}
	}

	public void stopSound(int index) {
		int streamId = mStreams.get(index, 0);
		if (streamId != 0) {
			mSoundPool.stop(streamId);
			mStreams.delete(index);
		}
	}
}
