// Stand-in for the device SDK's DEV_PLAY_RESULT: body of message 12295, a refused or failed real-time play.
package com.company.NetSDK;

import java.io.Serializable;

public class DEV_PLAY_RESULT implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwResultCode;                        // 1 no permission
    public long lPlayHandle;
}
