/*
 * Shows the list of ways to register a new device and, when one is tapped, opens the device editor
 * for that type in the right-hand pane. onCreate reads the title theme from the arguments, and
 * onCreateView then sets up the title bar and hides one entry when the OEM config says "false".
 * Each of the four entry views carries the tag declared in its @InjectView (0 to 3), and
 * goDeviceEdit reads it back as the "type" argument. The title's back icon returns to
 * AddDeviceTypeFragment, and the scan icon starts CaptureActivity. Every navigation replaces
 * R.id.right_fragment and pushes onto the back stack.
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
import com.mm.android.direct.gdmsspad.config.OEMConfig;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.utility.StringUtility;

public class DeviceTypeFragment extends BaseFragment
{

    @InjectView(R.id.content_layout)
    private View mContentLayout;
    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(tag = 0, value = R.id.device_type_p2p)
    private View mP2PLayout;
    @InjectView(tag = 1, value = R.id.device_type_quick_ddns)
    private View mQuickLayout;
    @InjectView(tag = 2, value = R.id.device_type_dahua_ddns)
    private View mDahuaLayout;
    @InjectView(tag = 3, value = R.id.device_type_ip)
    private View mIPLayout;

    /**
     * Stays 0 when there are no arguments or no "titleTheme" key; initTitle passes it to the title
     * bar and uses it to decide whether the scan icon stays shown.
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
        // Must run before onCreateView, because initTitle applies mTitleTheme to the title bar.
        initDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base class has built the view, since initTitle and the visibility check
        // use the injected fields mTitle and mDahuaLayout.
        initViewElement(view);
        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.device_type_list_layout,
                container, false);
        return view;
    }

    private void initDate()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mTitleTheme = bundle.getInt("titleTheme", 0);
        }
    }

    private void initViewElement(View view)
    {
        initTitle();
        // Only the exact lowercase string "false" hides the entry; any other value, including
        // "FALSE", leaves it visible.
        if (OEMConfig.instance().getHasDahuaDDNS().equals("false"))
        {
            mDahuaLayout.setVisibility(View.GONE);
        }

    }

    private void initTitle()
    {
        mTitle.setTitleText(StringUtility.removeColon(getString(R.string.add_device_type_wired)));
        mTitle.setTheme(mTitleTheme);

        mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftListener(new TitleClickListener()
        {

            @Override
            public void onClick(View v)
            {
                goAddDeviceType();
            }
        });

        mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result comes back to the parent fragment's onActivityResult with request
                // code 121, not to this fragment.
                Intent openCameraIntent = new Intent(getActivity(),
                        CaptureActivity.class);
                getParentFragment().startActivityForResult(openCameraIntent,
                        121);
            }
        });

        // Themes 0 to 3 all hide the scan icon that was just made visible; any other theme value
        // leaves it shown.
        switch (mTitleTheme)
        {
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

    private void goAddDeviceType()
    {
        Fragment frament = new AddDeviceTypeFragment();
        // Hands on this fragment's own arguments, so the theme and other values carry over to the
        // previous screen.
        frament.setArguments(getArguments());
        switchContent(frament);
    }

    @InjectClickListener(
            value = R.id.device_type_p2p,
            id2 = R.id.device_type_quick_ddns,
            id3 = R.id.device_type_dahua_ddns,
            id4 = R.id.device_type_ip)
    private void goDeviceEdit(View view)
    {
        // The tag is the value from @InjectView; for example, tapping the IP entry (tag 3) sends
        // type 3 to DeviceEditFragment.
        int tag = (Integer) view.getTag();
        BaseFragment fragment;
        fragment = new DeviceEditFragment();
        // Writes "type" and "editType" into the arguments Bundle and then passes that same
        // instance to the editor.
        Bundle bundle = getArguments();
        bundle.putInt("type", tag);
        bundle.putString("editType", "add");
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    private void goCloudLogin()
    {
        Fragment fragment = new DeviceImportCloudFragment();
        fragment.setArguments(getArguments());
        switchContent(fragment);

    }

    private void switchContent(Fragment fragment)
    {
        FragmentManager fmManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fmManager.beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment, fragment);
        // The entry is named after this class, so pressing back leaves the editor and returns to
        // this list.
        fragmentTransaction.addToBackStack(DeviceTypeFragment.class.getName());
        // Commits even after the activity has saved its state, at the cost of the change possibly
        // being lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
