// Stand-in for the device SDK's NET_STREAM_CFG_CAPS: encode capabilities of one stream.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_STREAM_CFG_CAPS implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwEncodeModeMask;                    // bit n: compression n (7 H.264, 8 H.265)
    public int nResolutionTypeNum;
    public NET_RESOLUTION_INFO[] stuResolutionTypes = new NET_RESOLUTION_INFO[64];
    public boolean abIndivResolution;               // true: resolutions per compression below
    public int[] nIndivResolutionNums = new int[10];
    public NET_RESOLUTION_INFO[][] stuIndivResolutionTypes = new NET_RESOLUTION_INFO[10][32];   // [compression][i]
    public int nFPSMax;
    public int[] nResolutionFPSMax = new int[64];   // by resolution index, 0 = use nFPSMax
    public int nH264ProfileRankNum;
    public int[] bH264ProfileRank = new int[4];     // profiles 1..4
    public int nMinBitRateOptions;                  // kbps
    public int nMaxBitRateOptions;                  // kbps

    public NET_STREAM_CFG_CAPS()
    {
        for (int i = 0; i < stuResolutionTypes.length; i++) {
            stuResolutionTypes[i] = new NET_RESOLUTION_INFO();
        }
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 32; j++) {
                stuIndivResolutionTypes[i][j] = new NET_RESOLUTION_INFO();
            }
        }
    }
}
