/*
 * Output wrapper whose constructor creates its single NET_VKINFO, so stuVKInfo starts non-null.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_VKINFO implements Serializable {
    private static final long serialVersionUID = 1L;
	public NET_VKINFO stuVKInfo ;// VK信息
    public NET_OUT_GET_VKINFO()
    {
    	this.stuVKInfo = new NET_VKINFO();
    }
}
