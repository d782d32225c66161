/*
 * Callback that receives the integer result of a device access setting attempt.
 */
package com.mm.buss.init;

public interface DeviceAccessSettingListener {

    void onDevicesAccessSettingCallback(int errorCode);
}
