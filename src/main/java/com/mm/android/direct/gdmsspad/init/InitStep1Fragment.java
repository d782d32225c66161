/*
 * First step of a Wi-Fi setup flow: shows the SSID of the currently connected network and takes
 * its password. onCreate reads "titleTheme" and the device's type from the arguments before the
 * view exists; theme 2 or 3 selects a dialog layout, and device type 1 decides which container id
 * the step-one event is posted against. The SSID is filled when the view is built and refreshed on
 * every resume. Next writes "ssid" and "ssidPassword" into the same arguments bundle and opens
 * InitStep2Fragment with it.
 */
package com.mm.android.direct.gdmsspad.init;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Device;
import com.mm.logic.Define;
import com.mm.widgets.edittext.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class InitStep1Fragment extends BaseFragment implements View.OnClickListener {

    private TextView mSSIDTextView;
    private ClearEditText mWIFIPsdEditText;
    private int mTitleTheme = 0;
    /**
     * Stays -1 when no "device" argument is given; it is only compared with 1.
     */
    private int mDeviceType = -1;
    private View mNextBtn;

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs before super.onCreate, and both fields it sets are read later in
        // onCreateView and onViewCreated.
        initData();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The default layout is inflated first and replaced for themes 2 and 3; both layouts need
        // the ssid, next and wifi_pwd ids.
        View contentView = inflater.inflate(R.layout.smartconfig_step1, container, false);
        
        switch (mTitleTheme) {
        case 2:
        case 3:
            contentView = inflater.inflate(R.layout.smartconfig_step1_dialog, container, false);
            break;

        default:
            break;
        }
        
        mSSIDTextView = (TextView) contentView.findViewById(R.id.ssid);
        
        mNextBtn = contentView.findViewById(R.id.next);
        mNextBtn.setOnClickListener(this);
        mWIFIPsdEditText = (ClearEditText) contentView.findViewById(R.id.wifi_pwd);

        /**
         * 热点密码的长度不能超过64字节
         */
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                try {

                    // destLen is the UTF-8 byte length the text will keep once the replaced span
                    // dstart..dend is removed; e.g. 60 bytes of text with nothing selected plus a
                    // 5-byte paste gives 65 > 64, and the whole paste is rejected rather than
                    // truncated.
                    int destLen = dest.toString().getBytes("utf-8").length - dest.subSequence(dstart, dend).toString().getBytes("utf-8").length;
                    if (source.subSequence(start, end).toString().getBytes("utf-8").length + destLen > 64) {
                        source = "";
                    }
                } catch (UnsupportedEncodingException e) {

                    // UTF-8 is a charset every Java platform must support, and any encoding
                    // failure rejects the input.
                    source = "";
                    e.printStackTrace();
                }

                return source;
            }
        };
        // setFilters replaces any filters defined in the layout, so this 64-byte limit is the only
        // one applied.
        mWIFIPsdEditText.setFilters(new InputFilter[] { filter });

        // onResume calls this again, so the label updates after the user switches networks and
        // comes back.
        getWIFIInfo();
        
        return contentView;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Device type 1 posts the step-one event against R.id.content, and all other types against
        // R.id.main_fragment.
        if (mDeviceType == 1) {
            postToActivity(Define.EventId.LOGIC_SMART_STEP_ONE, null, R.id.content);
        } else {
            postToActivity(Define.EventId.LOGIC_SMART_STEP_ONE, null, R.id.main_fragment);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        getWIFIInfo();
    }

    private void initData() {
        Bundle b = getArguments();
        if (b != null) {
            mTitleTheme = b.getInt("titleTheme", 0);
            if(b.getSerializable("device") != null){
                Device device = (Device)b.getSerializable("device");
                mDeviceType = device.getType();
            }
        }

    }

    @SuppressWarnings("deprecation")
    private void getWIFIInfo() {

        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = network.getState();

        // When Wi-Fi is not connected the label is cleared, and Next then passes an empty "ssid".
        if (state != NetworkInfo.State.CONNECTED) {

            mSSIDTextView.setText("");
            return;
        }

        WifiManager mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        ScanResult mScanResult = null;
        
        if(wifiInfo != null){
            // getSSID returns the name wrapped in double quotes when it decodes as UTF-8, so the
            // quotes are stripped before display.
            mSSIDTextView.setText(wifiInfo.getSSID().replaceAll("\"", ""));
        }

        if (wifiInfo != null) {

            List<ScanResult> mList = mWifiManager.getScanResults();
            if (mList != null) {
                for (ScanResult s : mList) {
                    if (s.SSID.replaceAll("\"", "").equals(wifiInfo.getSSID().replaceAll("\"", ""))) {
                        mScanResult = s;
                        break;
                    }
                }
            }
        }
    }

    private void switchContent(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The step-two fragment replaces R.id.fragment_comment with an unnamed back-stack entry,
        // so back returns to this step.
        fragmentTransaction.replace(R.id.fragment_comment, fragment);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.next:
            
            InitStep2Fragment step2Fragment = new InitStep2Fragment();
            // The same arguments bundle is modified and handed on, so it must be non-null; the
            // SSID is trimmed but the password is kept exactly as typed.
            Bundle b = getArguments();
            b.putString("ssid", mSSIDTextView.getText().toString().trim());
            b.putString("ssidPassword", mWIFIPsdEditText.getText().toString());
            step2Fragment.setArguments(b);
            switchContent(step2Fragment);
            
            break;

        default:
            break;
        }
    }

}
