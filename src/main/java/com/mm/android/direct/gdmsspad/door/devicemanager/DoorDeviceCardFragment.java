/*
 * Lists the stored devices as checkable rows and, on confirm, encodes the chosen ones into a
 * string that QRCodeActivity shows. initDate builds mDevices and a parallel mItems list in
 * onCreate. initViewElement then feeds mItems to a CommonCheckAdapter and keeps the select-all
 * icon and the confirm button in step with the selection. The device-type buttons open
 * DoorDeviceDetailFragment in add mode instead, with a type number picked from the tapped view's
 * id. The titleTheme argument sets both the title style and the content background.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.CommonCheckAdapter;
import com.mm.android.direct.gdmsspad.deviceManager.CommonItem;
import com.mm.android.direct.gdmsspad.deviceManager.QRCodeActivity;
import com.mm.buss.device.DeviceModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.db.Device;
import com.mm.logic.utility.UIUtility;

import java.util.ArrayList;
import java.util.List;

public class DoorDeviceCardFragment extends BaseFragment
{
    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(R.id.parent)
    private RelativeLayout mRootView;
    @InjectView(R.id.confirm_parent)
    private View mConfirm;
    @InjectView(R.id.content_layout)
    private View mContentLayout;
    @InjectView(R.id.common_list)
    private ListView mListView;
    @InjectView(R.id.title_right)
    private View mTitleRightBtn;
    private CommonCheckAdapter mAdapter;
    /**
     * Built in the same order as mDevices, so adapter index i names mDevices.get(i); confirmClick
     * relies on this.
     */
    private List<CommonItem> mItems;
    private List<Device> mDevices;
    /**
     * Read from the titleTheme argument; 0 and 1 clear the content background, and 2 and 3 use the
     * popup form background.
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
        // Runs before the view is built so the adapter gets its items; without arguments, mItems
        // and mDevices stay null.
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
        View mrootView = inflater.inflate(R.layout.common_sectitle_list_btn_layout, container, false);
        return mrootView;
    }

    private void initDate()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mTitleTheme = bundle.getInt("titleTheme", 0);
            mDevices = DeviceModule.instance().getAllDevice(1, getActivity());
            mItems = new ArrayList<CommonItem>();
            for (Device device : mDevices)
            {
                CommonItem item = new CommonItem(device.getId(), device.getDeviceName());
                mItems.add(item);
            }
        }
    }

    private void initViewElement(View mRootView)
    {
        initTitle();
        View headView = new View(getActivity());
        // The empty header takes list position 0, so adapter item i shows at position i + 1.
        mListView.addHeaderView(headView);
        mAdapter = new CommonCheckAdapter(mItems, true, true, getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position is offset by the header view
                mAdapter.changeItemSelect(position - 1);
                // The select-all icon lights only when every row is checked, and confirm is
                // enabled while at least one row is checked.
                mTitleRightBtn.setSelected(mAdapter.isAllSelected());
                if (mAdapter.getSeletedList().size() == 0)
                {
                    UIUtility.setEnabled(mConfirm, false);
                }
                else
                {
                    UIUtility.setEnabled(mConfirm, true);
                }
            }
        });
        // Confirm starts disabled until a row tap or select-all turns it on.
        UIUtility.setEnabled(mConfirm, false);
    }

    private void initTitle()
    {
        mTitle.setTitleText(getString(R.string.common_dev_list));
        mTitle.setTheme(mTitleTheme);
        mTitle.setLeftVisibility(View.GONE);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightIcon(R.drawable.devicemanager_softkey_selectall);
        mTitle.setRightListener(new TitleClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Inverts the icon's state: tapping a selected icon clears every row and disables
                // confirm, while tapping an unselected one checks all rows and enables it.
                boolean check = !v.isSelected() ? true : false;
                mTitleRightBtn.setSelected(check);
                mAdapter.changeAllSelect(check);
                UIUtility.setEnabled(mConfirm, check);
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
        }
            break;
        default:
            break;
        }
    }

    @InjectClickListener(value = R.id.device_type_p2p, id2 = R.id.device_type_quick_ddns, id3 = R.id.device_type_dahua_ddns,
            id4 = R.id.device_type_ip, id5 = R.id.device_type_smart_config)
    private void goDeviceEdit(View view)
    {
        // 3, the same value as the IP entry, is kept for any id not matched below.
        int deviceType = 3;
        switch (view.getId())
        {
        case R.id.device_type_ip:
        {
            deviceType = 3;
        }
            break;
        case R.id.device_type_p2p:
        {
            deviceType = 0;
        }
            break;
        case R.id.device_type_dahua_ddns:
        {
            deviceType = 2;
        }
            break;
        case R.id.device_type_quick_ddns:
        {
            deviceType = 1;
        }
            break;
        case R.id.device_type_smart_config:
        {
            deviceType = 5;
        }
            break;
        default:
            break;
        }

        BaseFragment detailFragment = new DoorDeviceDetailFragment();
        // This fragment's own arguments are handed on with type and editType added, so titleTheme
        // reaches the detail page too; getArguments() must not be null here.
        Bundle bundle = getArguments();
        bundle.putInt("type", deviceType);
        bundle.putString("editType", "add");
        detailFragment.setArguments(bundle);
        switchContent(detailFragment);
    }

    @InjectClickListener(R.id.confirm)
    private void confirmClick(View view)
    {
        ArrayList<Integer> selectList = mAdapter.getSeletedList();
        if (!selectList.isEmpty())
        {
            ArrayList<Device> devices = new ArrayList<Device>();
            for (int i = 0; i < selectList.size(); i++)
            {
                // Selected indices map straight into mDevices; for example, rows 0 and 2 pick the
                // first and third device.
                devices.add(mDevices.get(selectList.get(i)));
            }
            // All chosen devices go into one encoded string handed to QRCodeActivity under
            // encodeResult; with no selection, no activity starts.
            String encodeResult = DeviceModule.instance().creatQRCodeString(devices);
            Intent intent = new Intent(getActivity(), QRCodeActivity.class);
            intent.putExtra("encodeResult", encodeResult);
            startActivity(intent);
        }
    }

    private void switchContent(Fragment to)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.right_fragment, to);
        // Named after this class, so Back pops the detail page and shows this list again;
        // commitAllowingStateLoss lets the change go through even after the host state was saved.
        transaction.addToBackStack(DoorDeviceCardFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }
}
