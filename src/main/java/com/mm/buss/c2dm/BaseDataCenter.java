/*
 * Template for handling an incoming push message: handleMessage keeps the raw text and asks the
 * subclass to parse it. Only for messages marked as belonging does it run the subclass steps in a
 * fixed order: count check, then package and save, then show the returned text as a notification.
 */
package com.mm.buss.c2dm;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;

public abstract class BaseDataCenter implements IDataCenter {

    protected C2DMReciveListenter mListener = null;

    public BaseDataCenter() {
        LogHelper.d("push", "BaseDataCenter 构造方法", null);
        // Starts with an empty holder, so msgHolder is set even before any message has been
        // handled.
        msgHolder = new PushMsgHolder();
    }

    public void setReciveListener(C2DMReciveListenter l) {
        mListener = l;
    }

    protected String pushMsg;
    protected PushMsgHolder msgHolder;

    @Override
    public void handleMessage(Context context, String message) {
        pushMsg = message;
        // parsePushMsg must not return null, since mIsBelong is read right after.
        msgHolder = parsePushMsg(message);
        if (msgHolder.mIsBelong) {
            checkMsgNum(context);
            String msg = packageAndsavePushMsg(context);
            showNotification(context, msg);
        }
    }

    protected abstract void checkMsgNum(Context context);

    protected abstract PushMsgHolder parsePushMsg(String message);

    protected abstract String packageAndsavePushMsg(Context context);

    protected abstract void showNotification(Context context, String msg);
}
