// Stand-in for the device SDK's NET_MOBILE_PUSH_NOTIFY: alarm push subscription, protocol 1 (SetMobilePushNotify).
package com.company.NetSDK;

import java.io.Serializable;

public class NET_MOBILE_PUSH_NOTIFY implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szRegisterID = new byte[256];     // phone's push token
    public int emServerType;
    public int nPeriodOfValidity;                   // s
    public byte[] szAuthServerAddr = new byte[64];
    public int nAuthServerPort;
    public byte[] szPushServerAddr = new byte[64];
    public int nPushServerPort;
    public NET_PUSH_SERVER_INFO stuPushServerMain = new NET_PUSH_SERVER_INFO();
    public byte[] szDevName = new byte[64];
    public byte[] szDevID = new byte[64];
    public byte[] szUser = new byte[64];
    public NET_PUSH_SUBSCRIBE_INFO[] pstuSubscribes;

    public NET_MOBILE_PUSH_NOTIFY(int nSubScribeMax)
    {
        pstuSubscribes = new NET_PUSH_SUBSCRIBE_INFO[nSubScribeMax];
        for (int i = 0; i < nSubScribeMax; i++) {
            pstuSubscribes[i] = new NET_PUSH_SUBSCRIBE_INFO();
        }
    }
}
