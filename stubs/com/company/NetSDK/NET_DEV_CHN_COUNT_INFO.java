// Stand-in for the device SDK's NET_DEV_CHN_COUNT_INFO: QueryDevState type 82, the device's channel counts.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEV_CHN_COUNT_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public NET_CHN_COUNT_INFO stuVideoIn = new NET_CHN_COUNT_INFO();
}
