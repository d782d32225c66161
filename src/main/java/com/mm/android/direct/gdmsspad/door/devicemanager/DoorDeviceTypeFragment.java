/*
 * Presents the ways to add a door device. The P2P, IP and smart-config entries open
 * DoorDeviceDetailFragment in add mode with the type number taken from the tapped view's tag. The
 * init entry opens InitDeviceTypeFragment with the isfromDoor1 flag, and the scan icon starts
 * CaptureActivity. The titleTheme argument picks the title style and background, and themes 2 and
 * 3 also hide the scan icon.
 */
package com.mm.android.direct.gdmsspad.door.devicemanager;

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
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.init.InitDeviceTypeFragment;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.utility.StringUtility;

public class DoorDeviceTypeFragment extends BaseFragment
{

    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(R.id.content_layout)
    private View mContentLayout;
    /**
     * goDeviceEdit reads tags 0, 3 and 5 as the type numbers, matching the numbers
     * DoorDeviceCardFragment uses for the same ids.
     */
    @InjectView(tag = 0, value = R.id.device_type_p2p)
    private View mP2PLayout;
    @InjectView(tag = 3, value = R.id.device_type_ip)
    private View mIPLayout;
    @InjectView(tag = 5, value = R.id.device_type_smart_config)
    private View mWifiLayout;
    @InjectView(R.id.device_type_init)
    private View mInitLayout;

    /**
     * Stays 0 when no arguments or no titleTheme key are given.
     */
    private int mTitleTheme = 0;

    @Override
    public void handleMessege(Message msg)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mRootView = super.onCreateView(inflater, container, savedInstanceState);
        initViewElement(mRootView);
        return mRootView;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mrootView = inflater.inflate(R.layout.door_device_type_list_layout, container, false);
        return mrootView;
    }

    private void initDate()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mTitleTheme = bundle.getInt("titleTheme", 0);
        }
    }

    private void initViewElement(View mRootView)
    {
        initTitle();
    }

    private void initTitle()
    {
        mTitle.setTitleText(StringUtility.removeColon(getString(R.string.dev_type)));
        mTitle.setTheme(mTitleTheme);
        mTitle.setLeftVisibility(View.INVISIBLE);
        mTitle.setRightIcon(R.drawable.device_body_scanning_h);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                // Started through the parent fragment, so the scan result with request code 121
                // arrives in the parent's onActivityResult; this fragment must be nested.
                getParentFragment().startActivityForResult(openCameraIntent, 121);
            }
        });
        switch (mTitleTheme)
        {
        case 0:
        case 1:
        {
            mContentLayout.setBackgroundDrawable(null);
        }
            break;
        case 2:
        case 3:
        {
            mContentLayout.setBackgroundResource(R.drawable.common_popup_form_bg);
            // Popup themes also hide the scan icon that was made visible above.
            mTitle.setRightVisibility(View.INVISIBLE);
        }
            break;
        default:
            break;
        }
    }

    @InjectClickListener(value = R.id.device_type_p2p, id4 = R.id.device_type_ip, id5 = R.id.device_type_smart_config)
    private void goDeviceEdit(View view)
    {
        // the device type is carried in the view tag
        int deviceType = (Integer) view.getTag();
        BaseFragment detailFragment = new DoorDeviceDetailFragment();
        // Shares this fragment's arguments so titleTheme travels to the detail page; a null bundle
        // would throw here.
        Bundle bundle = getArguments();
        bundle.putInt("type", deviceType);
        bundle.putString("editType", "add");
        detailFragment.setArguments(bundle);
        switchContent(detailFragment);
    }

    @InjectClickListener(R.id.device_type_init)
    private void goDeviceInit(View view)
    {
        Fragment DeviceTypeFragment = new InitDeviceTypeFragment();

        Bundle bundle = getArguments();
        // The flag rides along with the existing arguments, including titleTheme, into
        // InitDeviceTypeFragment.
        bundle.putBoolean("isfromDoor1", true);

        DeviceTypeFragment.setArguments(bundle);
        switchContent(DeviceTypeFragment);
    }

    private void switchContent(Fragment to)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.right_fragment, to);
        // Named after this class, so Back from either pushed page returns to this type list;
        // commitAllowingStateLoss still commits after the state was saved.
        transaction.addToBackStack(DoorDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }
}
