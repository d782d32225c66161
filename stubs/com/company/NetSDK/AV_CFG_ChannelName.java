// Stand-in for the device SDK's AV_CFG_ChannelName: a channel's title ("ChannelTitle").
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_ChannelName implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szName = new byte[64];            // UTF-8, 0-terminated
}
