/*
 * Lets the user pick wired or Wi-Fi addition during device initialisation. Either choice first
 * asks for the camera permission through HiPermission. Once it is granted, CaptureActivity is
 * started for result with code 100 when the host is one of the add-device activities. Otherwise
 * the scan is handed to a parent DeviceManagerFragment or DoorDeviceManageFragment. A code-100 OK
 * result merges the scan extras into the argument Bundle and moves on to InitEditFragment. The
 * title back button returns to one of three add-device-type pages, chosen by the "isfromDoor1" and
 * "fromDoor" flags.
 */
package com.mm.android.direct.gdmsspad.init;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceManageFragment;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.utility.StringUtility;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/** 绑定设备-选择添加类型 页面
 */
public class InitDeviceTypeFragment extends BaseFragment {

    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(R.id.content_layout)
    private View mContentLayout;
    @InjectView(R.id.device_type_wired)
    private View mWiredLayout;
    @InjectView(R.id.device_type_wifi)
    private View mWifiLayout;

    /**
     * Host activity cached in initDate, but only when arguments exist; otherwise it stays null and
     * the permission callbacks do nothing after a grant.
     */
    private Activity mActivity;
    /**
     * Title theme from "titleTheme", default 0; themes 0 to 3 hide the right scan button again in
     * initTitle.
     */
    private int mTitleTheme = 0;

    //==============================================子线程消息处理===============================================

    @Override
    public void handleMessege(Message msg) {
    }

    //==============================================Override===============================================

    /**
     * 初始化数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView so mActivity and mTitleTheme are set before the listeners and
        // title use them.
        initDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initViewElement uses the injected fields, so it must follow the base class building the
        // view.
        initViewElement(view);
        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = null;
        root = inflater.inflate(R.layout.init_device_type_list_layout, container, false);
        return root;
    }

    //==============================================Init===============================================

    /**
     * 初始化参数.
     */
    private void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Set only inside the Bundle check, so a fragment created without arguments never
            // caches its activity.
            mActivity = getActivity();
            mTitleTheme = bundle.getInt("titleTheme", 0);
        }
    }

    /**
     * 初始化界面
     */
    private void initViewElement(View view) {
        initTitle();
        mWifiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both choices lead to scanning, so the camera permission is requested before
                // either path continues.
                HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.CAMERA,
                        new PermissionCallback() {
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
                                // Without a cached activity the grant leads nowhere.
                                if (mActivity == null) {
                                    Log.d("tester", "null");
                                    return;
                                }
                                if (mActivity instanceof AddDeviceActivity ||
                                        getActivity() instanceof DoorAddDeviceActivity) {
                                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                    Bundle bundle = new Bundle();
                                    // CaptureActivity gets fromInit true and isWifi true; the
                                    // wired branch sends the same keys with isWifi false.
                                    bundle.putBoolean("fromInit", true);
                                    bundle.putBoolean("isWifi", true);
                                    intent.putExtras(bundle);
                                    // Started from this fragment, so the result comes back to its
                                    // own onActivityResult with request code 100.
                                    startActivityForResult(intent, 100);
                                } else {
                                    // In other hosts the parent fragment starts the scan, with
                                    // true marking Wi-Fi. If the parent is neither type, the tap
                                    // has no effect.
                                    if (getParentFragment() instanceof DeviceManagerFragment) {
                                        ((DeviceManagerFragment) getParentFragment()).goCaptureActivity(true);
                                    } else if (getParentFragment() instanceof DoorDeviceManageFragment) {
                                        ((DoorDeviceManageFragment) getParentFragment()).goCaptureActivity(true, getArguments());
                                    }
                                    
                                }

                            }
                        });
            }
        });
        mWiredLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.CAMERA,
                        new PermissionCallback() {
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
                                // Same flow as the Wi-Fi choice, but the grant is ignored when
                                // mActivity is null, and false marks the wired type.
                                if (mActivity != null) {
                                    if (mActivity instanceof AddDeviceActivity ||
                                            mActivity instanceof DoorAddDeviceActivity) {
                                        Intent intent = new Intent(mActivity, CaptureActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("fromInit", true);
                                        bundle.putBoolean("isWifi", false);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 100);
                                    } else {
                                        // The door parent also receives this fragment's arguments,
                                        // so its flags travel with the scan.
                                        if (getParentFragment() instanceof DeviceManagerFragment) {
                                            ((DeviceManagerFragment) getParentFragment()).goCaptureActivity(false);
                                        } else if (getParentFragment() instanceof DoorDeviceManageFragment) {
                                            ((DoorDeviceManageFragment) getParentFragment()).goCaptureActivity(false, getArguments());
                                        }
                                        
                                    }
                                }

                            }
                        });
            }
        });
    }

    /**
     * 扫描结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and any result other than OK, are ignored. A code-100 OK scan moves
        // to InitEditFragment.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Fragment fragment = new InitEditFragment();
            // putAll overwrites argument keys that share names with the scan extras. The modified
            // Bundle then becomes InitEditFragment's arguments. An OK result must carry extras.
            getArguments().putAll(data.getExtras());
            fragment.setArguments(getArguments());
            switchContent(fragment);
        }
    }

    //==============================================跳转处理===============================================

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // The title text is built once here; themes only change its look through setTheme.
        mTitle.setTitleText(StringUtility.removeColon(getString(R.string.device_init_choose)));
        mTitle.setTheme(mTitleTheme);
        mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftListener(new TitleClickListener() {

            @Override
            public void onClick(View v) {
            	Bundle bundle = getArguments();
            	// The Bundle is not null-checked here, so this back action needs arguments.
            	// "isfromDoor1" takes precedence over "fromDoor", and with neither flag
            	// AddDeviceTypeFragment is used.
            	if (bundle.getBoolean("isfromDoor1")) {
            		Fragment fragment = new DoorDeviceTypeFragment();
                    fragment.setArguments(getArguments());
                    switchContent(fragment);
				}else if(bundle.getBoolean("fromDoor")){
					Fragment fragment = new DoorAddDeviceTypeFragment();
					fragment.setArguments(getArguments());
					switchContent(fragment);
				}else {
					Fragment fragment = new AddDeviceTypeFragment();
					fragment.setArguments(getArguments());
					switchContent(fragment);
				}
            }
        });
        // The scan icon is set and shown here, then the theme switch below may hide it again.
        mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleClickListener() {
            @Override
            public void onClick(View v) {
            	Intent openCameraIntent = new Intent(getActivity(),CaptureActivity.class);
            	// Started through the parent fragment with code 121, so the result goes to the
            	// parent, not to this fragment's onActivityResult, which handles only 100.
            	getParentFragment().startActivityForResult(openCameraIntent,121);
            	
            }
        });
        // Themes 0 to 3 all hide the right button, so the scan icon stays visible only for other
        // theme values.
        switch (mTitleTheme) {
        case 0:
        case 1:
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

    /**
     * 跳转.
     * 
     * @param content
     *            目标fragment.
     */
    private void switchContent(Fragment content) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the whole page in the enclosing right_fragment container.
        transaction.replace(R.id.right_fragment, content);
        // The back-stack entry named after this class lets Back from the next page return here.
        transaction.addToBackStack(InitDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

}
