package com.mm.android.direct.gdmsspad.localFile.task;

import android.os.AsyncTask;

import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;

/**
 * Refreshes the local file lists of LocalFileManager in the background: "video", "photo", or
 * both when no type is given. The listener, if any, is called on the UI thread afterwards.
 */
public class QueryFilesTask extends AsyncTask<Integer, Integer, Integer> {
	private LocalFileManager mManager;
	private String mType;
	private OnFilePathsUpdated mListener;

	public QueryFilesTask(LocalFileManager manager, OnFilePathsUpdated listener) {
		this(manager, null, listener);
	}

	public QueryFilesTask(LocalFileManager manager, String type, OnFilePathsUpdated listener) {
		mManager = manager;
		mType = type;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// The manager's lists are shared, so refreshes are not run side by side.
		synchronized (mManager) {
			if ("video".equals(mType)) {
				mManager.updateVideoData();
			} else if ("photo".equals(mType)) {
				mManager.updatePhotoData();
			} else {
				mManager.updateData();
			}
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onFilePathUpdated();
		}
	}

	public interface OnFilePathsUpdated {
		void onFilePathUpdated();
	}
}
