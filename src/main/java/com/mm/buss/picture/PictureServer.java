package com.mm.buss.picture;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.logic.Event;

import java.io.File;
import java.util.List;

/**
 * Picture records on the device: query and one-file download.
 */
public class PictureServer {
    private static final String TAG = "PictureServer";

    // At most this many pictures are listed by one query.
    private static final int MAX_PICTURES_SIZE = 1000;

    // Record file type asked of QueryRecordFile for snapshot pictures.
    private static final int QUERY_TYPE_PICTURE = 9;

    private static PictureServer mInstance;

    public static synchronized PictureServer instance() {
        if (mInstance == null) {
            mInstance = new PictureServer();
        }
        return mInstance;
    }

    public interface DownLoadListener {
        /** result 0 success, 1 none found, 2 query failed, 7 no right; fileCount as queried. */
        void onQueryResult(int result, Integer fileCount);

        /** One picture of the list, in list order; imagePath is where it was written. */
        void onDownLoadOneFinsh(boolean isSuccess, String imagePath, int index);

        /** The download task has ended: 0, or an error code. */
        void onDownLoadAllFinsh(int result);
    }

    /**
     * Appends the found pictures to recordFiles. The SDK writes the number found into fileCount;
     * it keeps its value when the query fails.
     */
    public boolean queryPictures(long loginHandle, int channelNum, NET_TIME startTime,
            NET_TIME endTime, Integer fileCount, List<NET_RECORDFILE_INFO> recordFiles) {
        NET_RECORDFILE_INFO[] fileInfos = new NET_RECORDFILE_INFO[MAX_PICTURES_SIZE];
        for (int i = 0; i < fileInfos.length; i++) {
            fileInfos[i] = new NET_RECORDFILE_INFO();
        }
        boolean ret = INetSDK.QueryRecordFile(loginHandle, channelNum, QUERY_TYPE_PICTURE,
                startTime, endTime, "", fileInfos, fileCount, 5000, false);
        if (!ret) {
            LogHelper.d(TAG, "query pictures failed " + INetSDK.GetLastError(), null);
            return false;
        }
        for (int i = 0; i < fileCount.intValue() && i < fileInfos.length; i++) {
            recordFiles.add(fileInfos[i]);
        }
        return true;
    }

    /**
     * Downloads one picture to filePath and waits (up to 10 s) until the SDK reports the end.
     * A partly written file is deleted on failure.
     */
    public boolean downLoadPicture(long loginHandle, NET_RECORDFILE_INFO fileInfo,
            String filePath) {
        final Event event = new Event(false);
        CB_fDownLoadPosCallBack callBack = new CB_fDownLoadPosCallBack() {
            @Override
            public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize) {
                // -1 marks the end of the download.
                if (dwDownLoadSize == -1) {
                    synchronized (event) {
                        event.setEvent();
                        event.notify();
                    }
                }
            }
        };
        long downHandle = INetSDK.DownloadByRecordFile(loginHandle, fileInfo, filePath,
                callBack);
        if (downHandle == 0) {
            LogHelper.d(TAG, "download picture failed " + INetSDK.GetLastError(), null);
            deleteFile(filePath);
            return false;
        }
        synchronized (event) {
            if (!event.bSet) {
                try {
                    event.wait(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        INetSDK.StopDownload(downHandle);
        if (!event.bSet) {
            deleteFile(filePath);
            return false;
        }
        return true;
    }

    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
