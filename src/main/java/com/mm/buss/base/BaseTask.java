/*
 * Base for device tasks. On a background thread it gets a login handle for mLoginDevice, runs the
 * subclass's doTask with it, and then releases the login.
 */
package com.mm.buss.base;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public abstract class BaseTask extends AsyncTask<String, Integer, Integer>{
	
	protected Device mLoginDevice;
	
	@Override
	protected Integer doInBackground(String... strings) {
		Integer nRet;
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(this.mLoginDevice);
		// A zero handle returns its error code without calling doTask and without releasing.
		if(loginHandle.handle == 0) {
			nRet = loginHandle.errorCode;
		} else {
			nRet = doTask(loginHandle, strings);
			LoginManager.instance().release(String.valueOf(this.mLoginDevice.getId()));
		}
		return nRet;
	}
	
	protected abstract Integer doTask(LoginHandle loginHandle, String... strings);
}
