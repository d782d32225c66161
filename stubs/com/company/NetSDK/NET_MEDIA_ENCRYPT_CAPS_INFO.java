// Stand-in for the device SDK's NET_MEDIA_ENCRYPT_CAPS_INFO: whether one channel's media is encrypted.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_MEDIA_ENCRYPT_CAPS_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean bSupport;
}
