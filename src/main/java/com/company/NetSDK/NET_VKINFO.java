/*
 * Holds two fixed 128-byte buffers, szVKID and szVK. The empty constructor leaves both zeroed.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_VKINFO implements Serializable {
    private static final long serialVersionUID = 1L;
	public byte[]  szVKID = new byte[128]; 
	public byte[]  szVK = new byte[128]; 
	
	public NET_VKINFO(){
		
	}
	
}
