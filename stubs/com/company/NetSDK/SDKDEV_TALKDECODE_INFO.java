// Stand-in for the device SDK's SDKDEV_TALKDECODE_INFO: one audio format the device talks in.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_TALKDECODE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int encodeType;                          // 0 PCM, 1 G711a, 2 AMR, 3 G711u ...
    public int nAudioBit;                           // 8, 16
    public int dwSampleRate;                        // 8000, 16000 ...
}
