/*
 * Final setup step: the Start preview button logs into the device on a background thread and opens
 * its live preview. For a device of type 1 whose subscribe flag is 1, it also registers alarm push
 * with the login handle and stores whether that worked. It then logs out, gathers the device's
 * normal channel ids and posts a start-preview event. "device" and "titleTheme" are read from the
 * arguments in onCreate, and the theme picks a normal or dialog layout.
 */
package com.mm.android.direct.gdmsspad.init;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushHelper;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.Define;
import com.mm.logic.utility.ErrorHelper;

import java.util.ArrayList;
import java.util.List;

public class InitStep3Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Device from the "device" argument; startPreview does nothing when it is null.
     */
    private Device mDevice;
    private int mSubscribe;
    private int mTitleTheme = 0;
    /**
     * Set only for type-1 devices, so every other device keeps -1 and takes the non-door paths.
     */
    private int mDeviceType = -1;
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.smartconfig_step3, container, false);

        switch (mTitleTheme) {
        case 2:
        case 3:
            contentView = inflater.inflate(R.layout.smartconfig_step3_dialog, container, false);
            break;

        default:
            break;
        }
        
        getViewElement(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the same container choice as step one: type 1 posts against R.id.content, others
        // against R.id.main_fragment.
        if (mDeviceType == 1) {
            postToActivity(Define.EventId.LOGIC_SMART_STEP_THREE, null, R.id.content);
        } else {
            postToActivity(Define.EventId.LOGIC_SMART_STEP_THREE, null, R.id.main_fragment);
        }
    }
    
    private void initData(){
        
        Bundle b = getArguments();
        if(b!=null){
            mDevice = (Device)b.getSerializable("device");
            mTitleTheme = b.getInt("titleTheme", 0);
            // When arguments exist, "device" must be present; a type-1 device is cast to
            // DoorDevice to copy its subscribe flag.
            if(mDevice.getType() == 1){
                DoorDevice device = (DoorDevice) b.getSerializable("device");
                mSubscribe = device.getSubscribe();
                mDeviceType = device.getType();
            }
        }
    }
    
    private void getViewElement(View contentView){

        View statPreviewBtn = contentView.findViewById(R.id.start_preview);
        statPreviewBtn.setOnClickListener(this);
    }
    
    private void startPreview(){
        if(mDevice != null){
            // The dialog cannot be dismissed by the user; each branch below hides it when it
            // finishes.
            showProgressDialog(R.string.common_msg_connecting, false);
            new Thread(){
                public void run() {
                    // Login blocks, so it runs on a new thread; a handle of 0 means it failed, and
                    // its errorCode is turned into the toast text.
                    final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
                    if (loginHandle.handle == 0) {
                        showToast(ErrorHelper.getError(loginHandle.errorCode,getActivity()));
                        hindProgressDialog();
                    } else {
                        
                        // The subscribe outcome is written back to the device (1 on success, 0 on
                        // failure) and stored through DeviceManager.updateDevice.
                        if(mSubscribe == 1){
                            DoorDevice doordevice = (DoorDevice) mDevice;
                            if(!subscribe(mDevice, loginHandle)){
                                doordevice.setSubscribe(0);
                            }else{
                                doordevice.setSubscribe(1);
                            }
                            
                            DeviceManager.instance().updateDevice(doordevice);
                        }

                        // Logout comes after the subscription because startPushAlarmCfg needs the
                        // live login handle.
                        LoginModule.instance().logOut(mDevice.getId());

                        // 获取通道信息
                        List<Integer> channelIds = new ArrayList<Integer>();
                        List<Channel> channels = ChannelManager.instance().getNormalChannelsByDid(mDevice.getId());
                        for (Channel channel : channels) {
                            channelIds.add(channel.getId());
                        }

                        // 跳转到预览
                        Bundle bundle = new Bundle();
                        // Door devices pass their own id under "gIds"; other devices pass the list
                        // of normal channel ids under "channelIds".
                        if (mDeviceType == 1) {
                            bundle.putInt("gIds", mDevice.getId());
                        } else {
                            bundle.putIntegerArrayList("channelIds", (ArrayList<Integer>) channelIds);
                        }
                        postToActivity(Define.EventId.LOGIC_STRAT_PREVIEW, bundle, 0);
                        
                        hindProgressDialog();

                    }
                }
                
                
            }.start();

        }
    }
    
    private boolean subscribe(Device device,LoginHandle loginHandle){
        boolean bRet = false;
        // A null register id means no push registration is available: a toast is shown and false
        // is returned without configuring anything.
        String mRegisterID = PushHelper.instance().getRegisterID(getActivity(), false);
        if (mRegisterID == null) {
            LogHelper.d("push", "获取RegisterID失败", null);
            showToast(R.string.push_subscribe_failed);
        }else {
            long mAlarmSub = 500654080L;

            String mAPPID = getActivity().getPackageName();
            // The alarm mask, the package name as app id, the door push map, and the device's uid
            // and name are sent along with the login handle.
            bRet = PushHelper.instance().startPushAlarmCfg(loginHandle.handle, mRegisterID,
                    mAPPID, mAlarmSub, PushHelper.instance().getDoorPushMap(), device.getUid(), device.getDeviceName());

            // The login is released by device id whether or not the push configuration succeeded.
            LoginManager.instance().release(String.valueOf(device.getId()));
            if(!bRet){
                showToast(R.string.push_push_failed);
            }else{
                bRet = true;
            }
        }
        return bRet;
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.start_preview:
            
            // Only the start_preview id is handled; clicks from other views fall through.
            startPreview();
            
            break;

        default:
            break;
        }
    }

    @Override
    public void handleMessege(Message msg) {

    }
}
