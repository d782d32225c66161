/*
 * Arguments read in onCreate set the device, the Wi-Fi credentials and the layout theme.
 * onViewCreated posts the step-two event and calls startConfig, which starts the sender, the SDK
 * search and a one-second TICK chain on mHandler. invoke runs on the SDK thread and only posts
 * FOUND. handleMessege runs every UI change: it counts down to the failure view or, on FOUND,
 * hands over to onDeviceFound. stopConfig is shared by the timeout, the found case and
 * onDestroyView, and mFound with the view check keeps late messages from acting twice. Subclasses
 * override isWantedSN and onDeviceFound.
 */
package com.mm.android.direct.gdmsspad.smartconfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.Component.SmartConfig.SmartConfigSender;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.SmartConfigFragment;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.AlarmChannelManager;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.Define;
import com.mm.logic.utility.StringUtility;

import java.util.UUID;

/**
 * Step2: sends the Wi-Fi name and password to the device (its serial number is the device's ip)
 * and searches the LAN until the device shows up. Then the device is stored and Step3 follows;
 * after TIME_OUT seconds without it the failure with a retry button is shown. The Wi-Fi init's
 * step 2 differs only in how the serial number is matched and what follows when it is found.
 */
public class Step2Fragment extends BaseFragment implements CB_fSearchDevicesCB, View.OnClickListener {

	/**
	 * TICK and FOUND are what codes for mHandler. TIME_OUT is the countdown start in seconds, and
	 * one TICK takes off one second.
	 */
	private static final int TICK = 1;
	private static final int FOUND = 2;
	private static final int TIME_OUT = 60;

	private int mTitleTheme = 0;
	/**
	 * Stays -1 until a device comes in the arguments. Type 1 sends the step-two event to
	 * R.id.content, and any other type sends it to R.id.main_fragment.
	 */
	private int mDeviceType = -1;
	private Device mDevice;
	private String mSSID;
	private String mSSIDPassword;

