// Stand-in for the device SDK's CFG_MOTION_INFO: motion detection config ("MotionDetect").
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_MOTION_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean bEnable;
    public int nSenseLevel;                         // 1..6, when abDetectRegion is false
    public int nMotionRow;                          // grid rows used, <= 32
    public int nMotionCol;                          // grid columns used, <= 32
    public byte[][] byRegion = new byte[32][32];    // 1 = cell detected
    public boolean abDetectRegion;                  // true: the windows of stuRegion are used instead
    public CFG_MOTION_WINDOW[] stuRegion = new CFG_MOTION_WINDOW[1];
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = new CFG_TIME_SECTION[7][6];   // [day][section]

    public CFG_MOTION_INFO()
    {
        for (int i = 0; i < stuRegion.length; i++) {
            stuRegion[i] = new CFG_MOTION_WINDOW();
        }
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                stuTimeSection[i][j] = new CFG_TIME_SECTION();
            }
        }
    }
}
