// Stand-in for the device SDK's CB_fSearchDevicesCB: called (off the UI thread) once for each device a search finds.
package com.company.NetSDK;

public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX pDevNetInfo);
}
