/*
 * Lets the user confirm a device serial number and then either hands off to Wi-Fi configuration or
 * searches the local network for that device before initialisation. Pressing Next validates the
 * serial; in the non-Wi-Fi case it posts this fragment as a Runnable on mHandler, and run() keeps
 * restarting the NetSDK search while invoke() receives each found device. invoke() and run()
 * report outcomes only as mHandler messages, and handleMessege stops the search and switches to
 * InitPwdFragment, InitResultFragment or a toast. mSearchHandle, tag and isFinish are the shared
 * state between the polling loop, the search callback and teardown.
 */
package com.mm.android.direct.gdmsspad.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.db.Device;
import com.mm.logic.utility.NetWorkUtility;
import com.mm.logic.utility.StringUtility;

public class InitEditFragment extends BaseFragment implements Runnable, CB_fSearchDevicesCB {

	@InjectView(R.id.common_title)
	private CommonTitle mTitle;

	@InjectView(R.id.content_layout)
	private View mContentLayout;

	@InjectView(R.id.devicemanager_next)
	private View mNextBtn;

	@InjectView(R.id.device_sn)
	private EditText mSnEditText;

	private int mTitleTheme = 0;

	/**
	 * Counted in ticks of run(), one tick per second, so the search gives up after about 60
	 * seconds.
	 */
	private static final int TIME_OUT = 60;

	/**
	 * Zero means no search is running; any non-zero handle is stopped before being replaced or
	 * dropped, so at most one search is active.
	 */
	private long mSearchHandle = 0;

	private int tag;

	/**
	 * Filled only by a matching search result and then passed to InitPwdFragment under the key
	 * "devicNetInfo".
	 */
	private DEVICE_NET_INFO_EX devicNetInfo;
	
	/**
	 * Once true, invoke() ignores further search results, so a second match or a late callback
	 * after teardown cannot send another message.
	 */
	private boolean isFinish;

	public static final int SEARCH_SUCCESS = 1;

	public static final int SEARCH_FAILD = 2;
	
	public static final int NOT_INIT = 3;

	@Override
	public void handleMessege(Message msg) {
		// Runs before every outcome so the progress dialog, the pending run() ticks and the active
		// search all stop before the screen changes.
		clearSrc();
		switch (msg.what) {
		case SEARCH_SUCCESS:
			InitPwdFragment pwd = new InitPwdFragment();
			// The found device is put into this fragment's own arguments, and that same Bundle is
			// handed to the next screen.
			getArguments().putSerializable("devicNetInfo", devicNetInfo);
			pwd.setArguments(getArguments());
			switchContent(pwd);
			break;
		case SEARCH_FAILD:
			this.showToast(getResources().getString(R.string.device_init_search_failed));
			break;
		case NOT_INIT:
			InitResultFragment result = new InitResultFragment();
			getArguments().putInt("result", NOT_INIT);
			result.setArguments(getArguments());
			switchContent(result);
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initViewElement(v);
		return v;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.init_edit_list_layout, container, false);
		return v;
	}

	@Override
	public void onDestroyView() {
		// Set before clearing so that any search callback arriving after the view is gone returns
		// early in invoke().
		isFinish = true;
		clearSrc();
		mHandler.removeMessages(SEARCH_SUCCESS);
		mHandler.removeMessages(SEARCH_FAILD);
		mHandler.removeMessages(NOT_INIT);
		super.onDestroyView();
	}

