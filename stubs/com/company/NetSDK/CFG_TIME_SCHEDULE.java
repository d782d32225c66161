// Stand-in for the device SDK's CFG_TIME_SCHEDULE: the weekly schedule inside an event handler (7 days x 6 sections).
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_TIME_SCHEDULE implements Serializable {
    private static final long serialVersionUID = 1L;
    public CFG_TIME_SECTION[][] stuTimeSection = new CFG_TIME_SECTION[7][6];   // [day][section]

    public CFG_TIME_SCHEDULE()
    {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                stuTimeSection[i][j] = new CFG_TIME_SECTION();
            }
        }
    }
}
