// Stand-in for the device SDK's NET_PUSH_SERVER_INFO: address of a push server.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PUSH_SERVER_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szAddress = new byte[64];
    public int nPort;
}
