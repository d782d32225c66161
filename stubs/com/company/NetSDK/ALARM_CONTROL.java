// Stand-in for the device SDK's ALARM_CONTROL: state of one alarm input/output (QueryIOControlState, IOControl).
package com.company.NetSDK;

import java.io.Serializable;

public class ALARM_CONTROL implements Serializable {
    private static final long serialVersionUID = 1L;
    public short index;                             // port number
    public short state;                             // 1 on, 0 off
}
