/*
 * Hosts the add-device flow in a frame with a single fragment slot. On first creation it shows
 * AddDeviceTypeFragment in right_fragment. handleFragmentEvent receives events raised by fragments
 * and either acts on the activity (toast, progress dialog, result and finish, freeze overlay) or
 * forwards the event to whichever fragment fills right_fragment at that moment. Freeze mode,
 * tracked in mIsFreezeMode, shows a covering overlay view and makes the back key do nothing.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.AddWifiDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceTypeFragment;
import com.mm.android.direct.gdmsspad.init.InitDeviceTypeFragment;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;
import com.mm.logic.Define;

public class AddDeviceActivity extends BaseFragmentActivity implements IEventHandler {
	
	private View mFreezeView;
	
	/**
	 * Set and cleared by the freeze-mode events in handleFragmentEvent; while true, onKeyDown
	 * ignores the back key instead of finishing.
	 */
	public boolean mIsFreezeMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager_common_frame_layout);
		// Touches outside the window start out unable to close it; leaving freeze mode later turns
		// this on.
		this.setFinishOnTouchOutside(false);
		mFreezeView = findViewById(R.id.freeze_view);
		// On recreation the fragment manager restores the fragment that was shown, so the first
		// fragment is added only when there is no saved state; adding it again would replace the
		// restored one.
		if (savedInstanceState == null) {
			goAddDeviceType();
		}
	}

	/**
	 * The four go* methods differ only in the fragment class: each passes titleTheme 2 and
	 * replaces whatever is in right_fragment. Only goAddDeviceType is called in this class.
	 */
	private void goInitDeviceType() {
		Fragment fragment = new InitDeviceTypeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("titleTheme", 2);
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		// commitAllowingStateLoss lets the switch run even after state has been saved, at the cost
		// that the change may be lost if the activity is then restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void goDeviceType() {
		Fragment fragment = new DeviceTypeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("titleTheme", 2);
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void goWifiDeviceType() {
		Fragment fragment = new AddWifiDeviceTypeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("titleTheme", 2);
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void goAddDeviceType() {
		Fragment fragment = new AddDeviceTypeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("titleTheme", 2);
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	public void handleFragmentEvent(int msgId, Bundle bundle, int fragmentId) {
		switch (msgId) {
			case AppDefine.EventId.EVENT_DEVICE_CANCEL:
				finish();
				break;
			// The fragment's bundle goes back to the caller inside the result intent, so the
			// caller gets the data it needs to start live preview; then the activity closes.
			case AppDefine.EventId.EVENT_START_PREVIEW: 
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_START_LIVE_RESULT_CODE, intent);
				finish();
				break;
			case AppDefine.EventId.EVENT_SHOWTOAST:
				showToast(bundle.getString("str"));
				break;
			case AppDefine.EventId.EVENT_SHOWPROGRESS:
				// cancelable defaults to false when the bundle lacks it.
				showProgressDialog(bundle.getString("str"), bundle.getBoolean("cancelable",false));
				break;
			case AppDefine.EventId.EVENT_HIDEPROGRESS:
				hideProgressDialog();
				break;
			case AppDefine.EventId.EVENT_REFRESH_DEVICELIST:
				// No data is returned; the result code alone tells the caller that a device was
				// added.
				setResult(AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_SUCCESS_RESULT_CODE, null);
				finish();
				break;
			case Define.EventId.LOGIC_ENABLE_FREEZE_MODE:
				mIsFreezeMode = true;
				// The overlay is brought above the fragment so that it takes the touches, and
				// outside touches are kept from closing the window.
				mFreezeView.setVisibility(View.VISIBLE);
				mFreezeView.bringToFront();
				setFinishOnTouchOutside(false);
				break;
			case Define.EventId.LOGIC_DISENABLE_FREEZE_MODE:
				mIsFreezeMode = false;
				mFreezeView.setVisibility(View.GONE);
				setFinishOnTouchOutside(true);
				break;
			default:
				// Any other event is forwarded to the fragment currently shown
				BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.right_fragment);
				Message message = new Message();
				message.what = msgId;
				message.setData(bundle);
				baseFragment.handleMessege(message);
				break;
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as handled because the method returns true. In freeze mode back is
		// ignored; otherwise back finishes the activity, and other keys do nothing.
		if(mIsFreezeMode){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				return true;
			}
		}else{
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finish();
			}
		}
		return true;
	}
}
