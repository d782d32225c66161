/*
 * Input for confirming an event log query: the 64-byte UUID plus a query ID, a field that
 * NET_OUT_GET_EVENT_LOG also has.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_GET_EVENT_LOG_CONFIRM implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[]             szUUID = new byte[64];        // UUID
    public int                nQueryID;                     // 查询ID
}
