// Stand-in for the device SDK's NET_MOBILE_PUSH_NOTIFY_CFG: alarm push subscription, protocol 2 (SetMobilePushNotifyCfg).
package com.company.NetSDK;

import java.io.Serializable;

public class NET_MOBILE_PUSH_NOTIFY_CFG implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szRegisterID = new byte[256];     // phone's push token
    public byte[] szAppID = new byte[256];
    public int emServerType;
    public int emPushGatewayType;
    public int nPeriodOfValidity;                   // s
    public byte[] szAuthServerAddr = new byte[64];
    public int nAuthServerPort;
    public byte[] szPushServerAddr = new byte[64];
    public int nPushServerPort;
    public byte[] szDevName = new byte[64];
    public byte[] szDevID = new byte[64];
    public NET_PUSH_SUBSCRIBE_INFO[] pstuSubscribes;

    public NET_MOBILE_PUSH_NOTIFY_CFG(int nSubScribeMax)
    {
        pstuSubscribes = new NET_PUSH_SUBSCRIBE_INFO[nSubScribeMax];
        for (int i = 0; i < nSubScribeMax; i++) {
            pstuSubscribes[i] = new NET_PUSH_SUBSCRIBE_INFO();
        }
    }
}
