// Stand-in for the device SDK's NET_PUSH_SUBSCRIBE_INFO: one subscribed event and its channels.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PUSH_SUBSCRIBE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nCode;                               // event code
    public int nChnNum;                             // channels used in nIndexs
    public int[] nIndexs = new int[256];            // channel numbers
    public byte[] szNumber = new byte[64];          // numbers of the calls not answered
}
