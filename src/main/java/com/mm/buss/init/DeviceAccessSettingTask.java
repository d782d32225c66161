/*
 * Runs the SDK device access initialisation off the main thread: doInBackground fills the SDK
 * input structure from the three strings and the two flags, calls INetSDK.InitDevAccess and yields
 * a code, and onPostExecute passes that code to the listener.
 */
package com.mm.buss.init;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCESS;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCESS;

/**
 * 设备接入设置
 */

public class DeviceAccessSettingTask extends AsyncTask<String, String, Integer> {
    private boolean byNetAccess;
    private boolean byUpgradeCheck;
    private DeviceAccessSettingListener  mListener;

    public DeviceAccessSettingTask(boolean byNetAccess, boolean byUpgradeCheck , DeviceAccessSettingListener listener){
        this.byNetAccess = byNetAccess;
        this.byUpgradeCheck = byUpgradeCheck;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {

        // Exactly three strings are expected, in the order MAC, user name, password; any other
        // count yields -1 without calling the SDK.
        if (params.length != 3) {
            return -1;
        }

        NET_IN_INIT_DEVICE_ACCESS inParam = new NET_IN_INIT_DEVICE_ACCESS();
        String mac = params[0];
        System.arraycopy(mac.getBytes(), 0, inParam.szMac, 0,
                mac.getBytes().length);
        String userName = params[1];
        System.arraycopy(userName.getBytes(), 0, inParam.szUserName, 0,
                userName.getBytes().length);
        String pwd = params[2];
        System.arraycopy(pwd.getBytes(), 0, inParam.szPwd, 0,
                pwd.getBytes().length);
        // Each flag is sent as byte 2 when true and 1 when false.
        inParam.byNetAccess = (byte)(byNetAccess ? 0x02 : 0x01);
        inParam.byUpgradeCheck = (byte) (byUpgradeCheck ? 0x02 : 0x01);

        final NET_OUT_INIT_DEVICE_ACCESS outParam = new NET_OUT_INIT_DEVICE_ACCESS();

        // Success is reported as 20000; on failure the SDK's last error code is returned instead.
        if (INetSDK.InitDevAccess(inParam, outParam, 10000, null)) {
            return  20000;
        }

        return INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // Runs on the main thread after doInBackground; without a listener the result is dropped.
        if(mListener!=null){
            mListener.onDevicesAccessSettingCallback(integer);
        }
    }
}
