/*
 * Runs DeviceServer.queryCloudDevices on a background thread using the arguments captured in the
 * constructor. It then hands the returned code and the filled device list to the listener on the
 * UI thread in onPostExecute.
 */
package com.mm.buss.device;

import android.content.Context;
import android.os.AsyncTask;

import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

public class QueryCloudDevicesTask extends AsyncTask<String, Integer, Integer>{
	
	private List<Device> mDevices;
	private OnQueryCloudDevicesResultListener mListener;
	private Context mContext;
	private String mAccount;
	private String mPassword;
	private int mAccountType;
	private boolean mIsRememberPsd;

	public QueryCloudDevicesTask(Context context, String account, String psw,int type,
			boolean isRememberPsd, OnQueryCloudDevicesResultListener listener) {
		mContext = context;
		mListener = listener;
		// DeviceServer fills this list in the background, and onPostExecute passes it on after the
		// query finishes.
		mDevices = new ArrayList<Device>();
		mAccount = account;
		mPassword = psw;
		mAccountType = type;
		mIsRememberPsd = isRememberPsd;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		return DeviceServer.instance().queryCloudDevices(mContext, mDevices, mAccount,
				mPassword, mAccountType, mIsRememberPsd);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// With no listener, the result and the devices are dropped.
		if (mListener != null) {
			mListener.onQueryCloudDevicesResult(result, mDevices);
		}
	}
	
	/**
     * 云查询，设备查询监听器
     * 
     * */
    public interface OnQueryCloudDevicesResultListener{
        
    	/** 查询结果回调
    	 * 
    	 * @param result 查询结果
    	 * @param devices 设备列表
    	 * */
    	public void onQueryCloudDevicesResult(int result, List<Device> devices);
    }

}
