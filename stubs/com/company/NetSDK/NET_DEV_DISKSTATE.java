// Stand-in for the device SDK's NET_DEV_DISKSTATE: state of one disk.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEV_DISKSTATE implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwVolume;                            // MB
    public int dwFreeSpace;                         // MB
    public int dwStatus;                            // low 4 bits: 0 sleeping, 1 active, 2 faulty ...
}
