// Stand-in for the device SDK's CB_fAttachVK: hands over a channel's video key when the device changes it.
package com.company.NetSDK;

public interface CB_fAttachVK {
    void invoke(long lLoginID, long lAttachHandle, int nChannelID, NET_VKINFO pstVKInfo);
}
