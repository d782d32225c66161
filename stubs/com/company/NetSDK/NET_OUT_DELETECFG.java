// Stand-in for the device SDK's NET_OUT_DELETECFG: output of the push subscription deletes (nothing in it is read).
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_DELETECFG implements Serializable {
    private static final long serialVersionUID = 1L;
}
