/*
 * Hosts the Wi-Fi configuration steps of device initialisation: a three-step header above a child
 * container that starts with InitStep1Fragment. LOGIC_SMART_STEP_ONE, TWO and THREE messages
 * arrive in handleMessege and call setStep. setStep recolours the step images and texts, adjusts
 * the title back button and records the step in mCurStep. The back button acts only at step 1. It
 * returns to one of three add-device-type pages, chosen by the "isfromDoor1" and "fromDoor"
 * argument flags. The public go methods replace this whole page in right_fragment and pass the
 * same argument Bundle on, sometimes after writing a result or device info into it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.AddWifiDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.Define;

/** 绑定设备-wifi配置步骤 页面
 */
public class InitConfigFragment extends BaseFragment {

    private static final String TEXT_COLOR_N = "#CECDCD";
    private static final String TEXT_COLOR_H = "#666666";

    @InjectView(R.id.title)
    private CommonTitle mTitle;
    @InjectView(R.id.content_view)
    private View mContentLayout;
    @InjectView(R.id.step1_img)
    private LinearLayout mStep1ImageView;
    @InjectView(R.id.step1_tx)
    private TextView mStep1TextView;
    @InjectView(R.id.step2_img)
    private LinearLayout mStep2ImageView;
    @InjectView(R.id.step2_tx)
    private TextView mStep2TextView;
    @InjectView(R.id.step3_img)
    private LinearLayout mStep3ImageView;
    @InjectView(R.id.step3_tx)
    private TextView mStep3TextView;

    /**
     * Current step, read by the back button, which acts only when it is 1. setStep(1) in
     * onViewCreated resets it whenever the view is rebuilt.
     */
    private int mCurStep = 1;
    /**
     * Defaults to 1 both without arguments and when "titleTheme" is missing; themes 2 and 3 select
     * the dialog layout.
     */
    private int mTitleTheme = 1;

    //==============================================子线程消息处理===============================================

    @Override
    public void handleMessege(Message msg) {
        // Each step event maps directly to setStep; any other what value is ignored.
        switch (msg.what) {
        case Define.EventId.LOGIC_SMART_STEP_ONE:
            setStep(1);
            break;
        case Define.EventId.LOGIC_SMART_STEP_TWO:
            setStep(2);
            break;
        case Define.EventId.LOGIC_SMART_STEP_THREE:
            setStep(3);
            break;
        default:
            break;
        }
    }

    //==============================================Override===============================================

