// Stand-in for the device SDK's CFG_NET_MONITOR_ABORT_INFO: network camera disconnect alarm config ("NetMonitorAbort").
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_NET_MONITOR_ABORT_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean bEnable;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
}
