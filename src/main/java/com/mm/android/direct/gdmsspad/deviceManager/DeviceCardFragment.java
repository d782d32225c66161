/*
 * Lists every stored device with check marks and turns the chosen ones into a QR code string that
 * QRCodeActivity displays. onCreate loads the devices and builds a parallel list of CommonItem
 * rows in the same order, so an adapter index is also an index into mDevices. onCreateView then
 * sets up the title, the list and the confirm button. The select-all icon and row clicks keep the
 * confirm button enabled only while something is selected. Click handlers bound by id to the
 * add-type views open DeviceEditFragment with a matching type code.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.CommonCheckAdapter;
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

public class DeviceCardFragment extends BaseFragment {
    @InjectView(R.id.common_title)
    private CommonTitle                mTitle;
    @InjectView(R.id.content_layout)
    private View                       mContentLayout;
    @InjectView(R.id.common_list)
    private ListView                   mListView;
    private CommonCheckAdapter     mAdapter;
    @InjectView(R.id.title_right)
    private View                       mTitleRightBtn;
    @InjectView(R.id.confirm_parent)
    private View                       mConfirm;

    /**
     * Title theme from the "titleTheme" argument, 0 by default; it also picks the content
     * background.
     */
    private int                mTitleTheme                 = 0;
    @InjectView(R.id.parent)
    private RelativeLayout             mRootView;
    private List<Device>               mDevices;                                                 // 设备列表信息集合
    private List<CommonItem>           mItems;                                                   // 设备列表item集合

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
        initViewElement(view);
        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_sectitle_list_btn_layout, container, false);
        return view;
    }

    /**
     * 设置参数
     */
    private void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitleTheme = bundle.getInt("titleTheme", 0);
            // Devices are loaded with the filter value 0. mItems is filled in the same order,
            // which confirmClick relies on to map a selected index back to a Device.
            mDevices = DeviceModule.instance().getAllDevice(0, getActivity());
            mItems = new ArrayList<CommonItem>();
            for (Device device : mDevices) {
                CommonItem item = new CommonItem(device.getId(), device.getDeviceName());
                mItems.add(item);
            }
        }
    }

    /**
     * 页面设置
     */
    private void initViewElement(View view) {
        initTitle();
        
        // An empty header view sits above the rows, so list positions are one higher than adapter
        // indexes; it is added before setAdapter, which older Android versions require.
        View headerView = new View(getActivity());
        mListView.addHeaderView(headerView);
        mAdapter = new CommonCheckAdapter(mItems, true, true, 
                getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 undoes the header offset; for example, the first device row arrives
                // as position 1 and toggles item 0.
                mAdapter.changeItemSelect(position - 1);
                mTitleRightBtn.setSelected(mAdapter.isAllSelected());
                // Confirm is enabled exactly while at least one row is checked.
                if(mAdapter.getSeletedList().size() == 0){
                    UIUtility.setEnabled(mConfirm,false);
                }else {
                    UIUtility.setEnabled(mConfirm,true);
                }
            }
        });
        
        // Nothing is selected at start, so confirm begins disabled.
        UIUtility.setEnabled(mConfirm,false);
    }

    /**
     * title设置
     */
    private void initTitle() {
        mTitle.setTitleText(getString(R.string.common_dev_list));
        mTitle.setTheme(mTitleTheme);
        mTitle.setLeftVisibility(View.GONE);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightIcon(R.drawable.devicemanager_softkey_selectall);
        mTitle.setRightListener(new TitleClickListener() {


            @Override
            public void onClick(View view) {
                //全选
                boolean isAllSelect = !view.isSelected();
                // The new state is the opposite of the clicked view's selected flag, so the icon
                // toggles between selecting all and clearing all; confirm follows it, enabled
                // after select-all and disabled after clear-all.
                mTitleRightBtn.setSelected(isAllSelect);
                mAdapter.changeAllSelect(isAllSelect);
                UIUtility.setEnabled(mConfirm,isAllSelect);
            }
        });

        // Themes 0 and 1 remove the content background, 2 and 3 use the popup form background, and
        // other values keep the layout's default.
        switch (mTitleTheme) {
            case 0:
            case 1:
                mContentLayout.setBackgroundDrawable(null);
                break;
            case 2:
            case 3:
                mContentLayout.setBackgroundResource(R.drawable.common_popup_form_bg);
                break;
        }
    }

    /**
     * 根据添加方式跳转至设备编辑页面
     */
    @InjectClickListener(value = R.id.device_type_p2p, id2 = R.id.device_type_ip, id3 = R.id.device_type_dahua_ddns,
            id4 = R.id.device_type_quick_ddns, id5 = R.id.device_type_smart_config)
    private void goDeviceEdit(View v) {
        // Type codes are P2P 0, quick DDNS 1, the other DDNS entry 2, IP 3 and smart config 5; an
        // unmatched id falls back to 3, the IP code.
        int type = 3;
        switch (v.getId()) {
            case R.id.device_type_p2p:
                type = 0;
                break;
            case R.id.device_type_ip:
                type = 3;
                break;
            case R.id.device_type_dahua_ddns:
                type = 2;
                break;
            case R.id.device_type_quick_ddns:
                type = 1;
                break;
            case R.id.device_type_smart_config:
                type = 5;
                break;
            default:
                break;
        }

        BaseFragment targetFragment = new DeviceEditFragment();
        // The arguments bundle is changed in place and passed on, so this fragment's own arguments
        // also gain the type and the edit mode.
        Bundle bundle = getArguments();
        bundle.putInt("type", type);
        bundle.putString("editType", "add");
        targetFragment.setArguments(bundle);
        switchContent(targetFragment);
    }

    // 确定按钮
    @InjectClickListener(R.id.confirm_parent)
    private void confirmClick(View v) {
       // Selected indexes refer to adapter rows, which line up with mDevices because both lists
       // were filled in the same loop. An empty selection does nothing.
       ArrayList<Integer> selectedList = mAdapter.getSeletedList();
       if(selectedList.isEmpty()){
           return;
       }
       ArrayList<Device> selectedDevices = new ArrayList<>();
       for(int i =0 ; i < selectedList.size() ; i++){
           int index = selectedList.get(i);
           selectedDevices.add(mDevices.get(index));
       }
       // The selected devices are packed into one string and passed as "encodeResult"; the
       // activity is started without a result, so nothing comes back here.
       String result =  DeviceModule.instance().creatQRCodeString(selectedDevices);
       Intent qrCodeIntent = new Intent(getActivity(), QRCodeActivity.class);
       qrCodeIntent.putExtra("encodeResult", result);
       startActivity(qrCodeIntent);
    }

    /**
     * Works like the add-type menu's swap: it replaces right_fragment, pushes the step onto the
     * back stack under this class name, and commits even after state has been saved.
     */
    private void switchContent(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.addToBackStack(DeviceCardFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }
}
