// Stand-in for the device SDK's MEDIAFILE_FACE_DETECTION_INFO: one face picture found (FindNextFileEx type 6).
package com.company.NetSDK;

import java.io.Serializable;

public class MEDIAFILE_FACE_DETECTION_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ch;
    public byte[] szFilePath = new byte[260];       // file path on the device, 0-terminated
    public int size;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int bDriveNo;
    public int nCluster;
    public int nPicIndex;
}
