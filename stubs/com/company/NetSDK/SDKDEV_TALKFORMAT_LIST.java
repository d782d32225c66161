// Stand-in for the device SDK's SDKDEV_TALKFORMAT_LIST: QueryDevState type 9, the audio formats the device talks in.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_TALKFORMAT_LIST implements Serializable {
    private static final long serialVersionUID = 1L;
    public int nSupportNum;                         // entries used in type
    public SDKDEV_TALKDECODE_INFO[] type = new SDKDEV_TALKDECODE_INFO[64];

    public SDKDEV_TALKFORMAT_LIST()
    {
        for (int i = 0; i < type.length; i++) {
            type[i] = new SDKDEV_TALKDECODE_INFO();
        }
    }
}
