/*
 * Output for the confirm call; it has no fields beyond the serial version ID.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_EVENT_LOG_CONFIRM implements Serializable {
    private static final long serialVersionUID = 1L;
}
