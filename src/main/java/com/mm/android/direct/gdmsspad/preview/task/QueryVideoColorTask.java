/*
 * Reads one channel's "VideoColor" configuration through INetSDK on a background thread and parses
 * it into the AV_CFG_ChannelVideoColor the caller passed in, so the caller reads that same object
 * once notified. The resulting code reaches the listener on the UI thread; it is 0 after a
 * successful fetch and parse, and the last SDK error when parsing fails.
 */
package com.mm.android.direct.gdmsspad.preview.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.INetSDK;

public class QueryVideoColorTask extends AsyncTask<String, Integer, Integer> {
	
	public QueryVideoColorTask(long loginHandle, int channelNum,
			AV_CFG_ChannelVideoColor videoColor, QueryVideoColorListener listener) {
		this.mLoginHandle = loginHandle;
		this.mChannelNum = channelNum;
		this.mVideoColorInfo = videoColor;
		this.mListener = listener;
	}
	
	private long mLoginHandle;
	private int mChannelNum;
	private AV_CFG_ChannelVideoColor mVideoColorInfo;
	
	private QueryVideoColorListener mListener;
	public interface QueryVideoColorListener {
		public void onQueryVideoColorListener(final int errorID);
	}
	
	@SuppressLint("UseValueOf")
	@Override
	protected Integer doInBackground(String... params) {
		Integer nError = new Integer(0);
		// Raw configuration text from the device is read into this fixed buffer of 30 * 1024
		// chars.
		char[] szBuffers = new char[30 * 1024];
		if (INetSDK.GetNewDevConfig(mLoginHandle, "VideoColor", mChannelNum, szBuffers, szBuffers.length, nError, 5000) == true) {
			// On success, parsing fills mVideoColorInfo in place.
			if (INetSDK.ParseData("VideoColor", szBuffers, mVideoColorInfo, null) == false) {
				nError = INetSDK.GetLastError();
				return nError;
			} else {
				nError = 0;
			}
		}
		
		return nError;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// A null listener is allowed, and the result is then dropped.
		if (mListener != null) {
			mListener.onQueryVideoColorListener(result);
		}
	}
}
