/*
 * Stops the current talk and starts a new one for a device in one background task, reusing the
 * listener interfaces of StopTalkTask and StartTalkTask. Only a failed stop goes to the stop
 * listener. Every other outcome, success or a start-side failure, goes to the start listener
 * together with the index and device id given at construction.
 */
package com.mm.buss.talk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**
 * stop talk and start talk in one task
 */
@SuppressLint("UseValueOf")
public class StopAndStartTalkTask extends AsyncTask<String, Integer, Integer> {
    private int mIndex;
    private Device mLoginDevice;
    private TalkOutParam mTalkOutParam = null;
    private StopTalkTask.OnStopTalkResultListener mStopListener = null;
    private StartTalkTask.OnStartTalkResultListener mStartListener = null;

    public StopAndStartTalkTask(Device device, int index, StopTalkTask.OnStopTalkResultListener onStopTalkResultListener,
            StartTalkTask.OnStartTalkResultListener startListener) {
        mLoginDevice = device;
        mIndex = index;
        mStopListener = onStopTalkResultListener;
        mStartListener = startListener;
        mTalkOutParam = new TalkOutParam();
    }

    @Override
    protected Integer doInBackground(String... params) {

            // 停止对讲
            boolean result = TalkServer.instance().stopTalk();
            if (!result) {
                // -1 equals TalkModule.STOP_TALK_FAIL, and onPostExecute sends exactly this value
                // to the stop listener.
                return -1;
            }

            // 登陆
            LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
            if (loginHandle.handle == 0) {
                mTalkOutParam.errorCode = loginHandle.errorCode;
                // -3 equals TalkModule.LOGIN_FAIL, and the login error code is left in
                // mTalkOutParam for the start listener to read.
                return -3;
            }

            // 开始对讲
            TalkInParam talkParam = new TalkInParam();
            talkParam.loginHandle = loginHandle;
            talkParam.isTalkWithChannel = false;
            if (!TalkServer.instance().startTalk(talkParam, mTalkOutParam)) {
                return TalkModule.START_TALK_FAIL;
            }
		
		// 0 equals TalkModule.TALK_OK.
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
        // For example, a result of -3 or -2 takes the else branch and reaches the start listener,
        // not the stop listener.
        if (result == -1) {
            if (mStopListener != null) {
                mStopListener.onStopTalkResult(result);
            }
        }
        else {
            if (mStartListener != null) {
                mStartListener.onStartTalkResult(result, mIndex, mLoginDevice.getId(), mTalkOutParam);
            }
        }
	}

}
