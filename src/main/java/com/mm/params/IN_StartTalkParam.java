package com.mm.params;

import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.db.Device;

import java.util.Arrays;

/**
 * Input of a talk start: the window, the device, whether the talk goes to a channel, and for a
 * door station the forwarded target, the call id and the call state callback.
 */
public class IN_StartTalkParam {
	public int mIndex;
	public Device mLoginDevice;
	public boolean mTalkWithChannel;
	public String mTargetID;
	public boolean mIsVTO;
	public byte[] mCallID;
	public CB_fVTPCallStateCallBack mCallStateCallBack;

	@Override
	public String toString() {
		return "IN_StartTalkParam [mIndex=" + mIndex + ", mLoginDevice="
				+ (mLoginDevice == null ? null : mLoginDevice.getDeviceName()) + ", mTalkWithChannel="
				+ mTalkWithChannel + ", mTargetID=" + mTargetID + ", mIsVTO=" + mIsVTO + ", mCallID="
				+ Arrays.toString(mCallID) + "]";
	}
}
