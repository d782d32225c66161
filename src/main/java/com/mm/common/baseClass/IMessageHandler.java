package com.mm.common.baseClass;

import android.os.Message;

/**
 * Receives the messages of a BaseHandler.
 */
public interface IMessageHandler {
    void onHandleMessage(Message msg);
}
