// Stand-in for the device SDK's CFG_SIZEFILTER_INFO: object size filter (only held by the in-tree CFG_CROSSREGION_INFO).
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SIZEFILTER_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
}
