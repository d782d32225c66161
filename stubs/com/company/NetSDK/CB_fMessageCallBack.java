// Stand-in for the device SDK's CB_fMessageCallBack: receives what a logged-in device raises by itself (alarms, door-station hang-ups).
package com.company.NetSDK;

public interface CB_fMessageCallBack {
    // lCommand: message id; lLoginID: login handle; pStuEvent: message body (may be null)
    boolean invoke(int lCommand, long lLoginID, Object pStuEvent, String pchDVRIP, int nDVRPort);
}
