// Stand-in for the device SDK's NET_IN_INIT_DEVICE_ACCOUNT: input of InitDevAccount, sets a new device's password.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_INIT_DEVICE_ACCOUNT implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szMac = new byte[40];             // device MAC as found by the search
    public byte[] szUserName = new byte[128];
    public byte[] szPwd = new byte[128];
    public byte[] szCellPhone = new byte[64];       // reset contact
    public byte[] szMail = new byte[128];           // reset contact
    public byte byInitStatus;                       // as found by the search
    public byte byPwdResetWay;                      // as found by the search
}
