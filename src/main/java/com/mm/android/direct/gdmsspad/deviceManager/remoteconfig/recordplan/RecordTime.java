/*
 * Holds three SetTime values, one each for normal, motion and alarm recording, and the constructor
 * sets all three.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common.SetTime;

class RecordTime {
    SetTime normalTime;
    SetTime motionTime;
    SetTime alarmTime;

    public RecordTime(SetTime normalTime, SetTime motionTime, SetTime alarmTime) {
        this.normalTime = normalTime;
        this.motionTime = motionTime;
        this.alarmTime = alarmTime;
    }
}
