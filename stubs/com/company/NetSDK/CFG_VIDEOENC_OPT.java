// Stand-in for the device SDK's CFG_VIDEOENC_OPT: encode options of one stream.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_VIDEOENC_OPT implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean bVideoEnable;
    public CFG_VIDEO_FORMAT stuVideoFormat = new CFG_VIDEO_FORMAT();
    public boolean bAudioEnable;
}
