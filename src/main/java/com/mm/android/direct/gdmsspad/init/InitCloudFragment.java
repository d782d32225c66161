/*
 * Shows the cloud-update step of device initialisation: two toggle checks, both selected at
 * creation, and a Next button. Next shows a wait dialog and starts a DeviceAccessSettingTask. The
 * task gets the two check states plus the "mac" and "pwd" values from the arguments. When the task
 * calls back, this page is replaced by InitResultFragment with a success result. The argument
 * Bundle is shared along the chain: it is read for "titleTheme", "mac" and "pwd", then written to
 * and handed on. While this page is started, the host activity's freeze flag is set; it is cleared
 * on stop.
 */
package com.mm.android.direct.gdmsspad.init;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.buss.init.DeviceAccessSettingListener;
import com.mm.buss.init.DeviceAccessSettingTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.logic.utility.StringUtility;

/** 绑定设备-配置云升级 页面
 */
public class InitCloudFragment extends BaseFragment implements View.OnClickListener, DeviceAccessSettingListener {

    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(R.id.content_layout)
    private View mContentLayout;
    @InjectView(R.id.check1)
    private ImageView mCheck1;
    @InjectView(R.id.check2)
    private ImageView mCheck2;
    @InjectView(R.id.devicemanager_next)
    private View mNext;
    /**
     * Title theme read from the "titleTheme" argument; it stays 0 when there are no arguments or
     * the key is absent.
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
        // Runs in onCreate, before onCreateView, so mTitleTheme is already known when initTitle
        // applies it.
        initDate();
    }

    /** 
     * 初始化主界面布局，绑定事件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViewElement uses the @InjectView fields, so it must run after the base class has
        // built the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViewElement(view);
        return view;
    }

    /** 
     * 加载界面
     */
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        // Inflated without attaching to the container; the returned view is attached by the
        // fragment machinery.
        root = inflater.inflate(R.layout.init_cloud_layout, container, false);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the two known add-device activities carry mIsFreezeMode; any other host is left
        // untouched.
        if (getActivity() instanceof AddDeviceActivity) {
            ((AddDeviceActivity) getActivity()).mIsFreezeMode = true;
        } else if (getActivity() instanceof DoorAddDeviceActivity) {
            ((DoorAddDeviceActivity) getActivity()).mIsFreezeMode = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag set in onStart, so the host leaves freeze mode once this page is no
        // longer started.
        if (getActivity() instanceof AddDeviceActivity) {
            ((AddDeviceActivity) getActivity()).mIsFreezeMode = false;
        } else if (getActivity() instanceof DoorAddDeviceActivity) {
            ((DoorAddDeviceActivity) getActivity()).mIsFreezeMode = false;
        }
    }

    //==============================================Init===============================================
    
    /**
     * 初始化数据.
     */
    private void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives 0, the same as the field default.
            mTitleTheme = bundle.getInt("titleTheme", 0);
        }
    }

    /** 
     * 初始化界面
     */
    private void initViewElement(View view) {
        initTitle();
        // Both options start selected, so pressing Next at once sends true and true to the task.
        mCheck1.setSelected(true);
        mCheck2.setSelected(true);
        mCheck1.setOnClickListener(this);
        mCheck2.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    /** 
     * 初始化标题
     */
    private void initTitle() {
        mTitle.setTitleText(StringUtility.removeColon(getString(R.string.device_cloud_update)));
        mTitle.setTheme(mTitleTheme);
        // Themes 0 to 3 hide both title buttons, so this step has no title back or right action;
        // other theme values keep CommonTitle's own defaults.
        switch (mTitleTheme) {
        case 0:
        case 1:
            mTitle.setRightVisibility(View.INVISIBLE);
            mTitle.setLeftVisibility(View.INVISIBLE);
            break;
        case 2:
        case 3:
            mTitle.setRightVisibility(View.INVISIBLE);
            mTitle.setLeftVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }
    }

    /** 
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.devicemanager_next:
            // The dialog stays up until onDevicesAccessSettingCallback hides it.
            showProgressDialog(R.string.common_msg_wait , false);
            startDevAccesTask();
            break;
        case R.id.check1:
            // The selected state is the only place each choice is kept; startDevAccesTask reads it
            // at the moment Next is pressed.
            mCheck1.setSelected(!mCheck1.isSelected());
            break;
        case R.id.check2:
            mCheck2.setSelected(!mCheck2.isSelected());
            break;
        default:
            break;
        }
    }

    @Override
    public void onDevicesAccessSettingCallback(int msg) {
        // The msg value is not inspected, so every callback leads to the result page with
        // INIT_SUCCESS.
        hindProgressDialog();
        Fragment fragment = new InitResultFragment();
        // Writes into this fragment's own argument Bundle, which then becomes the result page's
        // arguments. Arguments must have been set, because getArguments() is used without a null
        // check.
        getArguments().putInt("result", InitPwdFragment.INIT_SUCCESS);
        fragment.setArguments(getArguments());
        switchContent(fragment);
    }

    /**
     * 开始设备接入配置.
     */
    private void startDevAccesTask() {
        // The task receives the two check states and the parameter array in the order mac, the
        // fixed "admin" string, pwd.
        DeviceAccessSettingTask task = new DeviceAccessSettingTask(mCheck1.isSelected(),
                mCheck2.isSelected(), this);
        task.execute(new String[] { getArguments().getString("mac"),
                "admin", getArguments().getString("pwd") });
        
    }

    //==============================================跳转处理===============================================
    

    private void switchContent(Fragment content) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces whatever the host shows in right_fragment. The back-stack entry named after
        // this class lets Back return here. commitAllowingStateLoss still commits after the
        // activity has saved its state.
        transaction.replace(R.id.right_fragment, content);
        transaction.addToBackStack(InitCloudFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

}
