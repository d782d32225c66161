/*
 * Hosts a three-step smart-config flow: it places Step1Fragment in a child container and shows a
 * step indicator that handleMessege moves when step-one, step-two and step-three events arrive.
 * mCurStep, set only by setStep, controls the title's left button. On step 1 that button pops the
 * outer back stack; on steps 2 and 3 it replaces the right pane with a device-type fragment chosen
 * by the class of the host activity. The title theme from the arguments (default 1) picks the
 * layout, with themes 2 and 3 using the dialog variant. Other classes can call setLeftEnable to
 * lock or unlock the left button.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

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

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.gdmsspad.smartconfig.Step1Fragment;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.Define;

public class SmartConfigFragment extends BaseFragment
{
    @InjectView(R.id.content_view)
    private View mContentLayout;
    @InjectView(R.id.step1_img)
    private LinearLayout mStep1ImageView;
    @InjectView(R.id.step1_tx)
    private TextView    mStep1TextView;
    @InjectView(R.id.step2_img)
    private LinearLayout mStep2ImageView;
    @InjectView(R.id.step2_tx)
    private TextView    mStep2TextView;
    @InjectView(R.id.step3_img)
    private LinearLayout mStep3ImageView;
    @InjectView(R.id.step3_tx)
    private TextView    mStep3TextView;
    @InjectView(R.id.title)
    private CommonTitle mTitle;
    /**
     * Starts at 1 and changes only in setStep; the left-button handler switches on it.
     */
    private int mCurStep = 1;

    private static final String TEXT_COLOR_H = "#666666";
    private static final String TEXT_COLOR_N = "#CECDCD";
    /**
     * Defaults to 1 when there are no arguments or no key; it is read in onCreate so that
     * onCreateChildView can already pick the layout.
     */
    private int mTitleTheme = 1;

    @Override
    public void handleMessege(Message msg)
    {
        // Events with any other id are ignored and the indicator stays as it is.
        int eventId = msg.what;
        switch(eventId)
        {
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

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViewElement(view);
        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The normal layout is inflated first and then replaced for themes 2 and 3; for example,
        // theme 2 ends up with smartconfig_steps_dialog.
        View view = inflater.inflate(R.layout.smartconfig_steps, container, false);
        // Dialog-style themes use the dialog layout
        switch (mTitleTheme) {
            case 2:
            case 3:
                view = inflater.inflate(R.layout.smartconfig_steps_dialog, container, false);
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The first step gets the same arguments and lives on the child fragment manager, so the
        // steps swap inside R.id.fragment_comment without touching the outer pane.
        Fragment fragment = new Step1Fragment();
        fragment.setArguments(getArguments());
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_comment, fragment);
        // The transaction goes on the child back stack, not the activity's.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        
        // The indicator is reset to step 1 each time the view is created, matching the
        // Step1Fragment just added.
        setStep(1);
    }
    
    /**
     * Lets other classes lock or unlock the title's back button; setStep also changes this for
     * steps 2 and 3.
     */
    public void setLeftEnable(boolean enable)
    {
        mTitle.setLeftEnable(enable);
    }

    private void initDate()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mTitleTheme = bundle.getInt("titleTheme", 1);
        }
    }

    private void initViewElement(View view)
    {
        initTitle();
    }

    private void initTitle()
    {
        mTitle.setTitleText(getString(R.string.smartconfig_title));
        mTitle.setLeftIcon(R.drawable.common_title_back);
        mTitle.setLeftListener(new TitleClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Uses the outer fragment manager, so on step 1 this pops back out of the whole
                // flow rather than out of a child step.
                FragmentManager fm = getFragmentManager();
                switch (mCurStep)
                {
                case 1:
                    fm.popBackStack();
                    break;
                case 2:
                case 3:
                    // Example: with MainActivity or AddDeviceActivity as host it opens
                    // AddDeviceTypeFragment, with DoorActivity it opens DoorDeviceTypeFragment,
                    // and with any other host it opens DoorAddDeviceTypeFragment.
                    if(getActivity() instanceof MainActivity 
                            || getActivity() instanceof AddDeviceActivity)
                    {
                        Fragment fragment = new AddDeviceTypeFragment();
                        fragment.setArguments(getArguments());
                        switchContent(fragment);
                    }
                    else if(getActivity() instanceof DoorActivity)
                    {
                        Fragment fragment = new DoorDeviceTypeFragment();
                        fragment.setArguments(getArguments());
                        switchContent(fragment);
                    }
                    else
                    {
                        Fragment fragment = new DoorAddDeviceTypeFragment();
                        fragment.setArguments(getArguments());
                        switchContent(fragment);
                    }
                    break;
                default:
                    break;
                }
            }
        });
        mTitle.setTheme(mTitleTheme);
        switch(mTitleTheme)
        {
            default:
                break;
        }
    }

    /**
     * Each case sets all three icons and all three text colours, so the result does not depend on
     * the step shown before. Step 2 shows a close icon and disables the left button, and step 3
     * enables it again. Any other value changes no visuals but is still stored in mCurStep, and
     * the left button then does nothing.
     */
    public void setStep(int step)
    {
        switch (step)
        {
        case 1:
            mStep1ImageView
                    .setBackgroundResource(R.drawable.samrtconfig_body_firststep_h);
            mStep2ImageView
                    .setBackgroundResource(R.drawable.samrtconfig_body_twostep_n);
            mStep3ImageView
                    .setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
            mStep1TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep2TextView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
            mStep3TextView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
            mTitle.setLeftIcon(R.drawable.common_title_back);
            break;
        case 2:
            mStep1ImageView
                    .setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
            mStep2ImageView
                    .setBackgroundResource(R.drawable.samrtconfig_body_twostep_h);
            mStep3ImageView
                    .setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
            mStep1TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep2TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep3TextView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
            mTitle.setLeftIcon(R.drawable.common_title_close);
            mTitle.setLeftEnable(false);
            break;
        case 3:
            mStep1ImageView
                    .setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
            mStep2ImageView
                    .setBackgroundResource(R.drawable.samrtconfig_body_twostep_ok_h);
            mStep3ImageView
                    .setBackgroundResource(R.drawable.samrtconfig_body_threestep_h);
            mStep1TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep2TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mStep3TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
            mTitle.setLeftIcon(R.drawable.common_title_close);
            mTitle.setLeftEnable(true);
            break;
        default:
            break;
        }
        // Stored even when it is outside 1 to 3.
        mCurStep = step;
    }
    private void switchContent(Fragment fragment)
    {
        FragmentManager fmManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fmManager.beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment,
                fragment);
        // Adds the replacement to the outer back stack, so pressing back returns to this flow.
        fragmentTransaction.addToBackStack(AddWifiDeviceTypeFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }
}
