/*
 * Holds an arming schedule: an enable switch plus an 8 by 6 table of SDK_TSECT time sections. The
 * constructor fills the table with 48 new objects, so no slot is null.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 智能事件布防计划
 */
public class NET_CFG_ARMSCHEDULE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean bEnable;                                  /// 是否开启布防计划
    public SDK_TSECT[][] stuTimeSection = new SDK_TSECT[8][6];      ///<  布防时间段

    public NET_CFG_ARMSCHEDULE_INFO()
    {
        for (int i = 0; i < 8; i++){
            for(int j=0;j<6;j++) {
                stuTimeSection[i][j] = new SDK_TSECT();
            }
        }
    }
}
