/*
 * Callbacks a door preview host implements to hear about talk failure, hang-up, camera removal,
 * audio, device list and recording events.
 */
package com.mm.android.direct.gdmsspad.door;

public interface DoorPreviewCallback {

    void onAutoTalkFalid(long resultId);

    void onStartFlashBtn(int index);

    void vtoHangUp();

    void onRemoveCamera(int index, boolean isRemove);

    void onAudioChange(boolean isMute);

    void onOpenDeviceList(int windowIndex);

    void onRecordStop(int nCellIndex, int errorCode);
}
