// Stand-in for the device SDK's CFG_CAP_ACCESSCONTROL: access control capabilities ("accessControlManager.getCaps").
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_CAP_ACCESSCONTROL implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nAccessControlGroups;                // number of doors
}