	private TextView mTimeText;
	private View mProgressBar;
	private View mErrorLayout;
	/**
	 * 0 means no search is running. stopConfig relies on this, so StopSearchDevices is called at
	 * most once for each start.
	 */
	private long mSearchHandle = 0;
	private int mLeftTime;
	/**
	 * Set on the first FOUND. After that, handleMessege drops every queued TICK or FOUND, so a
	 * device that answers several searches is stored once.
	 */
	private boolean mFound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		// The keys read here are titleTheme (default 0), device, ssid and ssidPassword. The same
		// bundle is later passed on to Step3 with two more ints.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTitleTheme = bundle.getInt("titleTheme", 0);
			mDevice = (Device) bundle.getSerializable("device");
			mSSID = bundle.getString("ssid");
			mSSIDPassword = bundle.getString("ssidPassword");
			if (mDevice != null) {
				mDeviceType = mDevice.getType();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both layouts must hold the time, progressBar, search_error_layout and retry ids, because
		// the lookups below run on whichever one is kept.
		View view = inflater.inflate(R.layout.smartconfig_step2, container, false);
		// Themes 2 and 3 use the dialog layout. Any other value keeps the default layout.
		switch (mTitleTheme) {
		case 2:
		case 3:
			view = inflater.inflate(R.layout.smartconfig_step2_dialog, container, false);
			break;
		default:
			break;
		}
		mTimeText = (TextView) view.findViewById(R.id.time);
		mProgressBar = view.findViewById(R.id.progressBar);
		mErrorLayout = view.findViewById(R.id.search_error_layout);
		view.findViewById(R.id.retry).setOnClickListener(this);
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mDeviceType == 1) {
			postToActivity(Define.EventId.LOGIC_SMART_STEP_TWO, null, R.id.content);
		} else {
			postToActivity(Define.EventId.LOGIC_SMART_STEP_TWO, null, R.id.main_fragment);
		}
		// startConfig is called here rather than in onCreate because it touches the views found in
		// onCreateView.
		startConfig();
	}

	@Override
	public void onDestroyView() {
		// Leaving mid-search ends the tick chain, the sender and the SDK search. It also unlocks
		// back, which startConfig had locked.
		stopConfig();
		setLeftEnable(true);
		super.onDestroyView();
	}

	private void setLeftEnable(boolean enable) {
		// Only a SmartConfigFragment parent has the back control. With any other parent this does
		// nothing.
		if (getParentFragment() instanceof SmartConfigFragment) {
			((SmartConfigFragment) getParentFragment()).setLeftEnable(enable);
		}
	}

	private void startConfig() {
		// The retry button calls this as well, so the countdown, the flag and the visible views of
		// a timed-out round are reset here.
		mFound = false;
		mLeftTime = TIME_OUT;
		mErrorLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mTimeText.setVisibility(View.VISIBLE);
		mTimeText.setText(mLeftTime + getString(R.string.remote_second));
		// Back stays locked while the device is being configured.
		setLeftEnable(false);
		// The credentials are sent while the LAN search runs alongside. invoke compares each
		// reply's serial number with mDevice.getIp().
		SmartConfigSender.start(mDevice.getIp(), mSSID, mSSIDPassword);
		mSearchHandle = INetSDK.StartSearchDevices(this);
		// Each TICK schedules the next one, so the countdown is a chain of delayed messages, not a
		// repeating timer.
		mHandler.sendEmptyMessageDelayed(TICK, 1000);
	}

	private void stopConfig() {
		// Removing the pending TICK breaks the chain, so the countdown stops.
		mHandler.removeMessages(TICK);
		SmartConfigSender.stop();
		if (mSearchHandle != 0) {
			INetSDK.StopSearchDevices(mSearchHandle);
			mSearchHandle = 0;
		}
	}

	/**
	 * Search replies arrive on the SDK thread; the wanted serial number is handed to the UI thread.
	 */
	@Override
	public void invoke(DEVICE_NET_INFO_EX info) {
		// This runs on the SDK's search thread, so no view is touched here. A matching reply goes
		// to the UI thread as FOUND, with info as msg.obj.
		String sn = StringUtility.byteArray2String(info.szSerialNo);
		if (mDevice != null && sn != null && isWantedSN(sn, mDevice.getIp())) {
			mHandler.obtainMessage(FOUND, info).sendToTarget();
		}
	}

	/**
	 * Exact string match. Subclasses may override it to match in another way.
	 */
	protected boolean isWantedSN(String sn, String wanted) {
		return sn.equals(wanted);
	}

	@Override
	public void handleMessege(Message msg) {
		// Messages that arrive after the view is destroyed, or after the device was found, are
		// ignored.
		if (getView() == null || mFound) {
			return;
		}
		switch (msg.what) {
		case TICK:
			// For example, the first tick turns 60 into 59. The tick that reaches 0 shows the
			// error layout with retry instead of showing 0.
			mLeftTime--;
			if (mLeftTime <= 0) {
				stopConfig();
				mProgressBar.setVisibility(View.GONE);
				mTimeText.setVisibility(View.GONE);
				mErrorLayout.setVisibility(View.VISIBLE);
				setLeftEnable(true);
			} else {
				mTimeText.setText(mLeftTime + getString(R.string.remote_second));
				mHandler.sendEmptyMessageDelayed(TICK, 1000);
			}
			break;
		case FOUND:
			// The flag is set before stopConfig, so any TICK or FOUND still queued returns early.
			mFound = true;
			stopConfig();
			setLeftEnable(true);
			onDeviceFound((DEVICE_NET_INFO_EX) msg.obj);
			break;
		default:
			break;
		}
	}

	protected void onDeviceFound(DEVICE_NET_INFO_EX info) {
		// The search is already stopped at this point. On -1 the error layout with its retry
		// button is the only way forward.
		int deviceId = insertDevice();
		if (deviceId == -1) {
			showToast(R.string.dev_insert_database_error);
			mProgressBar.setVisibility(View.GONE);
			mErrorLayout.setVisibility(View.VISIBLE);
			return;
		}
		Step3Fragment step3Fragment = new Step3Fragment();
		// The incoming bundle is reused, so Step3 gets titleTheme, device, ssid and ssidPassword
		// as well as deviceId and deviceType.
		Bundle b = getArguments();
		b.putInt("deviceId", deviceId);
		b.putInt("deviceType", mDeviceType);
		step3Fragment.setArguments(b);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_comment, step3Fragment);
		// commitAllowingStateLoss lets the replace run even if FOUND is handled after the activity
		// has saved its state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Stores the device as a new one: default port 37777, one channel, 20 alarm outputs.
	 * Returns its id, -1 on failure.
	 */
	private int insertDevice() {
		try {
			mDevice.setPort("37777");
			mDevice.setChannelCount(1);
			mDevice.setUid(UUID.randomUUID().toString().trim());
			DeviceManager.instance().addDevice(mDevice);
			// The id is read as the devices table sequence just after the insert. On -1, no
			// channels are added and -1 is returned to the caller.
			int deviceId = DBHelper.instance().getSequence("devices");
			if (deviceId != -1) {
				ChannelManager.instance().insertChannelsByDid(deviceId, 1, getString(R.string.remote_chn_num));
				AlarmChannelManager.instance().insertAlarmChannelByDev(deviceId, 20, getString(R.string.fun_alarm_out));
				mDevice.setId(deviceId);
			}
			return deviceId;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.retry) {
			startConfig();
		}
	}
}
