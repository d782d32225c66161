/*
 * Input for getting event logs, carrying only a 64-byte UUID buffer.
 */
package com.company.NetSDK;

import java.io.Serializable;

/**
 * 获取事件日志接口
 */
public class NET_IN_GET_EVENT_LOG implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[]             szUUID = new byte[64];        // UUID
}
