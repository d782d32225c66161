// Stand-in for the device SDK's CFG_VIDEO_FORMAT: video format of one encode stream.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_VIDEO_FORMAT implements Serializable {
    private static final long serialVersionUID = 1L;
    public int emCompression;                       // 0 MPEG4 ... 7 H.264, 8 H.265
    public boolean abProfile;
    public int emProfile;                           // H.264 profile 1..4
    public int nWidth;
    public int nHeight;
    public int emBitRateControl;                    // 0 CBR, 1 VBR
    public int nBitRate;                            // kbps
    public float nFrameRate;
    public int nIFrameInterval;
    public int emImageQuality;                      // 1..6
}
