// Stand-in for the device SDK's NET_IN_INIT_DEVICE_ACCESS: input of InitDevAccess, a new device's network access settings.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_INIT_DEVICE_ACCESS implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szMac = new byte[40];
    public byte[] szUserName = new byte[128];
    public byte[] szPwd = new byte[128];
    public byte byNetAccess;                        // 1 off, 2 on
    public byte byUpgradeCheck;                     // 1 off, 2 on
}
