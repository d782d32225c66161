// Stand-in for the device SDK's SDK_IN_MATRIX_GET_CAMERAS: input of MatrixGetCameras (defaults only).
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_IN_MATRIX_GET_CAMERAS implements Serializable {
    private static final long serialVersionUID = 1L;
}
