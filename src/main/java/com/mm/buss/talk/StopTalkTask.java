/*
 * Stops a talk session in the background. For door-station (mIsVTO) requests it first detaches the
 * call-state listener registered under TalkModule's state handle. When asked to, it also sends a
 * disconnect control built from the call and target IDs. It then stops the talk in TalkServer and
 * reports 0 or STOP_TALK_FAIL to the listener on the UI thread.
 */
package com.mm.buss.talk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_VTP_DISCONNECT;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.params.IN_StopTalkParam;

@SuppressLint("UseValueOf")
public class StopTalkTask extends AsyncTask<String, Integer, Integer>
{
	private OnStopTalkResultListener mListener = null;
	private IN_StopTalkParam mParam;
	
	public interface OnStopTalkResultListener
	{
		public void onStopTalkResult(int result);
	}
	
	public StopTalkTask(IN_StopTalkParam params, OnStopTalkResultListener listener)
	{
		mListener = listener;
        mParam = params;
	}
	
	@Override
	protected Integer doInBackground(String... params)
	{
	    LogHelper.d("talk", mParam.toString(), null);
	    if (mParam.mIsVTO) {
	        // 停止监听呼叫状态
            LogHelper.d("door", "stateHandle:"+TalkModule.instance().getStateHandle(), null);
            // The detach result is only logged, so a failed detach does not block the disconnect
            // or the talk stop that follow.
            boolean bDetachRet = INetSDK.DetachVTPCallState(TalkModule.instance().getStateHandle());
            LogHelper.d("door", "bDetachRet:"+bDetachRet, null);
            // 断开呼叫
            if (mParam.mIsDisConnect) {
                NET_CTRL_VTP_DISCONNECT stDisconnect = new NET_CTRL_VTP_DISCONNECT();
                stDisconnect.emCallType = 1;
                stDisconnect.szCallID = mParam.mCallId;
                stDisconnect.szTargetID = mParam.mTargetID;
                // Uses the login handle saved by the last TalkServer.startTalk, with a 5000
                // timeout, and this result is also only logged.
                bDetachRet = INetSDK.ControlDevice(TalkServer.instance().getLoginHandle().handle, 423, 
                        stDisconnect, 5000);
                LogHelper.d("door", "disconnet:"+bDetachRet, null);
            }
	    }
		boolean result = TalkServer.instance().stopTalk();
		return result?0:TalkModule.STOP_TALK_FAIL;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if(mListener != null)
		{
			mListener.onStopTalkResult(result);
		}
	}
}
