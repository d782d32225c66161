// Stand-in for the device SDK's NET_IN_ATTACH_VK: input of AttachVK, watch a channel's video key.
package com.company.NetSDK;

public class NET_IN_ATTACH_VK {
    public int nChannelID;
    public CB_fAttachVK cbAttachVK;
}
