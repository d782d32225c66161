/*
 * Shows the settings page of one device found by the deviceId argument: its name in the title, a
 * delete icon and an edit row. The device is reloaded each time the view is made. The edit row
 * opens DoorDeviceDetailFragment in update mode, and the delete icon sends EVENT_DELETE_DEVICE to
 * the hosting activity.
 */
package com.mm.android.direct.gdmsspad.door.devicemanager;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.devTitle.DeviceManagerTitle;
import com.mm.android.direct.gdmsspad.widget.devTitle.TitleClickListener;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

public class DoorDeviceSettingFragment extends BaseFragment implements View.OnClickListener
{
    private View mRootView;

    private View mDeviceEditLayout;

    /**
     * Null when no stored device has the given id; the view then gets no title text and no edit
     * handler.
     */
    private Device mDevice;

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
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        // Re-read on every view, so coming back from the edit page shows the saved name.
        initDate();
        initViewElement(mRootView);
        return mRootView;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.door_device_setting_fragment_layout, container, false);
        return mRootView;
    }

    private void initDate()
    {
        Bundle bundle = getArguments();
        // -1 is used when the key is missing; the arguments bundle itself must exist or this
        // throws.
        int deviceId = bundle.getInt("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
    }

    private void initViewElement(View mRootView)
    {
        if (mDevice != null)
        {
            initTitle(mRootView);

            mDeviceEditLayout = mRootView.findViewById(R.id.devicemanager_editdevice_layout);
            // The page itself is the click listener, and onClick routes by view id.
            mDeviceEditLayout.setOnClickListener(this);
        }
    }

    private void initTitle(View rootView)
    {
        View titleView = rootView.findViewById(R.id.title_layout);
        DeviceManagerTitle commonTitle = new DeviceManagerTitle(titleView);
        commonTitle.setTitleText(mDevice.getDeviceName());
        commonTitle.setLeftVisibility(View.INVISIBLE);
        commonTitle.setRightIcon(R.drawable.common_title_delete);
        commonTitle.setRightVisibility(View.VISIBLE);
        commonTitle.setRightListener(new TitleClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", mDevice.getId());
                // Deletion is left to the activity, which receives the event id with no data
                // object.
                sendToActivity(AppDefine.EventId.EVENT_DELETE_DEVICE, null, R.id.content);
            }
        });
    }

    private void switchContent(Fragment to)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.right_fragment, to);
        // Unnamed back stack entry; Back returns here, and onCreateView reloads the device.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void goToDeviceEdit()
    {
        Fragment detailFragment = new DoorDeviceDetailFragment();

        // A fresh bundle carries update mode, this device's id and always theme 0.
        Bundle bundle = new Bundle();
        bundle.putString("editType", "update");
        bundle.putInt("deviceId", mDevice.getId());
        bundle.putInt("titleTheme", 0);

        detailFragment.setArguments(bundle);
        switchContent(detailFragment);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Taps that UIUtility.isFastDoubleClick reports as a quick repeat for this id are dropped,
        // so one tap pushes one edit page.
        if (!UIUtility.isFastDoubleClick(id))
        {
            switch (id)
            {
            case R.id.devicemanager_editdevice_layout:
            {
                goToDeviceEdit();
            }
                break;
            default:
                break;
            }
        }

    }
}
