/*
 * Process-wide holder of the single active AudioTalker and the login handle it was started with.
 * startTalk builds a device talk target from a TalkInParam, starts the talker and audio sampling,
 * and writes TALK_OK or TALK_FAILED into the TalkOutParam. stopTalk ends the talker and releases
 * that device's login. The sound and sampling helpers act on the current talker and do nothing
 * before the first start. Construction also builds a fixed list of twelve locally supported 16-bit
 * formats: G711A, G711U and PCM at four rates each.
 */
package com.mm.buss.talk;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.audiotalk.AudioTalker;
import com.mm.audiotalk.target.DeviceTalkTarget;

import java.util.ArrayList;
import java.util.List;

public class TalkServer{
	private final static String TAG = "TalkManager";
	private static byte[] mInstanceLock = new byte[0];
	/**
	 * Created eagerly when the class loads, so instance() needs no locking.
	 */
	private static TalkServer mTalkManager = new TalkServer();
	private List<AudioFormat> mLocalSupportedList = null;
	private AudioTalker mAudioTalker = null;
	private LoginHandle mLoginHandle;

	private TalkServer() {
		this.mLocalSupportedList = new ArrayList<AudioFormat>();
		
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711A, AudioFormat.AT_BITRATE_16000, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711A, AudioFormat.AT_BITRATE_8000, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711U, AudioFormat.AT_BITRATE_16000, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711U, AudioFormat.AT_BITRATE_8000, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_PCM, AudioFormat.AT_BITRATE_16000, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_PCM, AudioFormat.AT_BITRATE_8000, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711A, AudioFormat.AT_BITRATE_8192, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711U, AudioFormat.AT_BITRATE_8192, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_PCM, AudioFormat.AT_BITRATE_8192, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711A, AudioFormat.AT_BITRATE_48000, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_G711U, AudioFormat.AT_BITRATE_48000, AudioFormat.AT_DEPTH_16));
		this.mLocalSupportedList.add(new AudioFormat(AudioFormat.AT_ENCODE_FORMAT_PCM, AudioFormat.AT_BITRATE_48000, AudioFormat.AT_DEPTH_16));
	}

	public static TalkServer instance() {
		return mTalkManager;
	}

	public boolean startTalk(TalkInParam talkInParam, TalkOutParam talkOutParam) {
		boolean bRet = false;
		
		DeviceTalkTarget deviceTalkTarget = new DeviceTalkTarget();
		deviceTalkTarget.setLoginHandle(talkInParam.loginHandle.handle);
		deviceTalkTarget.setAutoDecideParam(true);
		deviceTalkTarget.setPackType(0);
		
		if(talkInParam.isTalkWithChannel)
		{
		    // mTargetID must be a decimal integer string here, because Integer.parseInt throws
		    // NumberFormatException otherwise. It is parsed twice, once for the log and once for
		    // the channel.
		    LogHelper.d("door", "转发对讲："+Integer.parseInt(talkInParam.mTargetID), null);
		    deviceTalkTarget.setTalkWithChannel(true);
		    deviceTalkTarget.setTalkChannel(Integer.parseInt(talkInParam.mTargetID));
		}
		else
		{
		    deviceTalkTarget.setTalkWithChannel(false);
		}
		
		// Each start replaces the stored talker and login handle, so later stop, sound and
		// sampling calls act on the newest session.
		mAudioTalker = new AudioTalker(deviceTalkTarget);
		mLoginHandle = talkInParam.loginHandle;
		LogHelper.d(TAG, "statrt call starTtalk:", null);
		int nRet = mAudioTalker.startTalk();

        // Sampling starts before the start result is checked, and it is stopped again just below
        // when nRet is 0.
        mAudioTalker.startSampleAudio();
        LogHelper.d(TAG, "end startTalk:", null);
		// A return of 0 from AudioTalker.startTalk counts as failure, and any other value counts
		// as success.
		if (nRet == 0) {
		    mAudioTalker.stopSampleAudio();
			talkOutParam.errorCode = TalkModule.TALK_FAILED;
		} else {
			bRet = true;
			talkOutParam.errorCode = TalkModule.TALK_OK;
		}
		
		return bRet;
	}

	public boolean stopTalk() {
		boolean bRet = true;
		
		// If no talker was ever started, the stop reports success without doing anything.
		if (mAudioTalker != null) {
			int nRet = mAudioTalker.stopTalk();
			
			// The login for the session's device is released whatever AudioTalker.stopTalk
			// returned.
			LoginManager.instance().release(mLoginHandle.deviceId);
			
			if (nRet == 0) {
				bRet = false;
			}
		}

		return bRet;
	}
	
	/**
	 * 停止声音
	 */
	public void stopSound() {
        if (mAudioTalker != null) {
            mAudioTalker.stopSound();
        }
	}
	
	/**
     * 停止采样
     */
    public void stopSampleAudio() {
        if (mAudioTalker != null) {
            mAudioTalker.stopSampleAudio();
        }
    }
    
    /**
     * 开始采样
     */
    public void startSampleAudio() {
        if (mAudioTalker != null) {
        	mAudioTalker.startSampleAudio();
        }
    }
	
	public int transferEncode(int encode)
	{
		// Maps AudioFormat encoding codes to the numbers in the case comments, and unknown codes
		// fall through to the PCM value, e.g. 99 gives 7.
		int trfEncode = 7;
		switch (encode) {
		case AudioFormat.AT_ENCODE_FORMAT_G711A:
			// 14:G711a
			trfEncode = 14;
			break;
		case AudioFormat.AT_ENCODE_FORMAT_G711U:
			// 22:G711u
			trfEncode = 22;
			break;
		case AudioFormat.AT_ENCODE_FORMAT_PCM:
		default:
			// 7:PCM
			trfEncode = 7;
		}
		
		return trfEncode;
	}
	
	public LoginHandle getLoginHandle()
	{
	    // Null until the first startTalk, and StopTalkTask reads its handle to send the disconnect
	    // control.
	    return mLoginHandle;
	}
}
