/*
 * Subclass of MessageEvent adding no state; both constructors pass a bundle or an action string to
 * the superclass.
 */
package com.mm.android.direct.gdmsspad.door;

import android.os.Bundle;

import com.mm.common.baseClass.MessageEvent;

public class DoorHandUpMessageEvent extends MessageEvent {
    public DoorHandUpMessageEvent(Bundle bundle) {
        super(bundle);
    }

    public DoorHandUpMessageEvent(String action) {
        super(action);
    }
}
