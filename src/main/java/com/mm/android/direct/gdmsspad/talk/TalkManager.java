/*
 * Starts and stops two-way audio talk with a device. A lazily created singleton keeps a fixed,
 * ordered list of formats the app handles, plus the current AudioTalker. startTalk asks the device
 * for its talk formats, picks the first local format the device also reports, sets up a
 * DeviceTalkTarget with it and replaces any existing talker. The outcome goes into
 * outParam.errorCode as one of the TALK_ codes, and stopTalk stops the current talker.
 */
package com.mm.android.direct.gdmsspad.talk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_TALKFORMAT_LIST;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.audiotalk.AudioTalker;
import com.mm.audiotalk.target.DeviceTalkTarget;

import java.util.ArrayList;
import java.util.List;

public class TalkManager {
	/**
	 * Result codes that startTalk writes into TalkOutParam.errorCode.
	 */
	public final static int TALK_OK = 0;
	public final static int TALK_TIME_OUT = 1;
	public final static int TALK_NOT_SUPPORT = 2;
	public final static int TALK_FORMAT_NOT_SUPPORT = 3;
	public final static int TALK_FAILED = 4;

	private static final String TAG = "TalkManager";
	private static TalkManager mTalkManager;
	private static byte[] mInstanceLock = new byte[0];

	/**
	 * The talker built by the last startTalk that found a common format, whether or not it
	 * started; stopTalk stops it but keeps the reference.
	 */
	private AudioTalker mAudioTalker;
	private List<AudioFormat> mLocalSupportedList;

