/*
 * Singleton that fetches the devices bound to a cloud account through LoginModule. It saves
 * account settings in the "dss_config" SharedPreferences file and inserts each new device into the
 * local database while filling the caller's list. QueryCloudDevicesTask calls it from a background
 * thread.
 */
package com.mm.buss.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceServer {
    private static DeviceServer mInstance;
    /**
     * DSS云服务本地配置
     */
    public static final String SHSRED_DSS_CONFIG = "dss_config";
    
    /**
     * DSS 云账号
     */
    public static final String SHSRED_CLOUD_ACCOUNT = "ddnsName";
    /**
     * DSS 云密码
     */
    public static final String SHSRED_CLOUD_PASSWORD = "ddnsPassword";
    
    /**
     * DSS云保存密码
     */
    public static final String SHSRED_CLOUD_REMEMBER_PSD = "ddnsAutoLogin";
    
    /**
     * DSS 类型
     */
    public static final String SHSRED_CLOUD_ACCOUNT_TYPE = "ddnsType";
    
    public static DeviceServer instance() {
        if (mInstance == null) {
            mInstance = new DeviceServer();
        }
        
        return mInstance;
    }
    
    /**
     * 根据云账号查询云设备
     * 
     * @param account
     * @param type 账号类型，包含"@"的账号为 4（邮箱），否则为 0
     * */
    public int queryCloudDevices(Context context, List<Device> deviceList, String account, 
            String psw,int type, boolean isRememberPsd) {
    	// Only types 4 and 0 are re-derived from the account text; other types pass through
    	// unchanged. For example, "user@mail" sent with type 0 becomes 4.
    	if (type == 4 || type == 0) {
    		if (account.contains("@")) {
				type = 4;
			} else {
				type = 0;
			}
		}
        SharedPreferences preferences = context.getSharedPreferences(SHSRED_DSS_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SHSRED_CLOUD_ACCOUNT, account);
        editor.putInt(SHSRED_CLOUD_ACCOUNT_TYPE, type);
        // The account and type are saved before the query, whatever its outcome. The password is
        // saved only after success.
        editor.commit();

        // The caller's list is cleared so that it ends up holding only the devices added by this
        // call.
        deviceList.clear();
        List<Device> devices = new ArrayList<Device>();
        int nRet = LoginModule.instance().getDeviceListByAccount(account, psw,type, devices);
        
        for (Device item : devices) {
            // A device is skipped if its name, or its name, IP and port, already exist under type
            // 0.
            if (DeviceManager.instance().isNameExist(item.getDeviceName(), 0)) {
                continue;
            }
            if (DeviceManager.instance().isDevExist(item.getDeviceName(), 
                    item.getIp(), String.valueOf(item.getPort()), 0)) {
                continue;
            }
                
            // The password is blanked before the device is listed and stored.
            if (item.getPassWord() != null && !"".equals(item.getPassWord())) {
                item.setPassWord("");
            }
            deviceList.add(item);
            DeviceManager.instance().insertCloudDevice(item, 
        			context.getString(R.string.remote_chn_num), context.getString(R.string.fun_alarm_out));
        }
        // The same editor is reused, so this commit adds the password and remember flag to the
        // values saved above.
        if (nRet == 0 || nRet==1) { // 登录成功
            editor.putString(SHSRED_CLOUD_PASSWORD, psw);
            editor.putBoolean(SHSRED_CLOUD_REMEMBER_PSD, isRememberPsd);
            editor.commit();
        }
        
        // The login code is returned unchanged for the listener to interpret.
        return nRet;
    }

}
