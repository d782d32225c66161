// Stand-in for the device SDK's CFG_TIME_SECTION: one time section of a weekly schedule.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_TIME_SECTION implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwRecordMask;                    // section enable / record type mask
    public int nBeginHour;
    public int nBeginMin;
    public int nBeginSec;
    public int nEndHour;
    public int nEndMin;
    public int nEndSec;
}
