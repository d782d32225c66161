// Stand-in for the device SDK's MEDIAFILE_FACE_DETECTION_PARAM: conditions of a face picture search (FindFileEx type 6).
package com.company.NetSDK;

import java.io.Serializable;

public class MEDIAFILE_FACE_DETECTION_PARAM implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int emPicType;                           // 1 scene picture, 2 face picture
    public boolean bDetailEnable;
}
