package com.mm.common.baseClass;

import android.os.Bundle;

/**
 * Implemented by host activities that receive the events their fragments send.
 */
public interface IEventHandler {
    void handleFragmentEvent(int msgId, Bundle data, int layoutId);
}
