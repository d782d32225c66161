/*
 * Singleton front end for talk sessions that forwards results to one registered TalkCallBack.
 * startTalk, stopTalk and stopAndStartTalk each launch an AsyncTask with this module as its
 * listener. When a task finishes, the module updates mDeviceId, which holds the talking device or
 * -1 when none, and passes the result on. Codes are 0 for success and negative for login, start,
 * stop or busy failures.
 */
package com.mm.buss.talk;

import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

public class TalkModule implements StartTalkTask.OnStartTalkResultListener, StopTalkTask.OnStopTalkResultListener
{
	// 开启成功
	public final static int TALK_OK = 0;		

	// 开启对讲超时
	public final static int TALK_TIME_OUT = 1;	
	
	// 不支持
	public final static int TALK_NOT_SUPPORT = 2;	
	
	// 语音格式不对
	public final static int TALK_FORMAT_NOT_SUPPORT= 3;	
	
	//对讲已经打开
	public final static int TALK_OPENED= 4;	
	
	// 开启对讲失败
	public final static int TALK_FAILED = 5;	
	
	// 登陆失败
	public final static int LOGIN_FAIL = -3;	
	
	// 开启对讲失败
	public final static int START_TALK_FAIL = -2;
	
	// 停止对讲失败
	public final static int STOP_TALK_FAIL = -1;	
	
	// 对讲忙
	public final static int START_TALK_BUSY = -4;	
	
	private static TalkModule mModule = null;
	
	private int mDeviceId;
	private long mStateHandle = 0;
	
	public static TalkModule instance()
	{
		if(mModule == null)
		{
			mModule = new TalkModule();
		}
		
		return mModule;
	}
	
	public int getDeviceId()
	{
		return mDeviceId;
	}
	
	private TalkCallBack mCallBack = null; 
	
	public void setCallback(TalkCallBack callBack)
	{
		mCallBack = callBack;
	}
	
	public void startTalk(IN_StartTalkParam param)
	{
		// Set before the task runs, so getDeviceId reports the target while the start is still
		// pending.
		mDeviceId = param.mLoginDevice.getId();
		StartTalkTask task = new StartTalkTask(param, this);
		task.execute();
	}
	
	/**
	 * Playback and sampling are halted synchronously on the calling thread, and StopTalkTask then
	 * ends the session in the background.
	 */
	public void stopTalk(IN_StopTalkParam stopTalkParam)
	{
	    //停止声音
	    TalkServer.instance().stopSound();
	    //停止采样
	    TalkServer.instance().stopSampleAudio();
		// 停止对讲
		StopTalkTask task = new StopTalkTask(stopTalkParam, this);
		task.execute();
	}
	
	public void stopAndStartTalk(Device device, int index)
	{
	    mDeviceId = device.getId();
	    // This module serves as both the stop and the start listener, so either outcome lands in
	    // the handlers below.
	    StopAndStartTalkTask task = new StopAndStartTalkTask(device, index, this, this);
	    task.execute();
	}
	
	public void setStateHandle(long stateHandle)
	{
	    mStateHandle = stateHandle;
	}
	
	public long getStateHandle()
	{
	    return mStateHandle;
	}
	
	public interface TalkCallBack{
		public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outparam);
		public void onStopTalkResult(int result);
	}
	
	@Override
	public void onStopTalkResult(int result) {
		mDeviceId = -1;

		if(mCallBack != null)
		{
			mCallBack.onStopTalkResult(result);
		}
	}

	@Override
	public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outparam)
	{
		// Only TALK_OK keeps the device as current, and any failure code clears it to -1.
		if(result==TalkModule.TALK_OK)
		{
			mDeviceId = deviceId;
		}
		else
		{
			mDeviceId = -1;
		}
		
		if(mCallBack != null)
		{
			mCallBack.onStartTalkResult(result, index, deviceId, outparam);
		}
	}
}
