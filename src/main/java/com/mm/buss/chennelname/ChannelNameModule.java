/*
 * Thin facade over ChannelNameServer: the async call starts a QueryChannelNamesTask whose listener
 * receives the names, while the synchronous call fills the caller's list directly and returns 0 or
 * -1. Only one instance exists, created on first synchronized access.
 */
package com.mm.buss.chennelname;

import com.mm.Component.Login.LoginHandle;
import com.mm.db.Device;

import java.util.List;

public class ChannelNameModule {

    private static ChannelNameModule mModule = null;

    private ChannelNameModule() {

    }

    public static synchronized ChannelNameModule instance() {
        if (mModule == null) {
            mModule = new ChannelNameModule();
        }
        return mModule;
    }

    public void getChannelNamesAsync(Device device, int channelNum,
            QueryChannelNamesTask.OnQueryChannelNamesListener listener) {
        ChannelNameServer.instance().getChannelNames(device, channelNum, listener);
    }

    public int getChannelNames(LoginHandle loginHandle, int channelNum, List<String> channelNames) {
        return ChannelNameServer.instance().getChannelNames(loginHandle, channelNum, channelNames);
    }

}
