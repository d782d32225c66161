/*
 * Popup screen where the user picks how to add a door device, then passes the chosen flow's
 * outcome back to its own caller. Each connection option starts DoorDeviceDetailActivity in add
 * mode with its own deviceType extra. The title's right icon starts CaptureActivity to scan, and
 * all of these are started for a result. onActivityResult maps those results onto this activity's
 * result and finishes.
 */
package com.mm.android.direct.gdmsspad.door;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.common.baseClass.BaseActivity;
import com.mm.logic.utility.UIUtility;

public class DoorDeviceConnectTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_device_connect_type);

        setWindowsSize();
        initData();
        initUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These checks are independent ifs, not else-ifs, so several can match and the last
        // setResult wins. Example: a scan returning RESULT_OK under request 121 first sets
        // RESULT_OK, then 121 with data, so the caller receives 121.
        if (resultCode == DoorDefine.REQUEST_STARTPREVIEW) {
            setResult(DoorDefine.REQUEST_STARTPREVIEW, data);
            this.finish();
        }
        if (resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 121){
            setResult(121,data);
            finish();
        }
        // A smart-config result from the detail page is reported upward as REQUEST_STARTPREVIEW,
        // the same code the first check forwards unchanged.
        if (resultCode == DoorDefine.RESULT_SMARTCONFIG && requestCode ==AppDefine.IntentDefine.IntentCode.DEVICE_ADD_REQUEST_CODE){
            setResult(DoorDefine.REQUEST_STARTPREVIEW,data);
           this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sizes the window as a popup, with its height the smaller of the usable screen height and
     * popup_body_height. Example: an 800 px display with a 50 px status bar gives 750, so with a
     * 600 px dimension the height is 600. Width is always popup_body_width.
     */
    private void setWindowsSize() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int wHeight = display.getHeight() - UIUtility.getStatusBarHeight(this);
        int dHeight = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = wHeight > dHeight ? dHeight : wHeight;
        params.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
        getWindow().setAttributes(params);
    }

    private void initData() {

    }

    private void initUI() {
        // title
        ImageView title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
        title_left.setOnClickListener(this);
        ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
        // The right title icon acts as the scan button; onClick routes it to goToScanDevices.
        title_right.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(this);
        TextView title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText(getResources().getString(R.string.device_connection_type));

        // content
        View viewSmartConfig = findViewById(R.id.door_device_connect_type_smart_cinfig);
        viewSmartConfig.setOnClickListener(this);
        View viewP2P = findViewById(R.id.door_device_connect_type_p2p);
        viewP2P.setOnClickListener(this);
        View viewIP = findViewById(R.id.door_device_connect_type_ip);
        viewIP.setOnClickListener(this);
        TextView initDevice = (TextView) findViewById(R.id.door_device_connect_type_init_device);
        initDevice.setOnClickListener(this);
    }

    private void goToScanDevices() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.putExtra("type", "deviceScan");
        intent.putExtra("scanModuleType", 1);
        // Request code 121 is what onActivityResult matches to forward the scan result with its
        // data, whatever the result code.
        startActivityForResult(intent, 121);
    }

    /**
     * Passes deviceType 5; the P2P and IP variants below differ only in passing 0 and 3.
     */
    public void gotoWIFIDeviceDetailPage() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 5);
        intent.setClass(this, DoorDeviceDetailActivity.class);
        startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.DEVICE_ADD_REQUEST_CODE);
    }

    public void gotoP2PDeviceDetailPage() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 0);
        intent.setClass(this, DoorDeviceDetailActivity.class);
        startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.DEVICE_ADD_REQUEST_CODE);
    }

    public void gotoIPDeviceDetailPage() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 3);
        intent.setClass(this, DoorDeviceDetailActivity.class);
        startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.DEVICE_ADD_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.door_device_connect_type_smart_cinfig:
                gotoWIFIDeviceDetailPage();
                break;
            case R.id.door_device_connect_type_p2p:
                gotoP2PDeviceDetailPage();
                break;
            case R.id.door_device_connect_type_ip:
                gotoIPDeviceDetailPage();
                break;
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_image:
                goToScanDevices();
            break;
            default:
                break;
        }
    }
}
