// Stand-in for the device SDK's AV_CFG_VideoColor: picture colour settings, each 0..100.
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_VideoColor implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nBrightness;
    public int nContrast;
    public int nSaturation;
    public int nHue;
}
