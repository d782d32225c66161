/*
 * Lists the event log type codes 0 to 10, which NET_EVENT_LOG_INFO.emEventType refers to. The
 * fields are neither static nor final, so they can only be read through an instance and can be
 * reassigned.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 日志类型
 */
public class EM_EVENT_LOG_TYPE implements Serializable {
    private static final long serialVersionUID = 1L;
	public int EM_EVENT_LOG_TYPE_UNKNOWN = 0 ; 							// 未知
	public int EM_EVENT_LOG_TYPE_MOTIONDETECT = 1; 						// 动检
	public int EM_EVENT_LOG_TYPE_INPUTALARM = 2; 						// 报警输入
	public int EM_EVENT_LOG_TYPE_VIDEOLOSS = 3; 							// 视频丢失
	public int EM_EVENT_LOG_TYPE_NODISK = 4; 								// 无硬盘
	public int EM_EVENT_LOG_TYPE_DISKERROR = 5; 							// 磁盘出错
	public int EM_EVENT_LOG_TYPE_DISKFULL = 6; 							// 磁盘已满
	public int EM_EVENT_LOG_TYPE_NETABORT = 7; 							// 网络断开
	public int EM_EVENT_LOG_TYPE_IPCONFLICT = 8; 							// IP冲突
	public int EM_EVENT_LOG_TYPE_TEMPERATUREALARM = 9; 					// 温度报警
	public int EM_EVENT_LOG_TYPE_POWERFAULT = 10; 							// 供电电压异常
}
