// Stand-in for the device SDK's NET_OUT_GET_MEDIA_ENCRYPT_CAPS: output of GetMediaEncryptCaps, one entry a channel.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_MEDIA_ENCRYPT_CAPS implements Serializable {
    private static final long serialVersionUID = 1L;
    public NET_MEDIA_ENCRYPT_CAPS_INFO[] pstuCapsInfo;

    public NET_OUT_GET_MEDIA_ENCRYPT_CAPS(int nMaxCount)
    {
        pstuCapsInfo = new NET_MEDIA_ENCRYPT_CAPS_INFO[nMaxCount];
        for (int i = 0; i < nMaxCount; i++) {
            pstuCapsInfo[i] = new NET_MEDIA_ENCRYPT_CAPS_INFO();
        }
    }
}
