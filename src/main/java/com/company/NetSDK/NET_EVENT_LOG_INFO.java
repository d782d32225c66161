/*
 * Describes one event log entry: fixed 20-byte start and end time buffers, a type code and a
 * channel. NET_OUT_GET_EVENT_LOG holds 20 of these.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 日志信息
 */
public class NET_EVENT_LOG_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[]             szStartTime = new byte[20];              // 起始时间
    public byte[]             szEndTime = new byte[20];                // 结束时间
    public int                emEventType;                             // 日志事件类型,参考 EM_EVENT_LOG_TYPE
    public int                nChannel;                                // 通道
}
