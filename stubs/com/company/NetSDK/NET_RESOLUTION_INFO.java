// Stand-in for the device SDK's NET_RESOLUTION_INFO: a resolution.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_RESOLUTION_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int snWidth;
    public int snHight;
}
