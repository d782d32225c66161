// Stand-in for the device SDK's OPR_RIGHT_NEW: one right a device user can hold.
package com.company.NetSDK;

import java.io.Serializable;

public class OPR_RIGHT_NEW implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwID;
    public char[] name = new char[32];              // right name, 0-padded
}
