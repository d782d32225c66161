/*
 * Collects the Wi-Fi network name and password for the smart-config flow and passes them on to the
 * next step. onCreate reads the title theme and device type from the arguments, so onCreateView
 * can choose the dialog layout for themes 2 and 3. The SSID label is filled from the current
 * connection when the view is built and again on every onResume. The password field is capped at
 * 64 UTF-8 bytes by an input filter. Pressing next writes the SSID and password into the argument
 * bundle and swaps in Step2Fragment on the back stack.
 */
package com.mm.android.direct.gdmsspad.smartconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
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

/**
 * WIFI登录
 *
 */
public class Step1Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shows the connected SSID; onClick reads it back, trimmed, as the value handed to step 2.
     */
    private TextView 	mSSIDTextView;
	/**
	 * Stays 0 unless the arguments set it; 2 and 3 select the dialog layout and every other value
	 * keeps the default one.
	 */
	private int 		mTitleTheme = 0;
	/**
	 * Stays -1 when no device argument is given; only 1 sends the step event to R.id.content.
	 */
	private int mDeviceType = -1;
	private View mNextBtn;
	private ClearEditText mWIFIPsdEditText;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Reading the arguments before anything else makes sure mTitleTheme and mDeviceType are
        // set before onCreateView and onViewCreated use them.
        initData();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartconfig_step1, container, false);
        switch (mTitleTheme) {
            case 2:
                view = inflater.inflate(R.layout.smartconfig_step1_dialog, container, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.smartconfig_step1_dialog, container, false);
                break;
			default:
				break;
        }
        mSSIDTextView = (TextView) view.findViewById(R.id.ssid);
        mNextBtn = view.findViewById(R.id.next);
        mNextBtn.setOnClickListener(this);
        mWIFIPsdEditText = (ClearEditText)view.findViewById(R.id.wifi_pwd);
        // 最大长度，长度单位是byte
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
				try {
					// Counts the bytes the text will keep: its full UTF-8 length minus the span
					// being replaced. For example, 63 bytes kept plus a typed two-byte character
					// gives 65, which is over 64, so the insertion is refused.
					int destCount = dest.toString().getBytes("utf-8").length - dest.subSequence(dstart, dend).toString().getBytes("utf-8").length;
					int sourceCount = source.subSequence(start, end).toString().getBytes("utf-8").length;
					if (destCount + sourceCount > 64) {
				        // Returning "" drops the whole insertion rather than cutting it down, so a
				        // paste that would pass 64 bytes adds nothing.
				        return "";
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// If the encoding is unavailable the input is refused.
					return "";
				}
                return source;
            }
        };
        mWIFIPsdEditText.setFilters(new InputFilter[]{filter});
        getWIFIInfo();
        
        return view;
    }

	@Override
	protected View onCreateChildView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mDeviceType == 1) {
			postToActivity(Define.EventId.LOGIC_SMART_STEP_ONE, null, R.id.content);
		} else {
			postToActivity(Define.EventId.LOGIC_SMART_STEP_ONE, null, R.id.main_fragment);
		}
		
	}

    @Override
    public void onResume(){
        super.onResume();
        // Refreshes the label when the user comes back, for example after switching networks in
        // system settings.
        getWIFIInfo();
    }

	@Override
	public void handleMessege(Message msg) {
	}

	/**
	 * Falls back to theme 0 and type -1 when there are no arguments or no serialized "device".
	 */
	private void initData(){
		Bundle bundle = getArguments();
		if (bundle != null){
			mTitleTheme = bundle.getInt("titleTheme", 0);
			if (bundle.getSerializable("device") != null){
				Device device = (Device)bundle.getSerializable("device");
				mDeviceType = device.getType();
			}
		}
	}
	
	private void getWIFIInfo(){
        ConnectivityManager connManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // When Wi-Fi is not connected the label is emptied, so next would pass an empty SSID.
        if(wifi != NetworkInfo.State.CONNECTED)
        {
            mSSIDTextView.setText("");
        }
       else
        {
	        WifiManager mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        	if (wifiInfo != null) {
        		// The connection's SSID may be wrapped in double quotes; removing them turns
        		// "Home" into Home.
        		mSSIDTextView.setText(wifiInfo.getSSID().replaceAll("\"", ""));
        	}
	        ScanResult st = null;
	        if (wifiInfo != null) {
	            List<ScanResult> mList = mWifiManager.getScanResults();
	            if (mList != null){
	                // Compares unquoted names, and the first scan result matching the connected
	                // SSID ends the loop.
	                for (ScanResult mScanResult:mList){
	                	if (mScanResult.SSID.replaceAll("\"", "").equals(wifiInfo.getSSID().replaceAll("\"", ""))){
		                    st = mScanResult;
		                    break;
	                	}
	                }
	            }
	        }
            
        }
    }
    
	private void switchContent(Fragment objFragment){
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// Replacing the content and adding the step to the back stack lets Back return to this
		// step; commitAllowingStateLoss lets the commit go ahead even after the activity has saved
		// its state.
		fragmentTransaction.replace(R.id.fragment_comment, objFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			Step2Fragment step2Fragment = new Step2Fragment();
			Bundle b = getArguments();
			b.putString("ssid", mSSIDTextView.getText().toString().trim());
			// The password is kept exactly as typed, with no trim, so leading or trailing spaces
			// reach step 2.
			b.putString("ssidPassword", mWIFIPsdEditText.getText().toString());
			// The same Bundle object is reused, so step 2 also gets titleTheme, device and
			// whatever else this step received.
			step2Fragment.setArguments(b);
			switchContent(step2Fragment);
			break;
		default:
			break;
		}
	}
}
