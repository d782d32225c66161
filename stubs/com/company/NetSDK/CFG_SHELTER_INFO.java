// Stand-in for the device SDK's CFG_SHELTER_INFO: blind (tamper) detection config ("BlindDetect").
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SHELTER_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean bEnable;
    public int nSenseLevel;                         // 1..6
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = new CFG_TIME_SECTION[7][6];   // [day][section]

    public CFG_SHELTER_INFO()
    {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                stuTimeSection[i][j] = new CFG_TIME_SECTION();
            }
        }
    }
}
