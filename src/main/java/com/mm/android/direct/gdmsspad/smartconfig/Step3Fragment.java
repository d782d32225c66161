/*
 * Final smart-config step: a start-preview button logs in to the configured device, can subscribe
 * it to push alarms, and asks the activity to open live preview. The device, its type, the
 * subscribe flag and the title theme come from the arguments in onCreate, before the view is
 * built. startPreview does the network work on a new thread behind a progress dialog: it gets a
 * login handle, and when mSubscribe is 1 it runs subscribe and stores the result on the door
 * device. It then logs out, collects the device's normal channel ids and posts a preview event
 * chosen by the title theme.
 */
package com.mm.android.direct.gdmsspad.smartconfig;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushHelper;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.Define;
import com.mm.logic.utility.ErrorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Step3
 */
public class Step3Fragment extends BaseFragment implements View.OnClickListener {

	private int 		mTitleTheme = 0;
    /**
     * Overwritten by getInt("deviceType") in initData; a missing key yields 0, not -1.
     */
    private int mDeviceType = -1;
    
	/**
	 * Looked up by the "deviceId" argument; startPreview does nothing while this is null.
	 */
	private Device mDevice;
	/**
	 * 1 asks for an alarm subscription during preview start; -1 when the argument is missing.
	 */
	private int mSubscribe;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	        // As in step 1, themes 2 and 3 replace the default layout with the dialog one.
	        View view = inflater.inflate(R.layout.smartconfig_step3, container, false);
	        switch (mTitleTheme) {
	            case 2:
	                view = inflater.inflate(R.layout.smartconfig_step3_dialog, container, false);
	                break;
	            case 3:
	                view = inflater.inflate(R.layout.smartconfig_step3_dialog, container, false);
	                break;
				default:
					break;
	        }
	        getViewElement(view);
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Type 1 sends the step event to R.id.content and all other types to R.id.main_fragment.
		if (mDeviceType == 1) {
			postToActivity(Define.EventId.LOGIC_SMART_STEP_THREE, null, R.id.content);
		} else {
			postToActivity(Define.EventId.LOGIC_SMART_STEP_THREE, null, R.id.main_fragment);
		}
		
	}

	/**
	* 获取传递过来的参数
	*/
	private void initData(){
		Bundle bundle = getArguments();
		if (bundle != null){
			mDeviceType = bundle.getInt("deviceType");
			mSubscribe = bundle.getInt("deviceSubscribe", -1);
			int deviceId = bundle.getInt("deviceId");
			mDevice = DeviceManager.instance().getDeviceByID(deviceId);
			mTitleTheme = bundle.getInt("titleTheme", 0);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void getViewElement(View view){
		View startPreview = view.findViewById(R.id.start_preview);
		startPreview.setOnClickListener(this);
	}
	
	private void startPreview(){
		if (mDevice != null) {

			// The dialog is shown on the UI thread before the worker starts; the login-failure
			// return and the normal end of the thread both hide it.
			showProgressDialog(R.string.common_msg_connecting, false);
			
			// Login, push setup and database work run off the UI thread.
			new Thread(){
				@Override
				public void run() {
					
					LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
					// A handle of 0 means login failed: the error code is turned into a message
					// and the thread returns early, with no subscription and no preview.
					if (loginHandle.handle == 0) {
						showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
						hindProgressDialog();
						return;
					}
					
					if (mSubscribe == 1) {
						// When mSubscribe is 1, mDevice has to be a DoorDevice for this cast to
						// succeed.
						DoorDevice doordevice = (DoorDevice)mDevice;
						if (!subscribe(mDevice, loginHandle)) {
							doordevice.setSubscribe(0);
						} else {
							doordevice.setSubscribe(1);
						}
						
						// The saved flag records the outcome: 1 when subscribe succeeded, 0 when
						// it failed.
						DeviceManager.instance().updateDevice(doordevice);
					}
					
					// Logout happens only after subscribe has finished with the handle.
					LoginModule.instance().logOut(mDevice.getId());
					
					ArrayList<Integer> channelIds = new ArrayList<Integer>();
					List<Channel> channels = ChannelManager.instance().getNormalChannelsByDid(mDevice.getId());
					for (Channel channel : channels) {
						channelIds.add(channel.getId());
					}					
					Bundle bundle = new Bundle();
					// A door device (type 1) sends its own id under "gIds"; other types send the
					// normal channel ids under "channelIds".
					if (mDeviceType == 1) {
						bundle.putInt("gIds", mDevice.getId());
					} else {
						bundle.putIntegerArrayList("channelIds", channelIds);
					}
					
					// Themes 2 and 3 post the AppDefine event; every other theme posts the Define
					// event.
					if (mTitleTheme == 2 || mTitleTheme == 3) {
						postToActivity(AppDefine.EventId.EVENT_START_PREVIEW, bundle, 0);
					} else {
						postToActivity(Define.EventId.LOGIC_STRAT_PREVIEW, bundle, 0);
					}
					

					hindProgressDialog();
				}
			}.start();
		}
	}
	
	//--------------------------------------订阅报警使用代码-------------------------------------------------------------
	private boolean subscribe(Device device, LoginHandle loginHandle){
		boolean bRet = false;
		String registerId = PushHelper.instance().getRegisterID(getActivity(), false);
		
		if (null == registerId) {
			LogHelper.d("push", "获取RegisterID失败", null);
			showToast(R.string.push_subscribe_failed);
			bRet = false;
		} else {
			long time = 500654080L;
			// The app's package name serves as the application id in the push configuration.
			String mAPPID = getActivity().getPackageName();
			bRet = PushHelper.instance().startPushAlarmCfg(loginHandle.handle, registerId, mAPPID, time, PushHelper.instance().getDoorPushMap(), device.getUid(), device.getDeviceName());
			// The login is released by device id once the push setup has run, whether or not it
			// succeeded.
			LoginManager.instance().release("" + device.getId());
	
			if (!bRet) {
				showToast(R.string.push_push_failed);
				bRet = false;
			} else {
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	//--------------------------------------订阅报警使用代码-------------------------------------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_preview:
			startPreview();
			break;

		default:
			break;
		}		
	}

	@Override
	public void handleMessege(Message msg) {
	}
}
