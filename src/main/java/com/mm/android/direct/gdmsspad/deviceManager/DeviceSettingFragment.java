/*
 * Settings page for one stored device, found by the "deviceId" argument through DeviceManager. It
 * offers device editing, a delete action in the title, and entries for alarm outputs, hard disks
 * and remote configuration. The alarm and disk entries show a wait dialog and start an
 * asynchronous query. The query answers through onQueryResult or onQueryDiskInfoResult, which
 * either show a toast or open the detail fragment with the data through jump. Editing and remote
 * configuration open their fragments at once with a fresh bundle.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.alarmOut.AlarmOutFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.gdmsspad.diskInfo.DeviceDiskInfoListFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.devTitle.DeviceManagerTitle;
import com.mm.android.direct.gdmsspad.widget.devTitle.TitleClickListener;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.alarmout.QueryAlarmOutStateTask;
import com.mm.buss.disk.DiskModule;
import com.mm.buss.disk.QueryDiskInfoTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSettingFragment extends BaseFragment implements View.OnClickListener, QueryAlarmOutStateTask.OnQueryAlarmOutStateListener, QueryDiskInfoTask.OnQueryDiskInfoListener {
	@InjectView(flurryId = "devicemanager_body_disk_n",
			value = R.id.devicemanager_hdd_layout)
	private View mHDDLayout;
	@InjectView(flurryId = "devicemanager_body_alarm_n",
			value = R.id.devicemanager_alarmcontrol_layout)
    private View mAlarmOutLayout;
	@InjectView(flurryId = "devicemanager_body_remote_n",
			value = R.id.devicemanager_remoteconfig_layout)
	private View mRemoteConfigLayout;
	/**
	 * Looked up again in each initDate call; when no device matches the id, initViewElement leaves
	 * the title and edit row unset.
	 */
	private Device mDevice;
	private View mDeviceEditLayout;
	private View mRootView;
	
	public void handleMessege(Message msg) {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    mRootView = super.onCreateView(inflater, container, savedInstanceState);
		// Loads the device again each time the view is created, so a device changed while this
		// fragment was on the back stack is read fresh.
		initDate();
		initViewElement(mRootView);
		return mRootView;
	}
	
	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    mRootView = inflater.inflate(R.layout.device_setting_fragment_layout, container, false);
	    return mRootView;
	}

	private void initDate() {
		int deviceId = getArguments().getInt("deviceId", -1);
		mDevice=DeviceManager.instance().getDeviceByID(deviceId);
	}

	private void initViewElement(View view) {
	    if (mDevice!=null) {
    		initTitle(view);
    		mDeviceEditLayout = view.findViewById(R.id.devicemanager_editdevice_layout);
    		mDeviceEditLayout.setOnClickListener(this);
    
    		if ("Lite".equals("Plus")) {
    			mHDDLayout.setVisibility(View.GONE);
    			mRemoteConfigLayout.setVisibility(View.GONE);
    		}
	    }
	}

	private void initTitle(View view) {
		 View titleView = view.findViewById(R.id.title_layout);
		 DeviceManagerTitle title = new DeviceManagerTitle(titleView);
	         title.setTitleText(mDevice.getDeviceName());
	         title.setLeftVisibility(View.INVISIBLE);
		 title.setRightIcon(R.drawable.common_title_delete);
		 title.setRightVisibility(View.VISIBLE);
		 // Deletion is not done here; the title asks the activity, through EVENT_DELETE_DEVICE
		 // aimed at main_fragment, to handle it.
		 title.setRightListener(new TitleClickListener() {
		         @Override
		         public void onClick(View v) {
		             Bundle bundle = new Bundle();
		     		 bundle.putInt("deviceId", mDevice.getId());
		             sendToActivity(AppDefine.EventId.EVENT_DELETE_DEVICE,null,R.id.main_fragment);
		         }
		     });
	}

	private void switchContent(Fragment fragment){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void addContent(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens the editor in update mode for this device's id, always with title theme 0.
     */
    private void goToDeviceEdit() {
		Fragment fragment = new DeviceEditFragment();
		Bundle bundle = new Bundle();
		bundle.putString("editType", "update");
		bundle.putInt("deviceId", mDevice.getId());
		bundle.putInt("titleTheme", 0);
		fragment.setArguments(bundle);
		addContent(fragment);
	}
    
    private void jump(int toId, Bundle bundle) {
		// Closes the wait dialog shown by the alarm or disk click, because jump is only reached
		// from their query callbacks.
		hindProgressDialog();
		Fragment fragment = null;
		// 跳转目的地判断
		switch (toId) {
			case R.id.devicemanager_alarmcontrol_layout:
				fragment = new AlarmOutFragment();
				break;
			case R.id.devicemanager_hdd_layout:
				fragment = new DeviceDiskInfoListFragment();
				break;
		}

		if (fragment != null) {
			fragment.setArguments(bundle);
			// Replaces this fragment with no way back, unlike addContent, whose back-stack entry
			// brings it back with its view made again.
			switchContent(fragment);
		}
	}

    @InjectClickListener(R.id.devicemanager_alarmcontrol_layout)
	private void onAlarmOutClick(View v) {
        // The wait dialog cannot be dismissed by the user; it closes in onQueryResult on every
        // path.
        showProgressDialog(getString(R.string.common_msg_wait), false); 
		// Asynchronous; the outcome arrives in onQueryResult.
		AlarmOutModule.instance().queryStates(mDevice, this);
	}
    
    @InjectClickListener(R.id.devicemanager_hdd_layout)
	private void onHDDClick(View v) {
        showProgressDialog(getString(R.string.common_msg_wait), false); 
		// Asynchronous; the outcome arrives in onQueryDiskInfoResult, which closes the dialog.
		DiskModule.instance().queryDiskInfo(mDevice, this);
	}
    
    // 远程配置
    @InjectClickListener(R.id.devicemanager_remoteconfig_layout)
    private void onRemoteConfigClick(View v) {
        Fragment fragment = new TeleConfigListFragment();
        Bundle bundle = new Bundle();
        // The remote-config fragment reads the device id under the key "id", not "deviceId".
        bundle.putInt("id", mDevice.getId());
        fragment.setArguments(bundle);
        addContent(fragment);
    }
    
	public void onClick(View v) {
	    int id = v.getId();
	    // Taps repeated on the same view within UIUtility's fast-click window are ignored, so the
	    // editor is not opened twice.
	    boolean isFastDoubleClick = UIUtility.isFastDoubleClick(id);
        if (!isFastDoubleClick) {
    		switch (v.getId()) {
    			case R.id.devicemanager_editdevice_layout:
    				goToDeviceEdit();
    				break;
    			
    		}
        }
	}
	@Override
	public void onQueryResult(int result, int deviceID, ALARM_CONTROL[] alarmCtrols) {
	    // If the page is no longer shown when the answer arrives, only the dialog is closed and
	    // the result is dropped.
	    if (!isVisible()) {
            hindProgressDialog();
            return;
        }
	    
	    if (result == 0) {
    		// Only a non-null, empty array counts as "no alarm outputs"; a null array still goes
    		// to the alarm page, with a null channel list.
    		if (alarmCtrols!=null && alarmCtrols.length <=0) {
    		    hindProgressDialog();
    			showToast(getString(R.string.remote_no_alarm_out));
    		} else {
    		    List<AlarmChannel>  mAlarmItems = null;
        	    if(alarmCtrols != null){
        	        // Each returned index/state pair becomes an AlarmChannel that is written to
        	        // the database for this device, with the "remote_alarm_out" string as the
        	        // name.
        	        List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();//save into database 
            		for (int i = 0; i < alarmCtrols.length; i++) {
    					AlarmChannel alarmChannel = new AlarmChannel();
            			alarmChannel.setNum(alarmCtrols[i].index);
            			alarmChannel.setState(alarmCtrols[i].state);
            			alarmChannels.add(alarmChannel);
            		}
            		
            		AlarmChannelManager.instance().updateAlarmChannlsByDev(mDevice.getId(), alarmChannels, getString(R.string.remote_alarm_out));
            		
        			// The list passed on is read back from the database after the update, not
        			// taken from the query result.
        			mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDevice.getId());
        	    }
    			Bundle bundle = new Bundle();
    			bundle.putSerializable("alarmChannels", (Serializable)mAlarmItems);
            	bundle.putInt("deviceId", mDevice.getId());
    			jump(R.id.devicemanager_alarmcontrol_layout,bundle);
    		}
	    } else {
            hindProgressDialog();
            // One specific error code shows its own ErrorHelper message; every other failure shows
            // the message for code 20003.
            if (result == -2147483623) {
                showToast(ErrorHelper.getError(result,getActivity()));
            } else {
                showToast(ErrorHelper.getError(20003, getActivity()));
            }
        }
	}

	@Override
	public void onQueryDiskInfoResult(int result, int deviceID, SDK_HARDDISK_STATE diskInfo) {
	    if (!isVisible()) {
            hindProgressDialog();
            return;
        }
	    if (result == 0) {
			// A successful answer reporting zero (or fewer) disks shows a toast and stays on this
			// page.
			if(diskInfo.dwDiskNum <=0 ) {
			    hindProgressDialog();
				showToast(getString(R.string.hdd_report_no_disk));
			} else{
				Bundle bundle = new Bundle();
               	// The whole disk state object is passed to the disk list page as a Serializable.
               	bundle.putSerializable("diskInfo", diskInfo);
               	bundle.putInt("deviceId", mDevice.getId());
               	jump(R.id.devicemanager_hdd_layout,bundle);
			}
		} else {
            hindProgressDialog();
            // Same error handling as the alarm query: one code gets its own message, and all
            // others get the generic 20003 message.
            if (result == -2147483623) {
                showToast(ErrorHelper.getError(result,getActivity()));
            } else {
                showToast(ErrorHelper.getError(20003, getActivity()));
            }
        }
	}
	
}
