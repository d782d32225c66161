// Stand-in for the device SDK's SDKDEV_VERSION_INFO: QueryDevState type 15, the device's type and versions.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_VERSION_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szDevType = new byte[32];         // model name, 0-terminated
    public byte[] szSoftWareVersion = new byte[128];
    public byte byDevType;                          // device type number
}
