/*
 * Entry point for changing a device account password: each request starts a new ModifyPasswordTask
 * that reports back through the caller's listener.
 */
package com.mm.buss.account;

import com.mm.db.Device;

public class AccountModule {

    private static AccountModule mManager = null;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static AccountModule instance() {
        if (mManager == null) {
            mManager = new AccountModule();
        }
        return mManager;
    }

    public void modifyPW(Device loginDevice, String oldPwd, String newPwd, ModifyPasswordTask.ModifyPWListener callBack) {
        ModifyPasswordTask task = new ModifyPasswordTask(loginDevice, oldPwd, newPwd, callBack);
        task.execute();
    }

}
