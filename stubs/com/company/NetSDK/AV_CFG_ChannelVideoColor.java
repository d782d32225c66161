// Stand-in for the device SDK's AV_CFG_ChannelVideoColor: a channel's colour settings ("VideoColor").
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_ChannelVideoColor implements Serializable {
    private static final long serialVersionUID = 1L;
    public AV_CFG_VideoColor[] stuColor = new AV_CFG_VideoColor[1];

    public AV_CFG_ChannelVideoColor()
    {
        for (int i = 0; i < stuColor.length; i++) {
            stuColor[i] = new AV_CFG_VideoColor();
        }
    }
}
