package com.mm.buss.c2dm;

import android.content.Context;

/**
 * Handles one received push message text.
 */
public interface IDataCenter {
    void handleMessage(Context context, String message);
}
