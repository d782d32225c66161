/*
 * Plain data holder for one row of the viewchannel table, linking a device channel to a playback
 * window, a stream and a view. The COL_ constants give the column names for code that reads or
 * writes that table.
 */
package com.mm.db;

/**
 * 同一组设备的通道以及窗口对应关系
 * <p>
 * <b>{@value #COL_ID}</b> 标识id
 * <p>
 * <b>{@value #COL_CHANNEL_ID}</b> 通道id
 * <p>
 * <b>{@value #COL_DEVICE_ID}</b> 设备id
 * <p>
 * <b>{@value #COL_WINDOW_NUM}</b> 播放窗口
 * <p>
 * <b>{@value #COL_STREAM}</b> 码流
 * <p>
 * <b>{@value #COL_VIEW_ID}</b> 分组view Id
 */
public class ViewChannel {
    /**
     * 分组通道表
     */
    public static final String TAB_NAME = "viewchannel";

    /**
     * 标识id
     */
    public static final String COL_ID = "id";
    /**
     * 通道id
     */
    public static final String COL_CHANNEL_ID = "channelId";
    /**
     * 设备id
     */
    public static final String COL_DEVICE_ID = "deviceId";
    /**
     * 播放窗口
     */
    public static final String COL_WINDOW_NUM = "windownum";

    /**
     * 码流
     */
    public static final String COL_STREAM = "stream";

    /**
     * 分组view
     */
    public static final String COL_VIEW_ID = "viewId";

    /**
     * The id is not a parameter, so it stays 0 until setId is called; win is stored as windowNum.
     */
    public ViewChannel(int channelId, int deviceId, int win, int stream,
            int viewId) {
        super();
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.windowNum = win;

        this.stream = stream;
        this.viewId = viewId;
    }

    /**
     * All fields stay 0 until their setters are called.
     */
    public ViewChannel() {
        super();
    }

    /**
     * Each field matches one COL_ column; windowNum holds the windownum column.
     */
    private int id;
    private int channelId;
    private int deviceId;
    private int windowNum;
    private int stream;
    private int viewId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getWindowNum() {
        return windowNum;
    }

    public void setWindowNum(int windoeCount) {
        this.windowNum = windoeCount;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

}
