/*
 * Output of an event log fetch: 20 log entry slots, a query ID, a returned count and a 64-byte
 * device name buffer.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_EVENT_LOG implements Serializable {
    private static final long serialVersionUID = 1L;
    public NET_EVENT_LOG_INFO[]     stuEventLogInfo = new NET_EVENT_LOG_INFO[20];    // 日志信息
    public int                      nQueryID;                                        // 查询ID
    /**
     * Only the first nRetNum of the 20 entries carry returned logs.
     */
    public int                      nRetNum;                                         // 返回的日志数
    public byte[]                   szDeviceName = new byte[64];                     // 设备名字
    public NET_OUT_GET_EVENT_LOG()
    {
        // Every slot gets an object up front, so entries can be filled by index.
        for (int i = 0; i < 20; i++) {
            stuEventLogInfo[i] = new NET_EVENT_LOG_INFO();
        }
    }
}
