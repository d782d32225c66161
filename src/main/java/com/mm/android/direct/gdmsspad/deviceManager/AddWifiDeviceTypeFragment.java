/*
 * Shows a two-entry menu for adding a device, one entry for Wi-Fi setup and one for plain adding,
 * under a title bar with back and scan icons. onCreate reads the title theme from the arguments,
 * and onCreateView then builds the title and the click handlers. Each entry opens
 * DeviceEditFragment in the right_fragment container, passing the arguments bundle extended with a
 * device type code and the "add" edit type. The back icon returns to AddDeviceTypeFragment with
 * the same arguments.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.utility.StringUtility;

public class AddWifiDeviceTypeFragment extends BaseFragment {
    @InjectView(R.id.common_title)
    private CommonTitle                mTitle;
    @InjectView(R.id.content_layout)
    private View                       mContentLayout;

    @InjectView(R.id.device_type_add)
    private View                mAddLayout;                      // 无线设备添加
    @InjectView(R.id.device_type_wifi)
    private View               mWifiLayout;                      // wifi设置
    
    

    /**
     * Title bar theme index, read from the "titleTheme" argument and left at 0 when there are no
     * arguments; it also decides whether the scan icon ends up hidden.
     */
    private int                mTitleTheme                 = 0;
    
    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Wiring runs after the base view exists, because initViewElement uses the title and the
        // two menu rows.
        initViewElement(view);
        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_wifi_type_list_layout, container, false);
        return view;
    }

    /**
     * 设置参数
     */
    private void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitleTheme = bundle.getInt("titleTheme", 0);
        }
    }

    /**
     * 页面设置
     */
    private void initViewElement(View view) {
        initTitle();
        mWifiLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Type code 5 is the same code DeviceCardFragment.goDeviceEdit uses for its
                // smart-config entry. The bundle is this fragment's own arguments object, so the
                // keys written here stay in this fragment's arguments as well.
                BaseFragment targetFragment = new DeviceEditFragment();
                Bundle bundle = getArguments();
                bundle.putInt("type", 5);
                bundle.putString("editType", "add");
                targetFragment.setArguments(bundle);
                switchContent(targetFragment);
            }
        });
        
        mAddLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Type code 0 is the same code DeviceCardFragment.goDeviceEdit uses for its P2P
                // entry; unlike the Wi-Fi entry, this path also passes a title name for the edit
                // page.
                BaseFragment targetFragment = new DeviceEditFragment();
                Bundle bundle = getArguments();
                bundle.putInt("type", 0);
                bundle.putString("editType", "add");
                bundle.putString("titleName", getResources().getString(R.string.dev_add_device));
                targetFragment.setArguments(bundle);
                switchContent(targetFragment);
            }
        });
    }

    /**
     * title设置
     */
    private void initTitle() {
        mTitle.setTitleText(StringUtility.removeColon(getString(R.string.add_device_type_wifi)));
        mTitle.setTheme(mTitleTheme);
        mTitle.setDividerVisibility(View.GONE);
        mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftListener(new TitleClickListener() {

            @Override
            public void onClick(View view) {
                goAddDeviceType();
            }
        });
        mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleClickListener() {

            @Override
            public void onClick(View view) {
                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                // The scan is started from the parent fragment with request code 121, so the
                // decoded result is delivered to the parent's onActivityResult, not to this
                // fragment.
                getParentFragment().startActivityForResult(openCameraIntent, 121);
            }
        });
        // Themes 0 through 3 all hide the scan icon again, so it only stays visible for other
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
        }

    }

    /**
     * 跳转至添加设备方式
     */
    private void goAddDeviceType() {
        // The same arguments bundle goes back to the type chooser, so its theme and any keys added
        // here carry over.
        Fragment targetFragment = new AddDeviceTypeFragment();
        targetFragment.setArguments(getArguments());
        switchContent(targetFragment);
    }
    
    /**
     * Replaces whatever fills right_fragment and records the step on the back stack under this
     * class name, so Back returns here; commitAllowingStateLoss lets the commit run even after
     * state has been saved, though such a step can then be dropped on restore.
     */
    private void switchContent(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.addToBackStack(AddWifiDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

}
