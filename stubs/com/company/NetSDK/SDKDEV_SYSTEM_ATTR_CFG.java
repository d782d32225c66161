// Stand-in for the device SDK's SDKDEV_SYSTEM_ATTR_CFG: GetDevConfig type 1, the device's system attributes.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_SYSTEM_ATTR_CFG implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte byVideoCaptureNum;                  // video channels (unsigned)
    public byte byDevType;                          // device type number
    public byte byVideoStandard;                    // 0 PAL, 1 NTSC
}
