// Stand-in for the device SDK's NET_RECORDFILE_INFO: one record (or picture) file found on a device.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_RECORDFILE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ch;                                  // channel, 0-based
    public char[] filename = new char[260];         // file path on the device, 0-terminated
    public int size;                                // KB
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int driveno;                             // disk number
    public int startcluster;
    public int nRecordFileType;                     // 0 normal, 1 alarm, 2 motion, 3 card, 4 picture
    public byte bImportantRecID;                    // with bHint: picture index
    public byte bHint;
}
