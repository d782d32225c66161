// Stand-in for the device SDK's NET_PARAM: connection timing of the SDK (SetNetworkParam), ms.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PARAM implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nWaittime;
    public int nConnectTime;
    public int nSubConnectSpaceTime;
    public int nGetConnInfoTime;
}
