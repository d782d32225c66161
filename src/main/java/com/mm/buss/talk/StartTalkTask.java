/*
 * Starts a talk session off the UI thread. doInBackground gets a login handle for the requested
 * device, builds a TalkInParam and asks TalkServer to start talking. onPostExecute then passes the
 * status code, the request's index, the device id and the TalkOutParam to the listener on the UI
 * thread. The TalkOutParam is created in the constructor, filled during the background work and
 * handed over as is.
 */
package com.mm.buss.talk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.LoginModule;
import com.mm.params.IN_StartTalkParam;

@SuppressLint("UseValueOf")
public class StartTalkTask extends AsyncTask<String, Integer, Integer>
{
    private IN_StartTalkParam mTalkInParam = null;
	private TalkOutParam mTalkOutParam = null;
	private OnStartTalkResultListener mListener = null;
	
	public interface OnStartTalkResultListener
	{
		public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outparam);
	}
	
	public StartTalkTask(IN_StartTalkParam param, OnStartTalkResultListener listener)
	{
		mTalkInParam = param;
		mListener = listener;
		mTalkOutParam = new TalkOutParam();
	}
	
	@Override
	protected Integer doInBackground(String... params)
	{
		LogHelper.d("talk", mTalkInParam.toString(), null);
		
		TalkInParam talkParam = null;
		LoginHandle loginHandle = null;
		int result = TalkModule.TALK_OK;
		// The do/while(false) lets each failing step break out to the single return with result
		// already set to the matching code.
		do
		{	
			//登录
			loginHandle = LoginModule.instance().getLoginHandle(mTalkInParam.mLoginDevice);
			// A zero handle means the login failed, so the login error code is copied into the
			// out-param and LOGIN_FAIL (-3) is returned without trying to talk.
			if(loginHandle.handle == 0)
			{
				mTalkOutParam.errorCode = loginHandle.errorCode;
				result = TalkModule.LOGIN_FAIL;
				break;
			}
			
			talkParam = new TalkInParam();
			talkParam.loginHandle = loginHandle;
            mTalkInParam.mTalkWithChannel = false;
			if(mTalkInParam.mTalkWithChannel)
			{
			    LogHelper.d("door", "VTO属于NVR转发,TargetID:"+mTalkInParam.mTargetID, null);
                talkParam.mTargetID = mTalkInParam.mTargetID;
			}
			else
			{
			    LogHelper.d("door", "VTO属于直连", null);
			}
			talkParam.isTalkWithChannel = mTalkInParam.mTalkWithChannel;
            if(!TalkServer.instance().startTalk(talkParam, mTalkOutParam))
			{
			    result = TalkModule.START_TALK_FAIL;
				break;
			}
		}while(false);
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if(mListener != null)
		{
			mListener.onStartTalkResult(result, mTalkInParam.mIndex, mTalkInParam.mLoginDevice.getId(), mTalkOutParam);
		}
	}
}
