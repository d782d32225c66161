// Stand-in for the device SDK's NET_IN_GET_MEDIA_ENCRYPT_CAPS: input of GetMediaEncryptCaps, a range of channels.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_GET_MEDIA_ENCRYPT_CAPS implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nChannelOffset;                      // first channel
    public int nChannelCount;
}
