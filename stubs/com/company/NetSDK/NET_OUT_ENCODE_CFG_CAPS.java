// Stand-in for the device SDK's NET_OUT_ENCODE_CFG_CAPS: output of GetDevCaps type 2.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_ENCODE_CFG_CAPS implements Serializable {
    private static final long serialVersionUID = 1L;
    public NET_STREAM_CFG_CAPS[] stuMainFormatCaps = new NET_STREAM_CFG_CAPS[1];
    public NET_STREAM_CFG_CAPS[] stuExtraFormatCaps = new NET_STREAM_CFG_CAPS[1];

    public NET_OUT_ENCODE_CFG_CAPS()
    {
        for (int i = 0; i < stuMainFormatCaps.length; i++) {
            stuMainFormatCaps[i] = new NET_STREAM_CFG_CAPS();
        }
        for (int i = 0; i < stuExtraFormatCaps.length; i++) {
            stuExtraFormatCaps[i] = new NET_STREAM_CFG_CAPS();
        }
    }
}
