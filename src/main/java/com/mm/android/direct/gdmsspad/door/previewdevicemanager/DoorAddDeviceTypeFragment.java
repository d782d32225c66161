/*
 * Shows the door flow's device-type list and a QR scan button in the title bar. Tapping a list
 * entry casts the host activity to DoorAddDeviceActivity and calls its matching go method, so this
 * fragment only works inside that activity. The title theme is read from the arguments in
 * onCreate, and initTitle applies it while the view is built. The scan button asks for camera
 * permission and then opens CaptureActivity with request code 121. onActivityResult parses the
 * returned text through DeviceModule and closes the host activity when neither listed error code
 * comes back.
 */
package com.mm.android.direct.gdmsspad.door.previewdevicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.buss.device.DeviceModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.utility.StringUtility;

import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DoorAddDeviceTypeFragment extends BaseFragment {

  /**
   * Left empty, so events that the activity forwards to this fragment have no effect.
   */
  @Override public void handleMessege(Message msg) {

  }

  @InjectView(R.id.content_layout) private View mContentLayout;
  @InjectView(R.id.add_device_type_wifi) private View mWifiLayout;
  @InjectView(R.id.add_device_type_p2p) private View mP2PLayout;
  @InjectView(R.id.add_device_type_ip) private View mIPLayout;
  @InjectView(R.id.add_device_type_init) private View mInitLayout;

  @InjectView(R.id.common_title) private CommonTitle mTitle;
  /**
   * Stays 0 when no arguments are given; the host activity passes 2.
   */
  private int mTitleTheme = 0;
  /**
   * Cached in onCreateView so the permission callback can check it for null before starting the
   * scanner.
   */
  private Activity mActivity;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initDate();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Sets the host window to pan for the keyboard and to keep the keyboard hidden when this list
    // appears.
    getActivity().getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    View view =
        super.onCreateView(inflater, container, savedInstanceState);
    mActivity = getActivity();
    initViewElement(view);
    return view;
  }

  @Override
  protected View onCreateChildView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        R.layout.door_add_device_type_list_layout, container, false);
    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Only the scanner's request code is handled; resultCode is not checked, and a null intent
      // just falls through to the super call.
      case 121: {
        if (data == null) {
          break;
        }
        // The scanned text is read from the request extra and parsed by DeviceModule, with a
        // second argument of 1, into a list of codes.
        String strResult = data.getExtras().getString("request");
        List<Integer> list = DeviceModule.instance().parseQRResult(strResult, 1);
        if (list.isEmpty()) {
          // An empty list returns here and skips the super call at the end.
          return;
        }
        // -11 is checked first, so a list holding both -11 and -12 shows only the module error;
        // any other non-empty list closes the host activity.
        if (list.contains(-11)) {
          showToast(R.string.capture_module_error);
        } else if (list.contains(-12)) {
          showToast("Scan failed!");
        } else {
          getActivity().finish();
        }
        break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  // 初始化数据
  private void initDate() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Read here in onCreate so the value is ready before initTitle runs from onCreateView.
      mTitleTheme = bundle.getInt("titleTheme", 0);
    }

  }

  private void initViewElement(View view) {
    initTitle();
  }

  private void initTitle() {
    mTitle.setTitleText(StringUtility.removeColon(getString(R.string.dev_type)));

    mTitle.setTheme(mTitleTheme);
    mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
    mTitle.setLeftVisibility(View.VISIBLE);

    // Back in the title closes the whole host activity, not just this fragment.
    mTitle.setLeftListener(new TitleClickListener() {

      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });

    mTitle.setRightIcon(R.drawable.device_body_scanning_h);
    mTitle.setRightVisibility(View.VISIBLE);
    mTitle.setRightListener(new TitleClickListener() {

      @Override
      public void onClick(View v) {
        // Only onGuarantee acts, so a denied or closed permission prompt leaves the screen
        // unchanged.
        HiPermission.create(getActivity()).checkSinglePermission(
            Manifest.permission.CAMERA, new PermissionCallback() {
              @Override
              public void onClose() {

              }

              @Override
              public void onFinish() {

              }

              @Override
              public void onDeny(String permission, int position) {

              }

              @Override
              public void onGuarantee(String permission, int position) {
                if (mActivity != null) {
                  Intent openCameraIntent = new Intent(mActivity, CaptureActivity.class);
                  /* the scan result comes back through onActivityResult */
                  startActivityForResult(openCameraIntent, 121);
                }
              }
            });

      }
    });

    switch (mTitleTheme) {
      case 0: {
        break;
      }
      case 1: {
        break;
      }
      case 2: {
        break;
      }
      case 3: {
        break;
      }
      default: {
        break;
      }
    }
  }

  @InjectClickListener(value = R.id.add_device_type_wifi,
      id2 = R.id.add_device_type_p2p, id3 = R.id.add_device_type_ip,
      id4 = R.id.add_device_type_init) private void goDeviceEdit(View v) {
    // Each entry id maps to one go method on the host activity; the cast throws ClassCastException
    // if this fragment is hosted by another activity.
    switch (v.getId()) {
      case R.id.add_device_type_wifi: {
        ((DoorAddDeviceActivity) getActivity()).goWifiDeviceDetail();
        break;
      }
      case R.id.add_device_type_p2p: {
        ((DoorAddDeviceActivity) getActivity()).goP2PDeviceDetail();
        break;
      }
      case R.id.add_device_type_ip: {
        ((DoorAddDeviceActivity) getActivity()).goIPDeviceDetail();
        break;
      }
      case R.id.add_device_type_init: {
        ((DoorAddDeviceActivity) getActivity()).goInitDeviceType();
        break;
      }

      default: {
        break;
      }
    }
  }

  /**
   * Does the same replace and back-stack push into right_fragment as the activity's go methods,
   * through this fragment's own FragmentManager.
   */
  private void switchContent(Fragment fragment) {
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction fragmentTransaction =
        fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.right_fragment, fragment);
    fragmentTransaction.addToBackStack(
        DoorAddDeviceTypeFragment.class.getName());
    fragmentTransaction.commitAllowingStateLoss();
    return;
  }

}
