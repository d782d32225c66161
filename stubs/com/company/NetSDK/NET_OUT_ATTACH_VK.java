// Stand-in for the device SDK's NET_OUT_ATTACH_VK: output of AttachVK (nothing in it is read).
package com.company.NetSDK;

public class NET_OUT_ATTACH_VK {
}
