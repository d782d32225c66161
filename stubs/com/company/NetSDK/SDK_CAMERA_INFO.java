// Stand-in for the device SDK's SDK_CAMERA_INFO: one camera of a recorder (MatrixGetCameras).
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_CAMERA_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nUniqueChannel;                      // channel number on the recorder
    public SDK_REMOTE_DEVICE stuRemoteDevice = new SDK_REMOTE_DEVICE();
}
