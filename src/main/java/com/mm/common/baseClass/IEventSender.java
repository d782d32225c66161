package com.mm.common.baseClass;

import android.os.Bundle;

/**
 * Sends an event to the host activity.
 */
public interface IEventSender {
    void sendToActivity(int event, Bundle bundle, int sessionId);
}
