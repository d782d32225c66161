/*
 * Changes the logged-in user's password on a device. doTask sends the old and new credentials
 * through the NetSDK user operation, and onPostExecute hands the resulting code to the listener: 0
 * on success, otherwise the SDK's last error.
 */
package com.mm.buss.account;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_EX;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class ModifyPasswordTask extends BaseTask {

    private ModifyPWListener mCallBack;
    private String mOldPassword;
    private String mNewPassword;


    public ModifyPasswordTask(Device loginDevice, String oldPwd, String newPwd, ModifyPWListener callBack){
        mLoginDevice = loginDevice;
        mOldPassword = oldPwd;
        mNewPassword = newPwd;
        mCallBack = callBack;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mCallBack != null) {
            mCallBack.onModifyPW(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... args) {
        // The old record carries the device's user name and current password, while the new record
        // carries only the new password; all three strings are converted to char arrays as UTF-8.
        USER_INFO_EX stOld = new USER_INFO_EX();
        USER_INFO_EX stNew = new USER_INFO_EX();

        char[] cOldPassword = StringUtility.StringToCharArray(mOldPassword, "UTF-8");
        char[] cNewPassword = StringUtility.StringToCharArray(mNewPassword, "UTF-8");
        stOld.name = StringUtility.StringToCharArray(mLoginDevice.getUserName(),"UTF-8");
        stOld.passWord = cOldPassword;
        stNew.passWord = cNewPassword;
        boolean bRet = INetSDK.OperateUserInfoEx(loginHandle.handle, ModifyPasswordType.NET_SDK_MODIFY_USER, stNew, stOld, 5000);
        if(!bRet){
            return INetSDK.GetLastError();
        } else {
            return 0;
        }
    }

    /**
     * Receives 0 when the change succeeded, otherwise the NetSDK error code.
     */
    public interface ModifyPWListener {
        public void onModifyPW(int result);
    }

    //修改密码类型
    private static class ModifyPasswordType {
        public static final int NET_SDK_MODIFY_USER = 6; //修改用户
    }
}