    /** 
     * 初始化数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateChildView, which picks the layout from mTitleTheme.
        initDate();
    }

    /** 
     * 初始化主界面布局，绑定事件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // The default layout is inflated first and then dropped for themes 2 and 3, which inflate
        // the dialog variant instead. Either layout must supply every id the @InjectView fields
        // expect.
        root = inflater.inflate(R.layout.smartconfig_steps, container, false);
        switch (mTitleTheme) {
        case 2:
        case 3:
            root = inflater.inflate(R.layout.smartconfig_steps_dialog, container, false);
            break;
        default:
            break;
        }
        return root;
    }


    /** 
     * 加载第一步页面
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitStep1Fragment fragment0 = new InitStep1Fragment();
        // The child gets this fragment's own Bundle object, so values either one writes are
        // visible to the other.
        fragment0.setArguments(getArguments());
        // The child fragment manager keeps the step pages inside this fragment's fragment_comment
        // container instead of replacing this page.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_comment, fragment0);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        //设置为第一步
        setStep(1);
    }

    //==============================================Init===============================================
    
    /**
     * 初始化数据.
     */
    private void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitleTheme = bundle.getInt("titleTheme", 1);
        }
    }

    /** 
     * 初始化界面
     */
    private void initViewElement(View view) {
        initTitle();
        // The step 3 image starts hidden; setStep still sets its background.
        mStep3ImageView.setVisibility(View.GONE);
    }

    /** 
     * 初始化标题栏
     */
    private void initTitle() {
        mTitle.setTitleText(getString(R.string.smartconfig_step1));
        mTitle.setLeftIcon(R.drawable.common_title_back);
        mTitle.setLeftListener(new TitleClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();

                // Only step 1 navigates. At step 2 setStep hides the button, and at step 3 a click
                // does nothing.
                switch (mCurStep) {
                case 1:
                	Bundle bundle = getArguments();
                	// "isfromDoor1" is checked first, so when both flags are true
                	// DoorDeviceTypeFragment wins. With no Bundle, AddDeviceTypeFragment is used.
                	if (bundle != null && bundle.getBoolean("isfromDoor1")) {
                		goDoorDeviceType(); //返回到门禁的添加设备
					} else if(bundle != null && bundle.getBoolean("fromDoor")) {
						goAddDoorDeviceType();//返回到门禁-预览的添加设备
					} else {
						goAddDeviceType(); // 返回到预览的添加设备
					}
                    
                    break;
                default:
                    break;
                }
            }
        });
        mTitle.setTheme(mTitleTheme);
        switch (mTitleTheme) {
        default:
            break;
        }
    }

    /**
     * 跳转到添加设备类型页面
     */
    private void goAddDeviceType() {
        Fragment fragment = new AddDeviceTypeFragment();
        fragment.setArguments(getArguments());
        switchContent(fragment);
    }
    
    /**
	 * 跳转到门禁：预览中添加设备页面
	 */
	public void goAddDoorDeviceType() {
		Fragment fragment = new DoorAddDeviceTypeFragment();
		fragment.setArguments(getArguments());
		switchContent(fragment);
	}
	/**
	 * 跳转到DoorDeviceTypeFragment,门禁：门禁中添加设备
	 */
	public void goDoorDeviceType() {
		Fragment fragment = new DoorDeviceTypeFragment();
		fragment.setArguments(getArguments());
		switchContent(fragment);
	}

    /** 
     * 跳转到绑定结果页面
     */
    public void goResultFragment() {
        Fragment fragment = new InitResultFragment();
        // NOT_INIT is written into the shared Bundle before it becomes the result page's
        // arguments; the child step fragment holds the same object.
        getArguments().putInt("result", InitEditFragment.NOT_INIT);
        fragment.setArguments(getArguments());
        switchContent(fragment);
    }

    /** 
     * 跳转到修改密码界面
     */
    public void goPwdFragment(DEVICE_NET_INFO_EX deviceNetInfo) {
        Fragment fragment = new InitPwdFragment();
        // The device info is stored in the shared Bundle, so it also remains in this fragment's
        // and the child's arguments.
        getArguments().putSerializable("devicNetInfo", deviceNetInfo);
        fragment.setArguments(getArguments());
        switchContent(fragment);
    }

    /**
     * 切换当前页面到另一个页面.
     * 
     * @param content
     */
    private void switchContent(Fragment content) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces this page in the parent's right_fragment container. The back-stack entry is
        // named after AddWifiDeviceTypeFragment rather than this class, which matters to any code
        // that pops by name.
        transaction.replace(R.id.right_fragment, content);
        transaction.addToBackStack(AddWifiDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Example: setStep(2) shows step 1 as done, highlights step 2 and leaves step 3 normal. It
     * colours the first two texts blue, hides the back button and stores 2, so back clicks are
     * then ignored.
     */
    public void setStep(int step) {
        switch (step) {
        case 1:
            mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_h);
            mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_n1);
            mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
            mStep1TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep2TextView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
            mStep3TextView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
            // Step 1 shows the button again with the back icon, undoing the GONE set by step 2 and
            // the close icon set by step 3.
            mTitle.setLeftVisibility(View.VISIBLE);
            mTitle.setLeftIcon(R.drawable.common_title_back);
            break;
        case 2:
            mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
            mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_h1);
            mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
            mStep1TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep2TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep3TextView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
            mTitle.setLeftVisibility(View.GONE);
            break;
        case 3:
            mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
            mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_ok_h);
            mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_h);
            mStep1TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep2TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep3TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            // Only the icon changes here. Arriving from step 2, the button keeps the GONE
            // visibility set there.
            mTitle.setLeftIcon(R.drawable.common_title_close);
            break;
        default:
            break;
        }
        // Stored for any value, including ones outside 1 to 3 that changed no view.
        mCurStep = step;
    }

}
