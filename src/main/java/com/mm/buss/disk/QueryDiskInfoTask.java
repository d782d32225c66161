/*
 * Runs a hard-disk state query against a device through the network SDK and hands the outcome to a
 * listener. doTask fills mDiskInfo using the login handle it is given. onPostExecute then passes
 * on the returned code, the device id and that same state object.
 */
package com.mm.buss.disk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class QueryDiskInfoTask extends BaseTask {


    private OnQueryDiskInfoListener mListener;
    //返回结果
    private SDK_HARDDISK_STATE mDiskInfo = new SDK_HARDDISK_STATE();

    public QueryDiskInfoTask(Device loginDevice, OnQueryDiskInfoListener listener) {
        mLoginDevice = loginDevice;
        mDiskInfo = new SDK_HARDDISK_STATE();
        mListener = listener;
    }


    /**
     * 队列任务 返回执行后result
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (this.mListener != null) {
            // result is 0 on success or the SDK's last error code; mDiskInfo is passed even on
            // failure, so listeners should check result first.
            mListener.onQueryDiskInfoResult(result, mLoginDevice.getId(), mDiskInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... args) {
        // 查询硬盘状态，超时 5000 ms
        boolean nRet = INetSDK.QueryDevState(loginHandle.handle, 4, mDiskInfo, 5000);
        if (!nRet) {
            // Any failure becomes a non-zero SDK error code, and 0 is kept for success only.
            return INetSDK.GetLastError();
        }
        return 0;
    }

    public interface OnQueryDiskInfoListener {
        public void onQueryDiskInfoResult(int result, int deviceId, SDK_HARDDISK_STATE diskInfo);
    }

}
