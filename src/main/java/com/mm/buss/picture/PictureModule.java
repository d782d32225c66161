package com.mm.buss.picture;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.db.Device;

import java.util.List;

public class PictureModule {
    private static PictureModule mModule;

    public static synchronized PictureModule instance() {
        if (mModule == null) {
            mModule = new PictureModule();
        }
        return mModule;
    }

    /**
     * Queries the channel's picture records between startTime and endTime into recordFiles in
     * the background; fileCount receives the number found. The listener gets onQueryResult.
     */
    public void queryPictures(Device device, int channelNum, NET_TIME startTime, NET_TIME endTime,
            Integer fileCount, List<NET_RECORDFILE_INFO> recordFiles,
            PictureServer.DownLoadListener listener) {
        new QueryPicturesTask(device, channelNum, startTime, endTime, fileCount, recordFiles,
                listener).execute();
    }

    /**
     * Downloads recordFiles from index fromIndex on into dirPath in the background, one after
     * the other. Returns the running task so the caller can cancel it.
     */
    public DownLoadPicturesTask downLoadPictures(Device device, int fromIndex, String dirPath,
            List<NET_RECORDFILE_INFO> recordFiles, PictureServer.DownLoadListener listener) {
        DownLoadPicturesTask task = new DownLoadPicturesTask(device, fromIndex, dirPath,
                recordFiles, listener);
        task.execute();
        return task;
    }
}
