package com.mm.buss.picture;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.db.Device;

import java.util.ArrayList;

/**
 * What PlaybackPictureManager tells the picture playback screen. Calls may come from worker
 * threads (the show timer, the download task).
 */
public interface PlaybackPictureCallBack {

    /** Time range covered by the found pictures, for the progress bar. */
    void setProgressTime(ArrayList<Pair<NET_TIME, NET_TIME>> timeList);

    /** Showing starts for this device and channel. */
    void startShowPicture(Device device, int channelNum);

    /** Shows the local file of one downloaded picture. */
    void showPicture(String path);

    /** The picture at index (taken at time) is now shown. */
    void changeProgress(int index, NET_TIME time);

    /** The last picture has been shown. */
    void onFinish();

    void onplayStateChange(boolean isPlay);

    void onDisConnect(String ip, int port, int deviceId);

    /** 1 no record, 2 query/download failed, 7 no right, else an SDK error code. */
    void notifyError(int errorCode);
}
