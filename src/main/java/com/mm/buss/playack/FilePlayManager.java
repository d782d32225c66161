package com.mm.buss.playack;

import android.app.Activity;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.logic.utility.ErrorHelper;

import java.io.File;

/**
 * Plays one local record file in window 0, with the playback controls of PlaybackManager
 * (pause, speed, frame step, seek, snapshot, record, sound).
 */
public class FilePlayManager extends PlaybackManager {

	private FilePlayCallback mFileCallback;

	private String mFileName = "";

	public FilePlayManager(Activity activity) {
		super(activity);
		setType(TYPE_FILEPLAY);
	}

	public void setCallBack(FilePlayCallback callback) {
		super.setCallBack(callback);
		mFileCallback = callback;
	}

	/**
	 * Puts the file into window 0 and starts it. Returns the player's result: 1 when playing,
	 * otherwise an error code.
	 */
	public int playFile(String filePath) {
		mFileName = new File(filePath).getName();
		FileCamera camera = new FileCamera(filePath);
		mPlayWindow.addCamera(0, camera);
		return mPlayWindow.play(0);
	}

	/**
	 * A file has no device or channel: success of play (0) or seek (4) posts 102 with the file
	 * name, any other result posts 103 with the error text.
	 */
	@Override
	public void onPlayerResult(int winIndex, int ret, int oriStatus) {
		if (mPlayWindow.getCamera(winIndex) == null) {
			return;
		}
		if (ret == 1) {
			if (oriStatus == 0 || oriStatus == 4) {
				postMessage(MSG_PLAY_SUCCUSS, winIndex, mFileName);
			}
		} else {
			postMessage(MSG_PLAY_FAIL, winIndex, ErrorHelper.getError(ret, mActivity));
		}
	}

	@Override
	public void onFileTime(int winIndex, Time beginTime, Time endTime) {
		super.onFileTime(winIndex, beginTime, endTime);
		if (mFileCallback != null) {
			mFileCallback.onFileTime(winIndex, beginTime, endTime);
		}
	}
}
