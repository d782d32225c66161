/*
 * Shows the menu of ways to add a device and routes each choice to a follow-up fragment in the
 * right_fragment container, passing this fragment's own arguments along. The titleTheme argument
 * read in onCreate sets the back button's visibility and which of the two init entries shows, so
 * onCreate must run before onCreateView builds the title. The title's right icon asks for camera
 * permission and starts a QR scan with request code 121, whose result onActivityResult parses
 * through DeviceModule. The net-search entry is blocked by a dialog unless Wi-Fi is connected.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.init.InitDeviceTypeFragment;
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

public class AddDeviceTypeFragment extends BaseFragment{
    /**
     * From the "titleTheme" argument, default 0; 2 shows the back button, while 0 and 1 hide the
     * init layout and show the init item instead.
     */
    private int mTitleTheme = 0;
    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(R.id.content_layout)
    private View mContentLayout;
    @InjectView(R.id.add_device_type_wifi)
    private View mWifiLayout;
	@InjectView(R.id.add_device_type_wired)
	private View mWiredLayout;
	@InjectView(R.id.add_device_type_cloud)
	private View mCloudLayout;
	@InjectView(R.id.add_device_type_net_search)
	private View mNetSearchLaytout;
	@InjectView(R.id.add_device_type_init)
	private View mInitLayout;
	@InjectView(R.id.add_device_type_init_item)
	private View mInitItemLayout;
	/**
	 * Set in initDate only when arguments exist; if it stays null, the scan button only logs.
	 */
	private Activity mActivity;
	
	
	/**
	 * This screen reacts to no handler messages.
	 */
	@Override
	public void handleMessege(Message msg) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViewElement(view);
		return view;
	}
	
	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false so the view is returned unattached and the caller places it.
		View view = inflater.inflate(R.layout.add_device_type_list_layout, container, false);
		return view;
	}
	
	 private void initDate(){
	    	Bundle bundle = getArguments();
	    	
	    	if (null != bundle) {
				// A missing key leaves theme 0.
				mTitleTheme = bundle.getInt("titleTheme", 0);
				mActivity = getActivity();
			}
	    }
	
	 private void initViewElement(View view) {
		initTitle();
	 }
	 
	 private void initTitle(){
		 mTitle.setTitleText(StringUtility.removeColon(getString(R.string.dev_type)));
			mTitle.setTheme(mTitleTheme);
			mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
			// Theme 2 shows the back arrow; other themes keep it INVISIBLE, which still reserves
			// its space. Back finishes the hosting activity rather than popping a fragment.
			if (mTitleTheme == 2) {
				mTitle.setLeftVisibility(View.VISIBLE);
			}else {
				mTitle.setLeftVisibility(View.INVISIBLE);
			}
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
					// Only onGuarantee acts; a denied or closed permission request does nothing.
					HiPermission.create(getActivity())
							.checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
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
										// Request code 121: the device manager's own onActivityResult parses it;
										// standalone (no parent) this fragment's does.
										(getParentFragment() != null ? getParentFragment() : AddDeviceTypeFragment.this)
												.startActivityForResult(openCameraIntent, 121);
									}else {
										// With no activity captured in initDate, the scan cannot
										// start and only a log line is written.
										Log.d("scan", "null");
									}
								}
							});
				}
			});
			// Themes other than 0 and 1 keep the visibility set in the layout XML.
			switch (mTitleTheme) {
				case 0:
				case 1:
					mInitLayout.setVisibility(View.GONE);
					mInitItemLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
	 }
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 101 is taken as a finished scan only for request code 121; every other
		// combination is ignored.
		switch(resultCode)
        {
            case 101:
                if(requestCode == 121)
                {
                    Bundle bundle = data.getExtras();
                    // The scanned text arrives in the extra named "request".
                    String scanResult = bundle.getString("request");
                    LogHelper.i("info", "scanResult="+scanResult, null);
                    
                    // On a non-empty list with neither error marker the activity closes; an empty
                    // list leaves the screen open with no message.
                    List<Integer> deviceIds = DeviceModule.instance().parseQRResult(scanResult, 0);
                    if(!deviceIds.isEmpty())
                    {
                        // -11: capture module error, -12: QR decode error
                        if(deviceIds.contains(-11))
                        {
                            showToast(R.string.capture_module_error);
                            break;
                        }
                        else if(deviceIds.contains(-12))
                        {
                            showToast("Scan failed!");
                            break;
                        }
                        getActivity().finish();
                    }
                }
                break;
            default:
                break;
        }
	}
	
	@InjectClickListener(value = R.id.add_device_type_init_item, id2 = R.id.add_device_type_init, id3 = R.id.add_device_type_wifi,
			id4 = R.id.add_device_type_wired, id5 = R.id.add_device_type_cloud, id6 = R.id.add_device_type_net_search)
	private void goDeviceEdit(View view) {
		// Both init ids open the same InitDeviceTypeFragment.
		switch (view.getId()) {
		case R.id.add_device_type_wifi:
			goWifiDeviceType();
			break;
		case R.id.add_device_type_wired:
			goDeviceType();
			break;
		case R.id.add_device_type_cloud:
			goCloudLogin();
			break;
		case R.id.add_device_type_net_search:
			// Only the Wi-Fi network's state is checked; anything but CONNECTED shows a
			// non-cancelable dialog and returns without navigating.
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State mWifi = networkInfo.getState();
			if (mWifi != NetworkInfo.State.CONNECTED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(R.string.device_soft_ap_step2_no_wifi)
	                    .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface arg0, int arg1) {
	                            arg0.dismiss();
	                        }
	                    }).setCancelable(false);
	            builder.show();
				return;
			}
			goNetSearchType();
			break;
		case R.id.add_device_type_init:
			goInitDeviceType();
			break;
		case R.id.add_device_type_init_item:
			goInitDeviceType();
			break;
		default:
			break;
		}
	}
	

	private void goWifiDeviceType() {
		Fragment fragment = new AddWifiDeviceTypeFragment();
		// Each target gets the same arguments bundle, so titleTheme carries over to the next
		// screen.
		fragment.setArguments(getArguments());
		switchContent(fragment);
	}
	
	
	private void goDeviceType() {
		Fragment fragment = new DeviceTypeFragment();
		fragment.setArguments(getArguments());
		switchContent(fragment);
	}
	
	private void goInitDeviceType() {
		Fragment fragment = new InitDeviceTypeFragment();
		fragment.setArguments(getArguments());
		switchContent(fragment);
	}
	
	private void goNetSearchType() {
		Fragment fragment = new DeviceNetSearchFragment();
		fragment.setArguments(getArguments());
		switchContent(fragment);
	}
	
	private void goCloudLogin() {
		Fragment fragment = new DeviceImportCloudFragment();
		fragment.setArguments(getArguments());
		switchContent(fragment);
	}
	
	private void switchContent(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Replaces the right_fragment container and records this class name on the back stack, so
		// Back returns to this menu.
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(AddDeviceTypeFragment.class.getName());
		// Allows the commit after state has been saved, at the cost of the change being lost if
		// that state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
}
