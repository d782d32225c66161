// Stand-in for the device SDK's SDK_OUT_MATRIX_GET_CAMERAS: output of MatrixGetCameras, room for nMaxCameraCount cameras.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_OUT_MATRIX_GET_CAMERAS implements Serializable {
    private static final long serialVersionUID = 1L;
    public SDK_CAMERA_INFO[] pstuCameras;
    public int nMaxCameraCount;                     // room in pstuCameras
    public int nRetCameraCount;                     // cameras the device has (may exceed the room)

    public SDK_OUT_MATRIX_GET_CAMERAS(int nMaxCount)
    {
        nMaxCameraCount = nMaxCount;
        pstuCameras = new SDK_CAMERA_INFO[nMaxCount];
        for (int i = 0; i < nMaxCount; i++) {
            pstuCameras[i] = new SDK_CAMERA_INFO();
        }
    }
}
