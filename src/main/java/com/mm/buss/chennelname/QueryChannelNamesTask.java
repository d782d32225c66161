/*
 * Background query of channel names for one device. doTask fills this task's own list through
 * ChannelNameServer and returns its code, and onPostExecute hands the code, the device id and that
 * list to the listener.
 */
package com.mm.buss.chennelname;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

public class QueryChannelNamesTask extends BaseTask {

    private OnQueryChannelNamesListener mListener;
    private int mChannelNum;
    /**
     * There is one list per task, and on a -1 result the listener still receives it, empty.
     */
    private List<String> mChannelNames = new ArrayList<String>();

    public interface OnQueryChannelNamesListener {
        void onQueryChannelNamesResult(int result, int deviceId, List<String> channelNames);
    }

    public QueryChannelNamesTask(Device loginDevice, int channelNum,
            OnQueryChannelNamesListener listener) {
        mLoginDevice = loginDevice;
        mChannelNum = channelNum;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onQueryChannelNamesResult(result, mLoginDevice.getId(), mChannelNames);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        return ChannelNameServer.instance().getChannelNames(loginHandle, mChannelNum, mChannelNames);
    }
}
