/*
 * Wraps one native audio talk session. The constructor turns the talk target into JSON and gets a
 * handle from the native layer, and each later call passes that handle to the matching
 * NativeAudioTalker function. While the handle is 0, because creation returned 0 or destroy
 * already ran, calls return 0 without reaching native code.
 */
package com.mm.audiotalk;

import android.util.Log;

import com.mm.audiotalk.target.ITalkTarget;

public class AudioTalker implements IAudioTalker {
	private ITalkTarget target;
	/**
	 * 0 means there is no live native session; every method except destroy checks it before
	 * calling native code.
	 */
	private long talkHandle;

	public AudioTalker(ITalkTarget target)
	{
		this.target = target;
		talkHandle = NativeAudioTalker.createAudioTalker(this.target.toJsonString());

		Log.d("RTSPTalker", "target = " + this.target.toJsonString());
	}

	public int setListener(Object listerner)
	{
		return talkHandle==0 ? 0 : NativeAudioTalker.setListener(talkHandle, listerner);
	}

	public int startTalk()
	{
		return talkHandle==0 ? 0 : NativeAudioTalker.startTalk(talkHandle);
	}

	public int stopTalk()
	{
		return talkHandle==0 ? 0 : NativeAudioTalker.stopTalk(talkHandle);
	}

	public int stopSound()
	{
		return talkHandle==0 ? 0 : NativeAudioTalker.stopSound(talkHandle);
	}

	public int playSound()
	{
		return talkHandle==0 ? 0 : NativeAudioTalker.playSound(talkHandle);
	}

	public int startSampleAudio()
	{
		return talkHandle==0 ? 0 : NativeAudioTalker.startSampleAudio(talkHandle);
	}

	public int stopSampleAudio()
	{
		return talkHandle==0 ? 0 : NativeAudioTalker.stopSampleAudio(talkHandle);
	}
	
	public int requestOtherSideToStopRecord(){
		return talkHandle==0 ? 0 : NativeAudioTalker.requestOtherSideToStopRecord(talkHandle);
	}
	
	public int requestOtherSideToStartRecord(){
		return talkHandle==0 ? 0 : NativeAudioTalker.requestOtherSideToStartRecord(talkHandle);
	}
	
	/**
	 * Returns 1 whenever a handle exists, because the native call's own result is not read.
	 */
	public int startTransferAudio() {
		if (talkHandle == 0) {
			return 0;
		}
		NativeAudioTalker.startTransferAudio(talkHandle);
		return 1;
	}
	
	public int stopTransferAudio() {
		if (talkHandle == 0) {
			return 0;
		}
		NativeAudioTalker.stopTransferAudio(talkHandle);
		return 1;
	}

	public void destroy()
	{
		// The handle is passed even if it is already 0. Clearing it afterwards makes later calls
		// return 0 instead of reusing the destroyed handle.
		NativeAudioTalker.destroyAudioTalker(talkHandle);

		talkHandle = 0;
	}
	
	@Override
	public void setSEnhanceMode(int mode) {
		if(talkHandle == 0)
			return;
		NativeAudioTalker.setSEnhanceMode(mode, talkHandle);
	}

}
