/*
 * Shows the device list with whether each device is subscribed to push alarms, and opens a push
 * configuration screen for the tapped device. onCreateChildView first rebuilds mPushDevices from
 * the device store and the push store, and only then builds the title and list, so the adapter
 * reads a list that is already filled. A row tap logs in to the device on a worker thread, asks
 * the device for its alarm input count, and swaps in PushConfigFragment with that count.
 * mIsDestroy is set in onDestroyView and stops that thread from touching the UI once the view is
 * gone. handleMessege clears a device's prompt flag when a save or cancel event arrives.
 */
package com.mm.android.direct.gdmsspad.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.login.LoginModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushManager;
import com.mm.logic.utility.ErrorHelper;

import java.util.ArrayList;
import java.util.List;

public class PushListFragment extends BaseFragment {	
	private Activity mActivity;
	private ListView mListView;
	private TreeViewAdapter mAdapter = null;
	private List<PushDevice> mPushDevices;
	/**
	 * Set to true in onDestroyView. The worker thread and loginDevice read it to skip toasts and
	 * navigation after the view has been torn down.
	 */
	private boolean mIsDestroy = false;
	private ArrayList<Integer> mRepushDids;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
		// Must run before initViewElement, because the adapter and the click handler index into
		// mPushDevices.
		initDate();
		initViewElement(view);		
		return view;
	}

	/**
	 * Rebuilds mPushDevices from scratch each time onCreateChildView runs. It clears the existing
	 * list instead of replacing it.
	 */
	private void initDate(){
		mActivity = getActivity();
		mIsDestroy = false;
		if(mPushDevices == null)
			mPushDevices = new ArrayList<PushDevice>();
		else
			mPushDevices.clear();
		ArrayList<Integer> tempDids = new ArrayList<Integer>();
		long nowTimes= System.currentTimeMillis();
		// Purges push records by the current time before isDeviceSubscribed is checked below, so
		// each check sees the store after that purge.
		PushManager.instance().delPushByTime(nowTimes);
		// Creates one PushDevice per device, in the order getAllDevice returns them. List index
		// therefore equals row position, which the click handler relies on.
		List<Device> devices = DeviceModule.instance().getAllDevice(0,mActivity);
		for(Device device : devices){
			PushDevice pushDevice = new PushDevice();	
			
			if(PushManager.instance().isDeviceSubscribed(device.getId())){
				tempDids.add(device.getId());
				pushDevice.setPushed(true);
			}else{
				pushDevice.setPushed(false);
			}
				
			pushDevice.setDeviceId(device.getId());
			pushDevice.setName(device.getDeviceName());
			// Every row starts without a prompt, and handleMessege only ever clears this flag.
			pushDevice.setShowPromt(false);
			mPushDevices.add(pushDevice);
		}
	}
	
	/**
	 * Linear search by device id. Returns null when no row has that id.
	 */
	private PushDevice getPushDeviceByDid(int did){
		for( int i = 0; i < mPushDevices.size(); ++ i ){
			if( mPushDevices.get(i).getDeviceId() == did)
				return mPushDevices.get(i);
		}
		return null;
	}
	
	
	private void initViewElement(View view){
		initTitle(view);
		mListView = (ListView)view.findViewById(R.id.common_list);
		mAdapter = new TreeViewAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
				
				// Drops the tap when isFastDoubleClick flags it, before any dialog or thread is
				// started.
				if(UIUtility.isFastDoubleClick(v.getId()))
					return;
				// Read on the UI thread before the worker starts, while position still indexes the
				// current mPushDevices.
				final int deviceId = mPushDevices.get(position).getDeviceId();
				showProgressDialog(getString(R.string.common_msg_wait),false);
				// Login and the device query block, so they run off the UI thread. The progress
				// dialog stays up until the end of run.
				new Thread(){
					@Override
					public void run() {
						LoginHandle loginHandle = loginDevice(deviceId);
						// A handle of 0 means the login failed. loginDevice has already reported
						// the error, so only the dialog is hidden here.
						if(loginHandle.handle != 0 ){
							Integer alarmInCount = new Integer(0);
							// 1: query the alarm input state
							boolean bRet = INetSDK.QueryIOControlState( loginHandle.handle , 
									1 , null , alarmInCount , 5000);
							
							// If the query fails, the count falls back to 0 and the config screen
							// is still opened.
							if (!bRet){
								alarmInCount = 0;
							}							

							if (!mIsDestroy){
								gotoPushConfig(deviceId,alarmInCount);
							}
							// Releases the login, keyed by the device id as a string, whether or
							// not navigation happened.
							LoginManager.instance().release(String.valueOf(deviceId));
						}					
						hindProgressDialog();
					}
				}.start();
			}
		});
	}
	
	private void gotoPushConfig(int deviceId,int alarmInCount){
		Fragment fragment = new PushConfigFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("alarmInCount",alarmInCount);
		bundle.putInt("deviceId",deviceId);
		fragment.setArguments(bundle);
		switchContent(fragment);
	}
	
	/**
	 * Asks LoginModule for a handle to the stored device. On a zero handle it shows the mapped
	 * error text and hides the dialog, unless the view is already destroyed. It returns the handle
	 * either way, so the caller must check it again.
	 */
	private LoginHandle loginDevice(int deviceId){
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(DeviceManager.instance().getDeviceByID(deviceId));
		if(loginHandle.handle == 0){
			if(!mIsDestroy){
				showToast(ErrorHelper.getError(loginHandle.errorCode,mActivity));		
				hindProgressDialog();
			}
		}			
		return loginHandle;
	}
	
	private void initTitle(View view) {			
		CommonTitle mTitle = (CommonTitle)view.findViewById(R.id.common_title);
		mTitle.setTheme(1);
		mTitle.setLeftVisibility(View.INVISIBLE);
		mTitle.setRightVisibility(View.INVISIBLE);
		mTitle.setRightExVisibility(View.INVISIBLE);
		mTitle.setTitleText(getResources().getString(R.string.fun_push_config));
	}
	
	private void switchContent(Fragment fragment) {
		// Replaces whatever is in right_fragment and keeps this list on the back stack, so Back
		// returns to it. commitAllowingStateLoss lets the commit go through even after the
		// activity has saved its state, where commit would throw IllegalStateException; this
		// matters because the call comes from the worker thread.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroyView() {
		// Set before the super call so a running worker thread stops touching the UI as early as
		// possible.
		mIsDestroy = true;
		super.onDestroyView();
		hindProgressDialog();
	}

	@Override
	public void handleMessege(Message msg) {
		Bundle bundle = msg.getData();
		if(bundle != null){
			// -1 stands for a message without a deviceId, in which case no row is changed.
			int deviceId = bundle.getInt("deviceId", -1);
			

			switch (msg.what) {
			// Save and cancel are handled alike: the prompt is turned off for that device. The
			// list is not redrawn here.
			case AppDefine.EventId.EVENT_REPUSH_SAVE:
				if(deviceId != -1)
					getPushDeviceByDid(deviceId).setShowPromt(false);
				break;
			case AppDefine.EventId.EVENT_REPUSH_CANCLE:
				if(deviceId != -1)
					getPushDeviceByDid(deviceId).setShowPromt(false);
				break;
				
			default:
				break;
			}
		}
	}
	
	private class TreeViewAdapter extends BaseAdapter  {
		private LayoutInflater mInflater;

		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPushDevices == null ? 0 :mPushDevices.size();
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView state;
			ImageView arrowIcon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.state = (TextView) convertView.findViewById(R.id.device_state);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PushDevice pushDevice = mPushDevices.get(position);
			holder.icon.setVisibility(View.GONE);
			// Visibility is reset on every bind because a recycled row may still be GONE from a
			// previous device.
			holder.state.setVisibility(View.VISIBLE);
			holder.arrowIcon.setVisibility(View.VISIBLE);
			
			holder.arrowIcon.setImageResource(R.drawable.common_body_next);
			holder.name.setText(mPushDevices.get(position).getName());
			// A pushed device with a prompt shows the prompt text, and a pushed device without one
			// shows no state text. A device that is not pushed shows push_closed.
			if(pushDevice.isPushed()){
				if(pushDevice.isShowPromt()){
					holder.state.setText(pushDevice.getPromt());
				}else{
					holder.state.setVisibility(View.GONE);
				}
			}else{
				holder.state.setText(R.string.push_closed);
			}
			
			return convertView;
		}

		@Override
		public PushDevice getItem(int position) {
			return mPushDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since rows carry no separate stable id.
			return position;
		}
	}
	
	
}
