// Stand-in for the device SDK's SDK_MULTIPLAY_EN: QuerySystemInfo type 257, multi-picture preview support.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_MULTIPLAY_EN implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nEnable;                             // > 0 supported
}
