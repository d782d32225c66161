// Stand-in for the device SDK's NET_CHN_COUNT_INFO: channel counts of one kind.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CHN_COUNT_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nMaxTotal;                           // local and remote channels
}
