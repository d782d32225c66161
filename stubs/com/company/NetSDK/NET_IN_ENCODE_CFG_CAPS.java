// Stand-in for the device SDK's NET_IN_ENCODE_CFG_CAPS: input of GetDevCaps type 2, encode capabilities for a given encode config.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_ENCODE_CFG_CAPS implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nChannelId;
    public int nStreamType;                         // 0 main
    public byte[] pchEncodeJson;                    // the "Encode" config as packed by PacketData
}
