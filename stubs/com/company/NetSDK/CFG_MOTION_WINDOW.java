// Stand-in for the device SDK's CFG_MOTION_WINDOW: one motion detection window (grid and sensitivity).
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_MOTION_WINDOW implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nSenseLevel;                         // 1..6
    public int nMotionRow;                          // grid rows used, <= 32
    public int nMotionCol;                          // grid columns used, <= 32
    public byte[][] byRegion = new byte[32][32];    // 1 = cell detected
}
