// Stand-in for the device SDK's CFG_EXALARMINPUT_INFO: extension-module alarm input config ("ExAlarm").
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_EXALARMINPUT_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public CFG_ALARMIN_INFO stuAlarmIn = new CFG_ALARMIN_INFO();
}
