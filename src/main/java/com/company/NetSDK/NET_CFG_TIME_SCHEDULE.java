/*
 * Holds a work schedule: a holiday switch and an 8 by 6 SDK_TSECT table whose 48 slots the
 * constructor fills with new objects.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 工作计划
 */
public class NET_CFG_TIME_SCHEDULE implements Serializable {
    private static final long serialVersionUID = 1L;
	public boolean                bEnableHoliday;                         // 是否开启节假日设置
	public SDK_TSECT[][]          stuTimeSection = new SDK_TSECT[8][6];   // 布防时间段
			
	public NET_CFG_TIME_SCHEDULE(){
		for (int i = 0; i < 8; i++) {
			for(int j=0; j<6;j++){
		        stuTimeSection[i][j] = new SDK_TSECT();
			}
		}

	}
}
