// Stand-in for the device SDK's NET_CTRL_VTP_DISCONNECT: ControlDevice type 423, ends a door-station call.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_VTP_DISCONNECT implements Serializable {
    private static final long serialVersionUID = 1L;
    public int emCallType;
    public byte[] szCallID;                         // call id, UTF-8
    public String szTargetID;                       // forwarded target, may be null
}
