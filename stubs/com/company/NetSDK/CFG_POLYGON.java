// Stand-in for the device SDK's CFG_POLYGON: a vertex of a detection region (only held by the in-tree CFG_CROSSREGION_INFO).
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_POLYGON implements Serializable {
    private static final long serialVersionUID = 1L;
}
