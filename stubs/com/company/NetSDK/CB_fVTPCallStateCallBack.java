// Stand-in for the device SDK's CB_fVTPCallStateCallBack: tells a door-station call's state changes (hang-up ...).
package com.company.NetSDK;

public interface CB_fVTPCallStateCallBack {
    void invoke(long lLoginID, NET_VTP_CALL_STATE_INFO pstCallState);
}
