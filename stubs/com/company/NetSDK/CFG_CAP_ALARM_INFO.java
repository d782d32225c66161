// Stand-in for the device SDK's CFG_CAP_ALARM_INFO: alarm capabilities ("alarm.getAlarmCaps").
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_CAP_ALARM_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean bFlashLight;                     // alarm can switch the supplementary light
}
