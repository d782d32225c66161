// Stand-in for the device SDK's CFG_ENCODE_INFO: a channel's encode config ("Encode").
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ENCODE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public CFG_VIDEOENC_OPT[] stuMainStream = new CFG_VIDEOENC_OPT[1];    // main stream
    public CFG_VIDEOENC_OPT[] stuExtraStream = new CFG_VIDEOENC_OPT[1];   // extra (sub) stream

    public CFG_ENCODE_INFO()
    {
        for (int i = 0; i < stuMainStream.length; i++) {
            stuMainStream[i] = new CFG_VIDEOENC_OPT();
        }
        for (int i = 0; i < stuExtraStream.length; i++) {
            stuExtraStream[i] = new CFG_VIDEOENC_OPT();
        }
    }
}
