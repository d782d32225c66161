// Stand-in for the device SDK's USER_MANAGE_INFO_NEW: QueryUserInfoNew, the device's users and rights.
package com.company.NetSDK;

import java.io.Serializable;

public class USER_MANAGE_INFO_NEW implements Serializable {
    private static final long serialVersionUID = 1L;
    // The SDK hands back arrays as long as what the device holds.
    public USER_INFO_NEW[] userList = new USER_INFO_NEW[0];
    public OPR_RIGHT_NEW[] rightList = new OPR_RIGHT_NEW[0];
}
