// Stand-in for the device SDK's SDK_PRODUCTION_DEFNITION: QueryProductionDefinition, what the device model offers.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_PRODUCTION_DEFNITION implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nVideoInChannel;                     // local video inputs
    public int nMaxRemoteInputChannels;             // remote (IP) inputs
}
