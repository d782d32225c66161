/*
 * Holds the coaxial light switch together with its 8 by 6 SDK_TSECT timetable.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 同轴照明灯
 */
public class NET_CFG_COAXIAL_LIGHT_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean                bEnable;                                 // 是否开启白光灯
    public SDK_TSECT[][]          stuTimeSection = new SDK_TSECT[8][6];    // 时间表

    /**
     * Fills all 8 rows of 6 sections, 48 SDK_TSECT objects in all, so any slot can be written
     * without a null check.
     */
    public NET_CFG_COAXIAL_LIGHT_INFO()
    {
        for (int i = 0; i < 8; i++) {
            for(int j = 0; j < 6; j++) {
                stuTimeSection[i][j] = new SDK_TSECT();
            }
        }
    }
}
