package com.mm.params;

import java.util.Arrays;

/**
 * Input of a talk stop: for a door station, whether to hang up the call, its id and target.
 */
public class IN_StopTalkParam {
	public String mTargetID;
	public boolean mIsDisConnect;
	public byte[] mCallId;
	public boolean mIsVTO;

	@Override
	public String toString() {
		return "IN_StopTalkParam [mTargetID=" + mTargetID + ", mIsDisConnect=" + mIsDisConnect + ", mCallId="
				+ Arrays.toString(mCallId) + ", mIsVTO=" + mIsVTO + "]";
	}
}
