/*
 * Sends a reset request through Easy4IpComponentApi.ResetSecurityCode with the given code and a
 * GUID chosen by build flavor, all on a background thread. onParseResult turns the JSON reply into
 * 1 on success or -1 otherwise, storing the reply's ErrorCode when Success is false. onPostExecute
 * hands both values to the listener.
 */
package com.mm.buss.device;

import android.os.AsyncTask;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdTask extends AsyncTask<String, Integer, Integer> {
    private String mBaseGUID = "YOUR_BASE_APP_GUID";
    private String mEasyViewerGUID = "YOUR_EASYVIEWER_APP_GUID";
    
    private ResetPwdListener mListener;
    /**
     * Written in the background by onParseResult and read on the UI thread in onPostExecute. It
     * stays null unless the reply has Success false and an ErrorCode.
     */
    private String mErrorCode;
    private String mGUID = "";
    private String mCode;
    private String mFlavor;
    
    public ResetPwdTask(ResetPwdListener listener, String code, String flavor) {
        mListener = listener;
        mCode = code;
        mFlavor = flavor;
    }
    
    @Override
    protected Integer doInBackground(String... param) {
        // Flavors other than these four keep mGUID at its initial value.
        if ("Plus".equals(mFlavor) || "Lite".equals(mFlavor)) {
            mGUID = mBaseGUID;
        } else if ("EasyViewerPlus".equals(mFlavor) || "EasyViewerLite".equals(mFlavor)) {
            mGUID = mEasyViewerGUID;
        }
        // The raw reply is logged before parsing.
        String result = Easy4IpComponentApi.instance().ResetSecurityCode(mCode, "YOUR_RESET_KEY", 1, 2, mGUID, true);
        LogHelper.i("nxw_reset", result, null);
        return onParseResult(result);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onResetPwdResult(result, mErrorCode);
        }
    }
    
    /**
     * Malformed JSON or a missing key is caught and leaves the result at -1.
     */
    private int onParseResult(String result) {
        int ret = -1;
        try {
            JSONObject jsonObj = new JSONObject(result);
            boolean success = jsonObj.getBoolean("Success");
            if (success) {
                ret = 1;
            } else {
                mErrorCode = jsonObj.getString("ErrorCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * 调用重置密码接口结果监听器
     * 
     * */
    public interface ResetPwdListener{
        
        /**
         * 重置密码结果回调
         * 
         * @param result 调用结果
         * @param errorCode 错误码
         * */
        public void onResetPwdResult(int result, String errorCode);
    } 
}
