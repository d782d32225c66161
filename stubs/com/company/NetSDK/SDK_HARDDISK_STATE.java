// Stand-in for the device SDK's SDK_HARDDISK_STATE: QueryDevState type 4, the device's disks.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_HARDDISK_STATE implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwDiskNum;                           // entries used in stDisks
    public NET_DEV_DISKSTATE[] stDisks = new NET_DEV_DISKSTATE[32];

    public SDK_HARDDISK_STATE()
    {
        for (int i = 0; i < stDisks.length; i++) {
            stDisks[i] = new NET_DEV_DISKSTATE();
        }
    }
}
