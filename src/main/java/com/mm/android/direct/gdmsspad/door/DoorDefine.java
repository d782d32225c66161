/*
 * String tag and integer request/result codes shared by the door screens.
 */
package com.mm.android.direct.gdmsspad.door;

public class DoorDefine {
    public static final String DOOR_TAG = "door_tag";

    public static final int REQUEST_STARTPREVIEW = 100;
    public static final int RESULT_SMARTCONFIG = 200;
    public static final int CREATE_QR_CODE = 300;
}
