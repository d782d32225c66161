// Stand-in for the device SDK's USER_INFO_NEW: one device user and the ids of the rights held.
package com.company.NetSDK;

import java.io.Serializable;

public class USER_INFO_NEW implements Serializable {
    private static final long serialVersionUID = 1L;
    public char[] name = new char[128];             // user name, 0-padded
    public int[] rights = new int[0];               // ids of OPR_RIGHT_NEW held
}
