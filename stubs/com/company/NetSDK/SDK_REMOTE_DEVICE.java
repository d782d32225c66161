// Stand-in for the device SDK's SDK_REMOTE_DEVICE: a remote (IP) device behind a recorder channel.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_REMOTE_DEVICE implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szDevType = new byte[32];         // model name, 0-terminated
}