	private void initDate() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTitleTheme = bundle.getInt("titleTheme", 0);
		}
	}

	private void initViewElement(View v) {
		initTitle();

		// Requires the arguments to carry an "sn" entry.
		mSnEditText.setText(this.getArguments().getSerializable("sn").toString());

		mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String devSN = getDeviceSN();
				// Checks run in order: empty serial, then a serial shorter than 8 characters, then
				// no network, and only the first failing check shows a toast.
				if (devSN.length() == 0) {
					InitEditFragment.this.showToast(getResources().getString(R.string.dev_msg_sn_null));
				} else if (devSN.length() < 8) {
					InitEditFragment.this.showToast(getResources().getString(R.string.device_sn_not_exist));
				} else if (!NetWorkUtility.checkNetworkInfo(InitEditFragment.this.getActivity())) {
					InitEditFragment.this.showToast(getResources().getString(R.string.smartconfig_msg_no_wifi));
				} else {
					boolean isWifi = getArguments().getBoolean("isWifi", false);
					if (isWifi) {
						Fragment fragment = new InitConfigFragment();
						Device device = new Device();
						// In the Wi-Fi path the entered serial is stored in the Device's IP field.
						device.setIp(devSN);
						if(getArguments().getBoolean("fromDoor")){
							device.setType(1);
						}
						getArguments().putSerializable("device", device);
						fragment.setArguments(getArguments());
						switchContent(fragment);
					} else {
						InitEditFragment.this.showProgressDialog(getResources().getString(R.string.device_init_searching), false);
						// Resetting tag and isFinish lets a new Next press restart the full
						// timeout and accept matches again.
						tag = 0;
						isFinish = false;
						mHandler.post(InitEditFragment.this);
					}

				}
			}
		});

	}

	// Polls once a second, restarting the device search every 5 ticks until TIME_OUT
	@Override
	public void run() {
		if (tag % 5 == 0) {
			if (mSearchHandle != 0) {
				INetSDK.StopSearchDevices(mSearchHandle);
				mSearchHandle = 0;
			}
			mSearchHandle = INetSDK.StartSearchDevices(InitEditFragment.this);
		}

		// Trace: ticks 0, 5, …, 55 restart the search, and at tag 60 the search is restarted once
		// more before SEARCH_FAILD is sent; handleMessege then stops it through clearSrc.
		if (tag == TIME_OUT) {
			mHandler.obtainMessage(SEARCH_FAILD).sendToTarget();
		} else {
			tag++;
			mHandler.postDelayed(this, 1 * 1000);
		}
	}

	@Override
	public void invoke(DEVICE_NET_INFO_EX devicNetInfoEX) {
		if (isFinish) {
			return;
		}
		String sn = StringUtility.byteArray2String(devicNetInfoEX.szSerialNo);
		// Both sides are upper-cased, so the match ignores letter case.
		if (getDeviceSN().equals(sn.toUpperCase())) {
			isFinish = true;
			byte[] s = StringUtility.getByteArray(devicNetInfoEX.byInitStatus);
			// Only the last byte of the init-status bytes is checked; any value other than 1
			// routes to InitResultFragment with NOT_INIT instead of the password screen.
			if (s[s.length - 1] != 1) {
				Message message = mHandler.obtainMessage(NOT_INIT, s[s.length - 1]);
				mHandler.sendMessage(message);
				return;
			}
			devicNetInfo = devicNetInfoEX;
			mHandler.obtainMessage(SEARCH_SUCCESS).sendToTarget();
		}
	}

	private String getDeviceSN() {
		return mSnEditText.getText().toString().toUpperCase();
	}

	private void initTitle() {
		mTitle.setTitleText(StringUtility.removeColon(getString(R.string.device_init_sn)));
		mTitle.setTheme(mTitleTheme);

		mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
		mTitle.setLeftVisibility(View.VISIBLE);
		mTitle.setLeftListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragment = new InitDeviceTypeFragment();
				fragment.setArguments(getArguments());
				switchContent(fragment);
			}
		});

		mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(InitEditFragment.this.getActivity(), CaptureActivity.class);
				// The parent fragment starts the scanner, so the scan result is delivered to the
				// parent rather than to this fragment.
				getParentFragment().startActivityForResult(openCameraIntent, 121);
			}
		});

		// Themes 0 to 3 hide the scan icon and themes 0 and 1 also clear the content background;
		// any other theme keeps the icon visible.
		switch (mTitleTheme) {
		case 0:
		case 1:
			mContentLayout.setBackgroundDrawable(null);
			mTitle.setRightVisibility(View.INVISIBLE);
			break;
		case 2:
		case 3:
			mTitle.setRightVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

	}

	private void switchContent(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.right_fragment, fragment);
		ft.addToBackStack(InitEditFragment.class.getName());
		// commitAllowingStateLoss lets the switch happen even after the activity has saved its
		// state, which can occur because outcomes arrive as delayed handler messages.
		ft.commitAllowingStateLoss();
	}

	private void clearSrc() {
		this.hindProgressDialog();
		mHandler.removeCallbacks(this);
		if (mSearchHandle != 0) {
			INetSDK.StopSearchDevices(mSearchHandle);
			mSearchHandle = 0;
		}
	}

}
