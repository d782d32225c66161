/*
 * Runs a device login off the UI thread and returns the outcome on it. doInBackground asks the
 * LoginModule singleton for a handle to mDevice and maps a zero handle to its error code and any
 * other handle to 0. onPostExecute then passes that code, the handle and the request ID to the
 * listener.
 */
package com.mm.android.direct.gdmsspad.login.task;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public class LoginTask extends AsyncTask<String, Integer, Integer> {

    private OnLoginResultListener mListener;

    private Device mDevice;

    /**
     * Stays -1 when the two-argument constructor is used, so listeners then receive -1 as the
     * request ID.
     */
    private int mRequestID = -1;

    private LoginHandle mLoginHandle;

    public LoginTask(Device device, int requestID, OnLoginResultListener listener) {
        mDevice = device;
        mRequestID = requestID;
        mListener = listener;
    }

    public LoginTask(Device device, OnLoginResultListener listener) {
        mDevice = device;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        mLoginHandle = LoginModule.instance().getLoginHandle(mDevice);
        // A zero handle means the login failed; report its error code
        return mLoginHandle.handle == 0 ? mLoginHandle.errorCode : 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener) {
            mListener.onLoginResultListener(result, mLoginHandle, mRequestID);
        }
    }

    public interface OnLoginResultListener {
        public void onLoginResultListener(int result, LoginHandle loginHandle,
                int requestID);
    }
}
