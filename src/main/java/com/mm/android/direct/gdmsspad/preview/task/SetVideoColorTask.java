/*
 * Writes one channel's "VideoColor" configuration to the device through INetSDK on a background
 * thread. It first packs the caller's AV_CFG_ChannelVideoColor into text, then sends that text,
 * and reports an error code to the listener on the UI thread. The code is 0 when the device
 * accepts the setting.
 */
package com.mm.android.direct.gdmsspad.preview.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.INetSDK;

public class SetVideoColorTask extends AsyncTask<String, Integer, Integer> {
	
	public SetVideoColorTask(long loginHandle, int channelNum,
			AV_CFG_ChannelVideoColor videoColor, SetVideoColorListener listener) {
		this.mLoginHandle = loginHandle;
		this.mChannelNum = channelNum;
		this.mVideoColorInfo = videoColor;
		this.mListener = listener;
	}
	
	private long mLoginHandle;
	private int mChannelNum;
	private AV_CFG_ChannelVideoColor mVideoColorInfo;
	
	private SetVideoColorListener mListener;
	public interface SetVideoColorListener {
		public void onSetVideoColorListener(final int errorID);
	}

	@SuppressLint("UseValueOf")
	@Override
	protected Integer doInBackground(String... params) {
		Integer nError = new Integer(0);
		Integer nRestart = new Integer(0);
		char[] szBuffers = new char[30 * 1024];
		// Packs the colour settings into a text buffer of 30 * 1024 chars, which is then sent in
		// full.
		boolean bRet = INetSDK.PacketData("VideoColor", mVideoColorInfo, szBuffers, szBuffers.length);
		if (bRet == false) {
			// If packing fails, nothing is sent to the device and the last SDK error is returned.
			nError = INetSDK.GetLastError();
        } else {
        	bRet = INetSDK.SetNewDevConfig(mLoginHandle, "VideoColor", mChannelNum, szBuffers, (long) szBuffers.length, nError, nRestart, 5000);
			if (bRet == true) {
				// The device accepted the configuration, so 0 is reported.
				nError = 0;
			}
        }
		
		return nError;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// A null listener is allowed, and the result is then dropped.
		if (mListener != null) {
			mListener.onSetVideoColorListener(result);
		}
	}

}
