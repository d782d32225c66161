package com.mm.common.baseClass;

import android.os.Bundle;

/**
 * EventBus payload: a text message (e.g. a device uid) or a bundle.
 */
public class MessageEvent {
    private Bundle mBundle;
    private String mMessage;

    public MessageEvent(Bundle bundle) {
        mBundle = bundle;
    }

    public MessageEvent(String message) {
        mMessage = message;
    }

    public String getmMessage() {
        return mMessage;
    }
}
