/*
 * Sends a door-open command for one DoorDevice on a background thread and reports an integer
 * outcome. doInBackground takes a login handle for the device and sends the access-open control on
 * the channel given to the constructor. It returns 0 on success or an error code, and
 * onPostExecute passes that code to the optional IUnlockTask on the UI thread.
 */
package com.mm.android.direct.gdmsspad.door;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.LoginModule;
import com.mm.db.DoorDevice;

public class DoorUnlockTask extends AsyncTask<String, Integer, Integer>
{
    public interface IUnlockTask
    {
        /**
         * result is 0 on success, otherwise the login's error code or the SDK's last error.
         */
        void onUnlockResult(int result);
    }

    private DoorDevice mDevice;
    private IUnlockTask mCallback;
    private int mTypeNumber;

    public DoorUnlockTask(DoorDevice device, int Type,IUnlockTask listener)
    {
        mDevice = device;
        mCallback = listener;
        mTypeNumber = Type;
    };

    @Override
    protected void onCancelled(Integer result)
    {
        LogHelper.d("apptest", "cannel", null);
    }

    @Override
    protected Integer doInBackground(String... params)
    {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
        Integer result = 0;
        // A zero handle means the login failed, so its error code is returned and no command is
        // sent.
        if(loginHandle.handle == 0)
        {
            result = loginHandle.errorCode;
        }
        else
        {
            NET_CTRL_ACCESS_OPEN unlock = new NET_CTRL_ACCESS_OPEN();
            unlock.nChannelID = mTypeNumber;
            unlock.szTargetID = null;
            // 254: open-access control command
            boolean state = INetSDK.ControlDevice(loginHandle.handle, 254, unlock, 5000);
            LoginManager.instance().release(String.valueOf(mDevice.getId()));
            result = state ? 0 : INetSDK.GetLastError();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // Only reached when the task was not cancelled; a cancelled task goes to onCancelled and
        // never calls back.
        if (mCallback != null)
        {
            mCallback.onUnlockResult(result);
        }
    }
}
