// Stand-in for the device SDK's NET_IN_GET_VKINFO: input of GetVK.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_GET_VKINFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nChannelID;
}
