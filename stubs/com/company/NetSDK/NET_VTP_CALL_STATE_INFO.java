// Stand-in for the device SDK's NET_VTP_CALL_STATE_INFO: a door-station call's new state.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_VTP_CALL_STATE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int emCallState;                         // 1 and 7: the other side hung up
}
