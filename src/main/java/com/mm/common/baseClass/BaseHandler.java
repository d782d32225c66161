package com.mm.common.baseClass;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the creating thread's looper that forwards each message to its IMessageHandler. The
 * handler is held weakly, so a pending message does not keep a finished fragment alive; messages
 * arriving after it is gone are dropped.
 */
public class BaseHandler extends Handler {
    private final WeakReference<IMessageHandler> mHandler;

    public BaseHandler(IMessageHandler handler) {
        mHandler = new WeakReference<IMessageHandler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IMessageHandler handler = mHandler.get();
        if (handler != null) {
            handler.onHandleMessage(msg);
        }
    }
}
