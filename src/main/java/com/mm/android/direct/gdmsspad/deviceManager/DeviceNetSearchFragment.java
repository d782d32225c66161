/*
 * Lists the devices found by a roughly ten-second broadcast search on the local network, then
 * leads the user to add the selected one. The search starts from onCreate or the refresh button
 * through startSearch. run then re-posts itself each second on mHandler and restarts the network
 * search on every fifth tick. invoke is called for each device the network SDK reports and fills
 * result, keyed by serial number or IP. When run reaches TIME_OUT it sends FINISH, and
 * handleMessege stops the search and rebuilds deviceList for the adapter from result. Picking a
 * row enables Add, which shows the P2P/IP type choice, and the choice opens DeviceEditFragment.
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
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.widget.pullListView.PullToRefreshListView;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DeviceNetSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Runnable, CB_fSearchDevicesCB {

    private final static int FINISH = 2;
    /**
     * Number of one-second ticks of run before the search ends and FINISH is sent.
     */
    private final static int TIME_OUT= 10;
	@InjectView(R.id.common_title)
	private CommonTitle mTitle;
	@InjectView(R.id.content_layout)
	private View mContentLayout;
	private int mTitleTheme = 0;
	
    private View add_device_type_layout;
    private View search_error_layout;
    private View search_ok_layout;
    
    private TextView add_device_tv;
    private PullToRefreshListView device_listview;
    private DeviceOnlineAdapter adapter;
    
    private List<DeviceInfo> deviceList=new ArrayList<DeviceInfo>();
    
    
    /**
     * Found devices keyed by serial number, or by IP when the serial is empty, so a device
     * reported several times keeps one entry.
     */
    private HashMap<String, DEVICE_NET_INFO_EX> result= new HashMap<String, DEVICE_NET_INFO_EX>();
    /**
     * Handle from INetSDK.StartSearchDevices; 0 means no search is running, and both run and
     * clearSrc test it before stopping.
     */
    private long mSearchHandle = 0;
    /**
     * Tick counter for run; clearSrc resets it to 0 so the next search starts a full cycle.
     */
    private int tag=0;
    
    public void handleMessege(Message msg) {
        switch (msg.what) {
        case FINISH:
            // Stops the timer and the network search and hides the progress dialog before the
            // results are shown.
            clearSrc();
            if(result.size()==0){
                search_ok_layout.setVisibility(View.GONE);
                search_error_layout.setVisibility(View.VISIBLE);
            }else{
                search_ok_layout.setVisibility(View.VISIBLE);
                search_error_layout.setVisibility(View.GONE);
                // result is not cleared between searches, so devices from earlier searches stay in
                // the rebuilt list.
                deviceList.clear();
                Set<Map.Entry<String, DEVICE_NET_INFO_EX>> entry = result.entrySet();
                for(Map.Entry<String, DEVICE_NET_INFO_EX> item: entry){
                    DeviceInfo deviceInfo=new DeviceInfo();
                    DEVICE_NET_INFO_EX deviceIp=item.getValue();
                    String sn = StringUtility.byteArray2String(deviceIp.szSerialNo);
                    String ip= StringUtility.byteArray2String(deviceIp.szIP);
                    // The row name is the map key, so a device without a serial is shown by its
                    // IP.
                    deviceInfo.setName(item.getKey());
                    deviceInfo.setSn(sn);
                    if(StringUtils.isNotEmpty(ip) && ip.split("\\.").length==4){
                          deviceInfo.setIp(ip);
                    }
                      deviceList.add(deviceInfo);
                }
                adapter.notifyDataSetChanged();
            }
            
            break;

        default:
            break;
        }
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initDate();
        // startSearch changes layouts that initViewElement sets up later, during onCreateView, so
        // the start is posted 300 ms ahead instead of being called here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSearch();
            }
        }, 300);
    };
	
   public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
       View view = super.onCreateView(inflater, container, savedInstanceState);
       initViewElement(view);
       return view;
   };
   
   @Override
   protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.net_search_device_type_list_layout, container, false);
       return view;
   }
    
    /**
     * Reads the title theme from the arguments, defaulting to 0 when there are none.
     */
    private void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitleTheme = bundle.getInt("titleTheme", 0);
        }
    }
    
	private void initViewElement(View view) {
	    
	    initTitle();
	    device_listview= (PullToRefreshListView) view.findViewById(R.id.device_listview);
	    search_ok_layout= view.findViewById(R.id.search_ok_layout);
	    search_error_layout= view.findViewById(R.id.search_error_layout);
	    add_device_type_layout= view.findViewById(R.id.add_device_type_layout);
	    add_device_tv= (TextView) view.findViewById(R.id.add_device);
	    add_device_tv.setOnClickListener(this);
	    view.findViewById(R.id.search_refresh_btn).setOnClickListener(this);
	    view.findViewById(R.id.type_p2p).setOnClickListener(this);
	    view.findViewById(R.id.type_ip).setOnClickListener(this);
	    adapter=new DeviceOnlineAdapter(getActivity(), deviceList);
	    device_listview.setAdapter(adapter);
	    device_listview.setOnItemClickListener(this);
	    
	    // Add stays disabled and half transparent until a row is selected in onItemClick.
	    add_device_tv.setEnabled(false);
	    add_device_tv.setAlpha(0.5f);
	}
	
	public void run(){
        // The search is (re)started at ticks 0, 5 and 10, each time stopping the previous handle
        // first.
        if(tag%5==0){
     	   if (mSearchHandle!=0){
     		   INetSDK.StopSearchDevices(mSearchHandle);
     		   mSearchHandle=0;	    	   
     	   }
     	   mSearchHandle =INetSDK.StartSearchDevices(this);
        }
        // With TIME_OUT 10 this sends FINISH on the eleventh call, about ten seconds after
        // startSearch; otherwise it schedules itself again in one second.
        if(tag == TIME_OUT){
            mHandler.obtainMessage(FINISH).sendToTarget();
        } else{
            tag++;
            mHandler.postDelayed(this, 1000);
        }
	}
	
    /**
     * Search callback from the network SDK, called once per reported device record.
     */
    public void invoke(DEVICE_NET_INFO_EX devicNetInfoEX){
        String sn= StringUtility.byteArray2String(devicNetInfoEX.szSerialNo);
        String ip= StringUtility.byteArray2String(devicNetInfoEX.szIP);
        LogHelper.i("info",sn +","+ip, null);
        if(StringUtils.isNotEmpty(sn)){
            // A serial seen before is replaced only by a record with a four-part IP, so a later
            // report without a usable IP does not overwrite it.
            if(result.containsKey(sn)){
                if(StringUtils.isNotEmpty(ip) && ip.split("\\.").length==4){
                    result.put(sn, devicNetInfoEX);
                }
            }else{
                result.put(sn, devicNetInfoEX);
            }
        }else if (StringUtils.isNotEmpty(ip) && ip.split("\\.").length==4){
            result.put(ip, devicNetInfoEX);
        }
    } 
	
	/**
	 * Leaves for the add-type screen, handing on the same arguments this fragment received.
	 */
	private void exit() {
        Fragment fragment = new AddDeviceTypeFragment();
        fragment.setArguments(getArguments());
        switchContent(fragment);
	}
	
	private void startSearch(){
        showProgressDialog(R.string.device_init_searching, false);
	    search_ok_layout.setVisibility(View.GONE);
	    search_error_layout.setVisibility(View.GONE);
        // Runs the first tick at once; later ticks are posted by run itself.
        mHandler.post(this);
	}
	
	private void clearSrc(){
	    hindProgressDialog();
	    tag =0;
	    // Removes pending ticks so no delayed run restarts the search after it has finished.
	    mHandler.removeCallbacks(this);
	    if (mSearchHandle!=0){
	        INetSDK.StopSearchDevices(mSearchHandle);
	        mSearchHandle=0;                
	    }
	}

    public void onClick(View v) {
        switch (v.getId()) {
         case R.id.title_left_image:
            // Back first closes the P2P/IP type panel and returns to the result list; only when
            // that panel is hidden does it leave the screen.
            if (add_device_type_layout.getVisibility()==View.VISIBLE) {
                search_error_layout.setVisibility(View.GONE);
                search_ok_layout.setVisibility(View.VISIBLE);
                add_device_type_layout.setVisibility(View.GONE);
            } else {
                exit();
            }
            break;
        case R.id.add_device:
            // -1 means no row is selected, so the type panel opens only after a selection.
            if(adapter.getSelectIndex() != -1){
              search_error_layout.setVisibility(View.GONE);
              search_ok_layout.setVisibility(View.GONE);
              add_device_type_layout.setVisibility(View.VISIBLE);
            }
            break;
            
        case R.id.search_refresh_btn:
            startSearch();
            break;
            
        case R.id.type_p2p:
            // The P2P choice needs a serial number. Tag 0 becomes the "type" argument of the
            // editor, and the serial becomes "deviceName".
            DeviceInfo deviceInfo =deviceList.get(adapter.getSelectIndex());
            if(StringUtils.isEmpty(deviceInfo.getSn())){
                showToast(R.string.online_search_ip);
            }else{
                v.setTag(0);
                getArguments().putString("deviceName", deviceInfo.getSn());
                goDeviceEdit(v);
            }
            break;
            
        case R.id.type_ip:
            DeviceInfo deviceInfo2 =deviceList.get(adapter.getSelectIndex());
            if(StringUtils.isEmpty(deviceInfo2.getIp())){
                showToast(R.string.online_search_p2p);
            }else{
                // The IP choice passes tag 3 as "type" and the four-part IP as "deviceName".
                v.setTag(3);
                getArguments().putString("deviceName", deviceInfo2.getIp());
                goDeviceEdit(v);
            }
            break;
            
        default:
            break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted down by one, so list position 0 maps to -1, which is the
        // no-selection value and disables Add.
        adapter.setSelectIndex(position-1);
        if(adapter.getSelectIndex() == -1){
            add_device_tv.setEnabled(false);
            add_device_tv.setAlpha(0.5f);
        } else {
            add_device_tv.setEnabled(true);
            add_device_tv.setAlpha(1.0f);
        }
    }
    
    private void initTitle() {
		     mTitle.setTitleText(StringUtility.removeColon(getString(R.string.device_net_search)));
		     mTitle.setTheme(mTitleTheme);
		     mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
		     mTitle.setLeftVisibility(View.VISIBLE);
		     mTitle.setLeftListener(new TitleClickListener() {
		         @Override
		         public void onClick(View v) {
		             if (add_device_type_layout.getVisibility()==View.VISIBLE) {
		                 search_error_layout.setVisibility(View.GONE);
		                 search_ok_layout.setVisibility(View.VISIBLE);
		                 add_device_type_layout.setVisibility(View.GONE);
		             } else {
		                 exit();
		             }
		         }
		     });
		     mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
		     mTitle.setRightVisibility(View.INVISIBLE);
		     mTitle.setRightListener(new TitleClickListener() {
		         @Override
		         public void onClick(View v) {
		             Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);  
		             // Started through the parent fragment, so the scan result goes back to the
		             // parent and not to this fragment.
		             getParentFragment().startActivityForResult(openCameraIntent, 121);
		         }
		     });
		     switch (mTitleTheme) {
		         case 0:
		         case 1:
		             mTitle.setRightVisibility(View.INVISIBLE);
		             break;
		         case 2:
		         case 3:
		             mTitle.setRightVisibility(View.INVISIBLE);
		             break;
		     }
   }
   
    private void switchContent(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(DeviceNetSearchFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Adds the editor on top instead of replacing, so this list stays beneath it and is shown
     * again when the back stack pops.
     */
    private void addContent(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(DeviceNetSearchFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Writes "type" and "editType" into this fragment's own arguments bundle and hands that same
     * bundle to the editor. getArguments must therefore be non-null here.
     */
    private void goDeviceEdit(View view) {
        int type = (Integer) view.getTag();
        BaseFragment fragment = new DeviceEditFragment();
        Bundle bundle = getArguments();
        bundle.putInt("type", type);
        bundle.putString("editType", "add");
        fragment.setArguments(bundle);
        addContent(fragment);
     }
}
