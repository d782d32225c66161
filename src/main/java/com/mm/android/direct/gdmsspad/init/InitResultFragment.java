/*
 * Shows the outcome of a device initialization attempt and sends the user on from it. The integer
 * "result" argument selects the image, the message and whether the "over" or the "again" button is
 * shown; the "titleTheme" argument, read in onCreate, styles the title bar. On the not-initialized
 * and success outcomes, the "over" button and the title's back icon replace the right_fragment
 * container with a device-type fragment picked by the hosting activity's class, passing the same
 * arguments on. On failure, back pops the back stack; retry pops it and, 500 ms later, calls
 * tryAgain on the InitPwdFragment handed in through setInitPwdFragment.
 */
package com.mm.android.direct.gdmsspad.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.utility.StringUtility;

public class InitResultFragment extends BaseFragment {

    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(R.id.content_layout)
    private View mContentLayout;
    
    @InjectView(R.id.result_img)
    private ImageView mResultImg;
    @InjectView(R.id.result_text)
    private TextView mResultText;
    @InjectView(R.id.over)
    private View mOver;
    @InjectView(R.id.retry)
    private View mRetry;
    @InjectView(R.id.back)
    private View mBack;
    @InjectView(R.id.again)
    private View mAgain;

    /**
     * Read from the "titleTheme" argument in onCreate, default 0; it is passed to the title bar
     * and decides whether the scan icon stays visible.
     */
    private int mTitleTheme = 0;
    /**
     * Password step to retry; if setInitPwdFragment was never called this stays null and retry
     * only pops the back stack.
     */
    private InitPwdFragment fragment;
    @Override
    public void handleMessege(Message message) {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because initTitle reads mTitleTheme while the view is
        // built.
        initDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViewElement dereferences the @InjectView fields, so they have to be populated by the
        // time this base call returns.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        initViewElement(contentView);
        return contentView;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.init_result_list_layout, container, false);
        return contentView;
    }
    
    /**
     * Call this before the retry button can be tapped, or tryAgain is skipped.
     */
    public void setInitPwdFragment(InitPwdFragment fragment){
        this.fragment = fragment;
    }
    
    private void initDate(){
        Bundle b = getArguments();
        if (b != null) {
            mTitleTheme = b.getInt("titleTheme", 0);
        }
    }
    
    private void initViewElement(View content){
        
        initTitle();
        
        Bundle b = getArguments();
        if (b != null) {
            // A missing "result" key reads as 0; a value matching none of the cases leaves the
            // image, text and button visibility as the layout defines them.
            int result = b.getInt("result");
            switch (result) {
            // Not-initialized and success differ only in their text: both show the OK image and
            // the "over" button and hide "again", while failure does the reverse.
            case InitEditFragment.NOT_INIT:
                mResultImg.setImageResource(R.drawable.device_body_lnitialize_ok_n);
                mResultText.setText(R.string.device_init_over);
                mAgain.setVisibility(View.GONE);
                mOver.setVisibility(View.VISIBLE);
                break;
            case InitPwdFragment.INIT_SUCCESS:
                mResultImg.setImageResource(R.drawable.device_body_lnitialize_ok_n);
                mResultText.setText(R.string.device_init_success);
                mAgain.setVisibility(View.GONE);
                mOver.setVisibility(View.VISIBLE);
                break;
            case InitPwdFragment.INIT_FAILD:
                mResultImg.setImageResource(R.drawable.device_body_lnitialize_failure_n);
                mResultText.setText(R.string.device_init_failed);
                mAgain.setVisibility(View.VISIBLE);
                mOver.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
        
        // The target depends on the host: MainActivity or AddDeviceActivity gets
        // AddDeviceTypeFragment, DoorActivity gets DoorDeviceTypeFragment, and any other activity
        // gets DoorAddDeviceTypeFragment; the untouched arguments bundle carries "result" and
        // "titleTheme" forward.
        mOver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (getActivity() instanceof MainActivity || getActivity() instanceof AddDeviceActivity) {
                    AddDeviceTypeFragment fragment = new AddDeviceTypeFragment();
                    fragment.setArguments(getArguments());
                    switchContent(fragment);
                } else if (getActivity() instanceof DoorActivity) {
                    DoorDeviceTypeFragment fragment = new DoorDeviceTypeFragment();
                    fragment.setArguments(getArguments());
                    switchContent(fragment);
                } else {
                    DoorAddDeviceTypeFragment fragment = new DoorAddDeviceTypeFragment();
                    fragment.setArguments(getArguments());
                    switchContent(fragment);
                }

            }
        });
        mRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                FragmentManager fragmentManager = getFragmentManager();
                // popBackStack is asynchronous, so the 500 ms delay below lets the password
                // fragment come back on screen before tryAgain runs on it.
                fragmentManager.popBackStack();

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if(null != fragment){
                            fragment.tryAgain();
                        }

                    }
                }, 500);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                FragmentManager fragmentManager = getFragmentManager();
                // Pops one entry, returning to whatever screen pushed this result.
                fragmentManager.popBackStack();

            }
        });
    }
    private void initTitle(){
        // removeColon strips the colon from the shared "device init" label so it reads as a title.
        mTitle.setTitleText(StringUtility.removeColon(getString(R.string.device_init)));
        mTitle.setTheme(mTitleTheme);
        mTitle.setDividerVisibility(View.GONE);
        mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftListener(new TitleClickListener() {
            
            @Override
            public void onClick(View v) {

                // Mirrors the buttons: not-initialized and success go forward exactly as "over"
                // does, failure pops like "back", and an unknown result does nothing.
                Bundle b = getArguments();
                if (b != null) {
                    int result = b.getInt("result");
                    switch (result) {
                    case InitEditFragment.NOT_INIT:
                        if (getActivity() instanceof MainActivity || getActivity() instanceof AddDeviceActivity) {
                            AddDeviceTypeFragment fragment = new AddDeviceTypeFragment();
                            fragment.setArguments(getArguments());
                            switchContent(fragment);
                        } else if (getActivity() instanceof DoorActivity) {
                            DoorDeviceTypeFragment fragment = new DoorDeviceTypeFragment();
                            fragment.setArguments(getArguments());
                            switchContent(fragment);
                        } else {
                            DoorAddDeviceTypeFragment fragment = new DoorAddDeviceTypeFragment();
                            fragment.setArguments(getArguments());
                            switchContent(fragment);
                        }
                        break;
                    case InitPwdFragment.INIT_SUCCESS:
                        if (getActivity() instanceof MainActivity || getActivity() instanceof AddDeviceActivity) {
                            AddDeviceTypeFragment fragment = new AddDeviceTypeFragment();
                            fragment.setArguments(getArguments());
                            switchContent(fragment);
                        } else if (getActivity() instanceof DoorActivity) {
                            DoorDeviceTypeFragment fragment = new DoorDeviceTypeFragment();
                            fragment.setArguments(getArguments());
                            switchContent(fragment);
                        } else {
                            DoorAddDeviceTypeFragment fragment = new DoorAddDeviceTypeFragment();
                            fragment.setArguments(getArguments());
                            switchContent(fragment);
                        }
                        break;
                    case InitPwdFragment.INIT_FAILD:
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.popBackStack();
                        break;
                    default:
                        break;
                    }
                }

            }
        });
        // The scan icon starts CaptureActivity from the parent fragment, so this fragment must be
        // nested, and the parent receives the result under request code 121.
        mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                getParentFragment().startActivityForResult(openCameraIntent, 121);
            }
        });
        
        // Themes 0 to 3 hide the scan icon again; INVISIBLE keeps its space in the title, so the
        // icon only shows for other theme values.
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
     * 切换不同内容
     */
    private void switchContent(Fragment fragment) {
        // Shared by every forward path: the target replaces R.id.right_fragment, and
        // commitAllowingStateLoss avoids an exception when committing after the state is saved, at
        // the cost of possibly losing this transaction.
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment, fragment);
        // The back-stack entry is named after this class, so popping it returns to this result
        // screen.
        fragmentTransaction.addToBackStack(InitResultFragment.class.getName());

        fragmentTransaction.commitAllowingStateLoss();
    }

}
