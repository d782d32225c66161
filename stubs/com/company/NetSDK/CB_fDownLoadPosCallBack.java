// Stand-in for the device SDK's CB_fDownLoadPosCallBack: download progress; dwDownLoadSize -1 means finished.
package com.company.NetSDK;

public interface CB_fDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
}
