package com.mm.buss.c2dm;

/**
 * Fields of one parsed push message. mIsBelong is true only when the message is for a device in
 * the local list (mDeviceId is then its id).
 */
public class PushMsgHolder {
    public String mStrDevName;
    public String mStrUID;
    public String mStrChnNum;
    public String mStrAlarmType;
    public String mStrDateTime;
    public String mTarget;
    public String mCallID;
    public String mSenseMethod;
    public int mDeviceId;
    public boolean mIsBelong;
}
