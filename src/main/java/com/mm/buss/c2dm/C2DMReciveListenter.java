package com.mm.buss.c2dm;

/**
 * Told when a push message has been saved, so an open list can reload.
 */
public interface C2DMReciveListenter {
    void onReceive();
}
