package com.mm.android.direct.gdmsspad.init;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.Component.SmartConfig.SmartConfigSender;
import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

/**
 * Second step of the Wi-Fi init: sends the Wi-Fi name and password to the device (its serial
 * number is the device's ip) and searches the LAN until it shows up. An uninitialised device goes
 * on to the password page, an initialised one to the result page; after TIME_OUT seconds the
 * failure with a retry button is shown.
 */
public class InitStep2Fragment extends BaseFragment implements CB_fSearchDevicesCB, View.OnClickListener {

	private static final int TICK = 1;
	private static final int FOUND = 2;
	private static final int TIME_OUT = 60;

	private int mTitleTheme = 0;
	private int mDeviceType = -1;
	private String mSN;
	private String mSSID;
	private String mSSIDPassword;

	private TextView mTimeText;
	private View mProgressBar;
	private View mErrorLayout;
	private long mSearchHandle = 0;
	private int mLeftTime;
	private boolean mFound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			mTitleTheme = b.getInt("titleTheme", 0);
			mSSID = b.getString("ssid");
			mSSIDPassword = b.getString("ssidPassword");
			Device device = (Device) b.getSerializable("device");
			if (device != null) {
				mDeviceType = device.getType();
				mSN = device.getIp();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smartconfig_step2, container, false);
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
			postToActivity(1002, null, R.id.content);
		} else {
			postToActivity(1002, null, R.id.main_fragment);
		}
		startConfig();
	}

	@Override
	public void onDestroyView() {
		stopConfig();
		super.onDestroyView();
	}

	private void startConfig() {
		mFound = false;
		mLeftTime = TIME_OUT;
		mErrorLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mTimeText.setVisibility(View.VISIBLE);
		mTimeText.setText(mLeftTime + getString(R.string.remote_second));
		SmartConfigSender.start(mSN, mSSID, mSSIDPassword);
		mSearchHandle = INetSDK.StartSearchDevices(this);
		mHandler.sendEmptyMessageDelayed(TICK, 1000);
	}

	private void stopConfig() {
		mHandler.removeMessages(TICK);
		SmartConfigSender.stop();
		if (mSearchHandle != 0) {
			INetSDK.StopSearchDevices(mSearchHandle);
			mSearchHandle = 0;
		}
	}

	@Override
	public void invoke(DEVICE_NET_INFO_EX info) {
		String sn = StringUtility.byteArray2String(info.szSerialNo);
		if (mSN != null && sn != null && mSN.toUpperCase().equals(sn.toUpperCase())) {
			mHandler.obtainMessage(FOUND, info).sendToTarget();
		}
	}

	@Override
	public void handleMessege(Message msg) {
		if (getView() == null || mFound) {
			return;
		}
		switch (msg.what) {
		case TICK:
			mLeftTime--;
			if (mLeftTime <= 0) {
				stopConfig();
				mProgressBar.setVisibility(View.GONE);
				mTimeText.setVisibility(View.GONE);
				mErrorLayout.setVisibility(View.VISIBLE);
			} else {
				mTimeText.setText(mLeftTime + getString(R.string.remote_second));
				mHandler.sendEmptyMessageDelayed(TICK, 1000);
			}
			break;
		case FOUND:
			mFound = true;
			stopConfig();
			DEVICE_NET_INFO_EX info = (DEVICE_NET_INFO_EX) msg.obj;
			InitConfigFragment parent = (InitConfigFragment) getParentFragment();
			// Only the last bit of the init status is read, as InitEditFragment does: 1 is
			// uninitialised.
			byte[] s = StringUtility.getByteArray(info.byInitStatus);
			if (s[s.length - 1] == 1) {
				parent.goPwdFragment(info);
			} else {
				parent.goResultFragment();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.retry) {
			startConfig();
		}
	}
}
