/*
 * Runs the door add-device flow as a stack of fragments in one container, R.id.right_fragment. On
 * a fresh start it shows DoorAddDeviceTypeFragment as the root, and that fragment calls the public
 * go methods. Each go method swaps in a detail or init fragment, pushes a back-stack entry and
 * passes the arguments fromDoor true and titleTheme 2. Fragments report back through
 * handleFragmentEvent, which handles closing, toasts, progress, results and freeze mode itself and
 * forwards any other event to the fragment in the container. mIsFreezeMode, set by those events,
 * decides whether the back key may close the activity.
 */
package com.mm.android.direct.gdmsspad.door.previewdevicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.init.InitDeviceTypeFragment;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;
import com.mm.logic.Define;

public class DoorAddDeviceActivity extends BaseFragmentActivity implements IEventHandler {

  /**
   * True between the LOGIC_ENABLE_FREEZE_MODE and LOGIC_DISENABLE_FREEZE_MODE events; while it is
   * set, onKeyDown ignores the back key.
   */
  public boolean mIsFreezeMode = false;

  /**
   * Overlay from the content layout that is shown and brought above everything else while freeze
   * mode is on.
   */
  private View mFreezeView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.device_manager_common_frame_layout);
    // Outside touches start out not closing the activity; only the freeze-mode disable event turns
    // this on.
    setFinishOnTouchOutside(false);
    mFreezeView = findViewById(R.id.freeze_view);
    // After recreation the fragment manager has already restored the last shown fragment, so the
    // root list is added only on a first start.
    if (savedInstanceState == null) {
      goAddDeviceType();
    }
  }

  /**
   * The three detail methods differ only in the type value given to DoorAddDeviceDetailFragment,
   * here 5; all three pass editType add.
   */
  public void goWifiDeviceDetail() {
    Fragment fragment = new DoorAddDeviceDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("type", 5);
    bundle.putString("editType", "add");
    bundle.putInt("titleTheme", 2);
    bundle.putBoolean("fromDoor", true);
    fragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction =
        getSupportFragmentManager().beginTransaction();

    fragmentTransaction.replace(R.id.right_fragment, fragment);
    // The entry lets the back stack return to the type list; every go method uses the list
    // fragment's class name as the entry name.
    fragmentTransaction.addToBackStack(
        DoorAddDeviceTypeFragment.class.getName());
    // commitAllowingStateLoss does not throw if the activity state was already saved, but the swap
    // may then be lost on restore.
    fragmentTransaction.commitAllowingStateLoss();
  }

  public void goP2PDeviceDetail() {
    Fragment fragment = new DoorAddDeviceDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putString("editType", "add");
    bundle.putInt("type", 0);
    bundle.putInt("titleTheme", 2);
    bundle.putBoolean("fromDoor", true);
    fragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction =
        getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.right_fragment, fragment);
    fragmentTransaction.addToBackStack(
        DoorAddDeviceTypeFragment.class.getName());
    fragmentTransaction.commitAllowingStateLoss();
  }

  public void goIPDeviceDetail() {
    Fragment fragment = new DoorAddDeviceDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putString("editType", "add");
    bundle.putInt("type", 3);
    bundle.putInt("titleTheme", 2);
    bundle.putBoolean("fromDoor", true);
    fragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction =
        getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.right_fragment, fragment);
    fragmentTransaction.addToBackStack(
        DoorAddDeviceTypeFragment.class.getName());
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * Puts InitDeviceTypeFragment in the same container and back stack, with no type or editType
   * argument.
   */
  public void goInitDeviceType() {
    Fragment fragment = new InitDeviceTypeFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("titleTheme", 2);
    bundle.putBoolean("fromDoor", true);
    fragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction =
        getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.right_fragment, fragment);
    fragmentTransaction.addToBackStack(
        DoorAddDeviceTypeFragment.class.getName());
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * Root of the flow: unlike the other go methods it adds no back-stack entry, so nothing sits
   * beneath it.
   */
  public void goAddDeviceType() {
    Fragment fragment = new DoorAddDeviceTypeFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("titleTheme", 2);
    bundle.putBoolean("fromDoor", true);
    fragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction =
        getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.right_fragment, fragment);
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * toastFlag selects the event and data carries its payload; fragmentToFragmentFlag is not read.
   */
  @Override public void handleFragmentEvent(int toastFlag, Bundle data,
      int fragmentToFragmentFlag) {
    switch (toastFlag) {
      case AppDefine.EventId.EVENT_DEVICE_CANCEL: {
        finish();
        break;
      }
      case AppDefine.EventId.EVENT_SHOWTOAST: {
        // Toast and progress events read their text from the str key; the progress dialog is not
        // cancelable unless data sets cancelable.
        String message = data.getString("str");
        showToast(message);
        break;
      }
      case AppDefine.EventId.EVENT_SHOWPROGRESS: {
        String message = data.getString("str");
        showProgressDialog(message, data.getBoolean("cancelable", false));
        break;
      }
      case AppDefine.EventId.EVENT_HIDEPROGRESS: {
        hideProgressDialog();
        break;
      }
      case AppDefine.EventId.EVENT_START_PREVIEW: {
        Intent intent = new Intent();
        // The whole event bundle goes back to the caller as extras under the start-live result
        // code.
        intent.putExtras(data);
        setResult(AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_START_LIVE_RESULT_CODE, intent);
        finish();
        break;
      }
      case AppDefine.EventId.EVENT_REFRESH_DEVICELIST: {
        // Reports a successful add to the caller with no data, then closes.
        setResult(AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_SUCCESS_RESULT_CODE, null);
        finish();
        break;
      }
      case Define.EventId.LOGIC_ENABLE_FREEZE_MODE: {
        mIsFreezeMode = true;
        mFreezeView.setVisibility(View.VISIBLE);
        mFreezeView.bringToFront();
        setFinishOnTouchOutside(false);
        break;
      }
      case Define.EventId.LOGIC_DISENABLE_FREEZE_MODE: {
        mIsFreezeMode = false;
        mFreezeView.setVisibility(View.GONE);
        // From here on a touch outside the window closes the activity, unlike the state set in
        // onCreate.
        setFinishOnTouchOutside(true);
        break;
      }
      default: {
        // Any other event becomes a Message with what set to toastFlag and data as its bundle,
        // handed to the fragment now in right_fragment, which must be a BaseFragment.
        BaseFragment fragment = (BaseFragment)
            getSupportFragmentManager().findFragmentById(R.id.right_fragment);
        Message msg = new Message();
        msg.what = toastFlag;
        msg.setData(data);
        fragment.handleMessege(msg);
        break;
      }
    }
  }

  /**
   * Every key-down is reported as handled; back outside freeze mode closes the whole activity
   * through finish rather than stepping back one fragment.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (mIsFreezeMode == false && keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return true;
  }
}
