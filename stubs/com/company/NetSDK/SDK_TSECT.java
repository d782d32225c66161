// Stand-in for the device SDK's SDK_TSECT: a time section (only held by the in-tree NET_CFG_* schedules).
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_TSECT implements Serializable {
    private static final long serialVersionUID = 1L;
}
