/*
 * Holds one door push event with its fields split out, the read flag as a boolean and the device
 * name looked up by id.
 */
package com.mm.android.direct.gdmsspad.door.eventmassage;

public class DoorMessageBean {
    public static final String EVENT_CALL = "call";
    public static final String EVENT_ALARM = "alarm";
    
    public String mMessageKey;
    public String mMessage;
    public String mEventType;
    public int mDeviceId;
    public String mCallID;
    public String mTarget;
    public String mDateTime;
    public boolean mIsRead;
    public String mDeviceName;
}
