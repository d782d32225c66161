// Stand-in for the device SDK's DEVICE_NET_INFO_EX: a device found by a search on the local network.
package com.company.NetSDK;

import java.io.Serializable;

public class DEVICE_NET_INFO_EX implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szIP = new byte[64];
    public byte[] szSerialNo = new byte[48];
    public byte[] szMac = new byte[40];
    public byte byInitStatus;                       // low 2 bits: 1 not initialised, 2 initialised
    public byte byPwdResetWay;                      // bit 0 phone, bit 1 mail
}
