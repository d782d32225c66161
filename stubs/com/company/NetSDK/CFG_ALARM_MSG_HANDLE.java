// Stand-in for the device SDK's CFG_ALARM_MSG_HANDLE: what an alarm event sets off (record, alarm out, snapshot, light).
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ALARM_MSG_HANDLE implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nEventLatch;                         // de-jitter time, s
    public boolean bFlashEnable;
    public boolean abFlashEn;
    public int nFlashLatch;
    public boolean bRecordEnable;
    public boolean abRecordMask;
    public int[] dwRecordMask = new int[8];         // channel bit mask, 32 channels an int
    public int nRecordLatch;
    public boolean bAlarmOutEn;
    public boolean abAlarmOutMask;
    public int[] dwAlarmOutMask = new int[8];       // alarm out bit mask
    public int nAlarmOutLatch;
    public boolean bSnapshotEn;
    public boolean abSnapshot;
    public int[] dwSnapshot = new int[8];           // snapshot channel bit mask
    public CFG_TIME_SCHEDULE stuTimeSection = new CFG_TIME_SCHEDULE();   // handler schedule
}
