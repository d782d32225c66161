// Stand-in for the device SDK's NET_MOBILE_PUSH_NOTIFY_DEL: input of DelMobilePushNotify.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_MOBILE_PUSH_NOTIFY_DEL implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szRegisterID = new byte[256];
}
