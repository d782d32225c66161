package com.mm.buss.picture;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.FileUtils;

import java.util.List;

/**
 * Downloads the pictures of a list one by one, from a given index to the end, into a folder.
 * Each finished picture is reported in list order on the UI thread; cancel stops the loop.
 */
public class DownLoadPicturesTask extends BaseTask {

    private int mFromIndex;

    private String mDirPath;

    private List<NET_RECORDFILE_INFO> mRecordFiles;

    private PictureServer.DownLoadListener mListener;

    public DownLoadPicturesTask(Device device, int fromIndex, String dirPath,
            List<NET_RECORDFILE_INFO> recordFiles, PictureServer.DownLoadListener listener) {
        mLoginDevice = device;
        mFromIndex = fromIndex;
        mDirPath = dirPath;
        mRecordFiles = recordFiles;
        mListener = listener;
    }

    /**
     * Returns 0 when at least one picture was downloaded, 2 when all failed.
     */
    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        int failed = 0;
        int total = mRecordFiles.size() - mFromIndex;
        for (int i = mFromIndex; i < mRecordFiles.size() && !isCancelled(); i++) {
            String path = getPath(i);
            boolean ok = PictureServer.instance().downLoadPicture(loginHandle.handle,
                    mRecordFiles.get(i), path);
            if (!ok) {
                failed++;
            }
            publishProgress(i, ok ? 1 : 0);
        }
        return (total > 0 && failed == total) ? 2 : 0;
    }

    private String getPath(int index) {
        return mDirPath + FileUtils.getFileName(mRecordFiles.get(index));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mListener != null && !isCancelled()) {
            int index = values[0];
            mListener.onDownLoadOneFinsh(values[1] == 1, getPath(index), index);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onDownLoadAllFinsh(result);
        }
    }
}
