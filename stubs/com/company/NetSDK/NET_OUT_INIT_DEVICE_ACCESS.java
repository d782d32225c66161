// Stand-in for the device SDK's NET_OUT_INIT_DEVICE_ACCESS: output of InitDevAccess (nothing in it is read).
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_INIT_DEVICE_ACCESS implements Serializable {
    private static final long serialVersionUID = 1L;
}