	private TalkManager() {
		// The order of this list is the order of preference, and every entry is 16-bit. If a
		// device reports only PCM 8000 and G711U 8000, G711U 8000 (fourth) wins over PCM 8000
		// (sixth).
		mLocalSupportedList = new ArrayList<AudioFormat>();
		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_G711A,
				AudioFormat.AT_BITRATE_16000, AudioFormat.AT_DEPTH_16));

		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_G711A,
				AudioFormat.AT_BITRATE_8000, AudioFormat.AT_DEPTH_16));

		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_G711U,
				AudioFormat.AT_BITRATE_16000, AudioFormat.AT_DEPTH_16));

		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_G711U,
				AudioFormat.AT_BITRATE_8000, AudioFormat.AT_DEPTH_16));

		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_PCM,
				AudioFormat.AT_BITRATE_16000, AudioFormat.AT_DEPTH_16));

		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_PCM,
				AudioFormat.AT_BITRATE_8000, AudioFormat.AT_DEPTH_16));

		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_G711A,
				AudioFormat.AT_BITRATE_8192, AudioFormat.AT_DEPTH_16));
		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_G711U,
				AudioFormat.AT_BITRATE_8192, AudioFormat.AT_DEPTH_16));

		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_PCM,
				AudioFormat.AT_BITRATE_8192, AudioFormat.AT_DEPTH_16));
		
		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_G711A,
				AudioFormat.AT_BITRATE_48000, AudioFormat.AT_DEPTH_16));
		
		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_G711U,
				AudioFormat.AT_BITRATE_48000, AudioFormat.AT_DEPTH_16));
		
		mLocalSupportedList.add(new AudioFormat(
				AudioFormat.AT_ENCODE_FORMAT_PCM,
				AudioFormat.AT_BITRATE_48000, AudioFormat.AT_DEPTH_16));
		
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static TalkManager instance() {
		if (mTalkManager == null) {
			mTalkManager = new TalkManager();
		}
		return mTalkManager;
	}

	private List<AudioFormat> queryTalkFormat(long loginHandle) {
		List<AudioFormat> lstAudioFormat = new ArrayList<AudioFormat>();
		SDKDEV_TALKFORMAT_LIST talkFormat = new SDKDEV_TALKFORMAT_LIST();
		boolean bRet = INetSDK.QueryDevState(loginHandle,
				9, talkFormat,
				5000);
		// If the query fails the method returns null, which startTalk reports as TALK_TIME_OUT; a
		// successful query with nSupportNum 0 gives an empty list.
		if (bRet) {
			for (int i = 0; i < talkFormat.nSupportNum; i++) {
				AudioFormat audioFormat = new AudioFormat(talkFormat.type[i]);
				lstAudioFormat.add(audioFormat);
			}
		} else {
			lstAudioFormat = null;
		}
		return lstAudioFormat;
	}

	/**
	 * 获取终端音频支持格式
	 */
	private AudioFormat getSupportFormat(List<AudioFormat> lstAudioFormat) {
		
		// nIndex counts the local entries already passed; the inner and outer breaks leave it on
		// the first local entry the device also supports, and null is returned when there is no
		// match.
		int nIndex = 0;
		boolean bFind = false;
		
		for (AudioFormat ecodeFormat : mLocalSupportedList) {
			for (AudioFormat format : lstAudioFormat) {
				if(format.equals(ecodeFormat)){
					bFind = true;
					break;
				}	
			}
			
			if(bFind) break;
			nIndex++;
		}
		if(!bFind) return null;
		
		return mLocalSupportedList.get(nIndex);
	}
	
	public boolean startTalk(long loginHandle, TalkOutParam outParam){
		boolean bResult = false;

		List<AudioFormat> lstAudioFormat = queryTalkFormat(loginHandle);
		// null means the query failed; an empty list means the device reported no formats.
		if (lstAudioFormat == null) {
			outParam.errorCode = TALK_TIME_OUT;
		}else if(lstAudioFormat.size() == 0){
			outParam.errorCode = TalkManager.TALK_FORMAT_NOT_SUPPORT;
		}else{
			for (AudioFormat format : lstAudioFormat) {
				LogHelper.d(TAG, format.toString() + "\n", null);
			}
			if(lstAudioFormat.size() == 1){
				AudioFormat format = lstAudioFormat.get(0);
				// A single reported format with encode type 0 and 8-bit depth is treated as a
				// timeout, and the method returns false without touching the current talker.
				if(format.nEncodeType == 0 && format.nBitsPerSample == 8){
					outParam.errorCode = TalkManager.TALK_TIME_OUT;
					return bResult;
				}
			}
			
			AudioFormat audioFormat = getSupportFormat(lstAudioFormat);
			if(audioFormat == null){
				outParam.errorCode = TalkManager.TALK_NOT_SUPPORT;
			}else{
				DeviceTalkTarget talkTarget = new DeviceTalkTarget();
				talkTarget.setLoginHandle(loginHandle);
				// The encode type is converted through transferEncode; depth and rate are copied
				// as they are, and the pack type is 0.
				talkTarget.setEncodeType(transferEncode(audioFormat.nEncodeType));
				talkTarget.setSampleDepth(audioFormat.nBitsPerSample);
				talkTarget.setSampleRate(audioFormat.nSamplesPerSecond);
				talkTarget.setPackType(0);
				
				// Any earlier talker is stopped before it is replaced, so no more than one talker
				// is left running.
				if(mAudioTalker != null){
					mAudioTalker.stopTalk();
				}
				mAudioTalker = new AudioTalker(talkTarget);
				
				LogHelper.d(TAG, "statrt call starTtalk:", null);
				int nRet = mAudioTalker.startTalk();
				LogHelper.d(TAG, "end startTalk:", null);
				
				// A return of 0 from AudioTalker.startTalk is treated as failure; any other value
				// gives TALK_OK and true.
				if(nRet == 0){
					outParam.errorCode = TalkManager.TALK_FAILED;
				}else{
					bResult = true;
					outParam.errorCode = TalkManager.TALK_OK;
				}
			}
		}	
		return bResult;
	}
	
	/**
	 * Returns true when there is no talker or when its stopTalk returns nonzero; it returns false
	 * only when that call returns 0.
	 */
	public boolean stopTalk(){
		boolean bResult = true;
		if(mAudioTalker != null){
			int nRet = mAudioTalker.stopTalk();
			if(nRet == 0){
				bResult = false;
			}
		}
		return bResult;
	}
	
	/**
	 * Converts the AT_ENCODE constants into the values DeviceTalkTarget takes; any other input
	 * falls back to the PCM value, so an input of 3 gives 7.
	 */
	public int transferEncode(int encode){
		int trfEncode;
		
		switch (encode) {
		case AudioFormat.AT_ENCODE_FORMAT_PCM:
			trfEncode = 7;
			break;
		case AudioFormat.AT_ENCODE_FORMAT_G711A:
			trfEncode = 14;
			break;
		case AudioFormat.AT_ENCODE_FORMAT_G711U:
			trfEncode = 22;
			break;
		default:
			trfEncode = 7;
			break;
		}

		return trfEncode;
	}
}
