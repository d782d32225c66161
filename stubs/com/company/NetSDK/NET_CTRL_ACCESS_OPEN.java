// Stand-in for the device SDK's NET_CTRL_ACCESS_OPEN: ControlDevice type 254, opens a door.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_ACCESS_OPEN implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nChannelID;                          // door
    public String szTargetID;                       // forwarded target, null for the device itself
}
