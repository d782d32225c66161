/*
 * Checks that the logged-in user holds the replay right for the channel and, if so, queries the
 * channel's picture records in the time range through PictureServer. doTask returns 0 on success,
 * 1 when the count is 0, 2 for a count of -1 or one specific rights error code, and 7 when the
 * rights query fails. onPostExecute passes this code and the count to the listener.
 */
package com.mm.buss.picture;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryRights;

import java.util.List;
import java.util.Locale;

public class QueryPicturesTask extends BaseTask {
    
    private int channelNum;
    
    private NET_TIME startTime;
    
    private NET_TIME endTime;
    
    private Integer fileCount;
    
    private List<NET_RECORDFILE_INFO> recordFiles;
    
    private PictureServer.DownLoadListener listener;
    
    public QueryPicturesTask(Device device, int channelNum, NET_TIME startime, NET_TIME endTime, 
            Integer fileCount, List<NET_RECORDFILE_INFO> recordFiles, PictureServer.DownLoadListener listener) {
        this.mLoginDevice = device;
        this.channelNum = channelNum;
        this.startTime = startime;
        this.endTime = endTime;
        this.fileCount = fileCount;
        this.recordFiles = recordFiles;
        this.listener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... str) {
        int nRet = 0;
        boolean boResult = false;
        
        IN_QueryRights nParam = new IN_QueryRights();
        nParam.nUserName = mLoginDevice.getUserName();
        // The channel number is zero-based and the right name one-based with two digits, so
        // channel 0 checks Replay_01.
        nParam.right = "Replay_" + String.format(Locale.US, "%02d", channelNum + 1);
        OUT_QueryRights lParam = new OUT_QueryRights();
        boResult = CommonConfigServer.instance().queryRights(loginHandle.handle, nParam, lParam);
        // This error code is checked before boResult and gives 2, the same code as a count of -1.
        if(lParam.nErrorCode == -7777){
            nRet = 2;
        }else if (!boResult) {
            nRet = 7;
        }else{
            // recordFiles and fileCount are the caller's own references, passed on unchanged.
            PictureServer.instance().queryPictures(loginHandle.handle, channelNum, 
                    startTime, endTime, fileCount, recordFiles);
            // fileCount is compared after unboxing: 0 gives 1, -1 gives 2, and any other count
            // leaves 0.
            if (fileCount == 0) {
                nRet = 1;
            } else if (fileCount == -1){
                nRet = 2;
            } 
        }
        return nRet;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // With no listener the result is dropped.
        if (listener != null) {
            listener.onQueryResult(result, fileCount);
        }
    }

}
