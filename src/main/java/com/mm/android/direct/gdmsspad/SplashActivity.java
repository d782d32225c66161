/*
 * Shows a splash screen for at least two seconds, then requests storage and location permissions
 * and routes the user on. A background thread waits out the remaining time and starts the
 * permission request. When that request closes or finishes, a message to the main-thread handler
 * runs a network check. With a network, or after the no-network dialog is answered, checkPassword
 * either opens a password dialog or goes straight to the door or main screen, chosen by the stored
 * in-memory position. The password dialog and the wireless settings screen both return through
 * onActivityResult, which continues the same path.
 */
package com.mm.android.direct.gdmsspad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.widget.dialog.MyAlertDialog;
import com.mm.logic.utility.SharedPreferUtility;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class SplashActivity extends Activity {
    /**
     * Message code posted by the permission callbacks; on receiving it the handler runs the
     * network and password checks.
     */
    private static final int GOTO_MAINACTIVITY = 1;
    /**
     * Minimum time, in milliseconds, that the splash stays up, measured from mStartTime.
     */
    private static final long MIN_WAIT_TIME = 2000;
    private long mStartTime = 0;
    private View mBackground;
    private ImageView mContent;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When the launch only brings an existing task to the front, this instance finishes at
        // once without setting the layout or starting the wait thread, so the splash sequence does
        // not run again.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }
        setContentView(R.layout.splash_layout);
        mBackground = findViewById(R.id.splash_bg);
        mContent = (ImageView)findViewById(R.id.splash_content);
        setConfiguration();
        // Recorded after layout setup; the wait thread sleeps only for what is left of the two
        // seconds.
        mStartTime = System.currentTimeMillis();
        new initThread().start();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // 115: password dialog result
        if (requestCode == AppDefine.IntentDefine.IntentCode.CHECK_PROTECTION_REQUEST_CODE) {
            // A correct password leads to the same routing that checkPassword uses: "DOOR" opens
            // the door screen, and any other position or none opens the main screen. A cancelled
            // dialog closes the splash.
            if (resultCode == RESULT_OK) {
                String position = SharedPreferUtility.getInMemoryPosition(SplashActivity.this);
                if (position != null) {
                    if (position.equals("CCTV")) {
                        goToMianActivity();
                    } else if (position.equals("DOOR")) {
                        goToDoorActivity();
                    } else {
                        goToMianActivity();
                    }
                } else {
                    goToMianActivity();
                }
            } else {
                finish();
            }
        // 117: back from the wireless settings screen
        } else if(requestCode == AppDefine.IntentDefine.IntentCode.CHECK_NET_REQUEST_CODE){
            // Whatever the user did in settings, the flow moves on to the password step without
            // checking the network again.
            checkPassword();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setConfiguration();
    }
    
    /**
     * Sets the splash artwork on the content image and the background; called from onCreate and
     * again on each configuration change delivered to the activity.
     */
    private void setConfiguration() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        int wid = display.getWidth();
        int hgt = display.getHeight();
        // product type is fixed to "Plus" in this build
        if("Lite".equals("Plus")){
            mContent.setBackgroundResource(R.drawable.splash_horizontal_width);
        } else if("Plus".equals("Plus")) {
            mContent.setBackgroundResource(R.drawable.splash_horizontal_width);
        }
        mBackground.setBackgroundResource(R.drawable.splash_horizontal_width_bottom);
    }
    
    /**
     * Protection is on when "isOpen" is 1 in the "dss_password" preferences. The stored password
     * is then handed to DialogActivity, whose result comes back to onActivityResult under the
     * protection request code; otherwise the method routes directly by position.
     */
    private void checkPassword(){
        SharedPreferences settings = getSharedPreferences("dss_password", MODE_PRIVATE);
        String password = settings.getString("password", null);
        if(settings.getInt("isOpen", 0) == 1){
            Intent i = new Intent();
            i.putExtra("type", DialogActivity.TYPE_PASSWORD);
            i.putExtra("password", password);
            i.setClass(getApplicationContext(),DialogActivity.class);
            startActivityForResult(i, AppDefine.IntentDefine.IntentCode.CHECK_PROTECTION_REQUEST_CODE);
        } else {
            String position = SharedPreferUtility.getInMemoryPosition(SplashActivity.this);
            if (position != null) {
                if (position.equals("CCTV")) {
                    goToMianActivity();
                } else if (position.equals("DOOR")) {
                    goToDoorActivity();
                } else {
                    goToMianActivity();
                }
            } else {
                goToMianActivity();
            }
        }
    }
    
    /**
     * Finishing right after the start keeps the splash out of the back stack; goToDoorActivity
     * does the same.
     */
    private void goToMianActivity(){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void goToDoorActivity(){
        Intent intent = new Intent();
        intent.setClass(this, DoorActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Returns true when the mobile (type 0) or Wi-Fi (type 1) network is connected or connecting.
     * Otherwise it shows a non-cancelable dialog and returns false, and the flow continues from
     * its buttons: confirm opens wireless settings, whose return reaches onActivityResult, and
     * cancel goes straight to checkPassword.
     */
    private boolean checkNetworkInfo(){
        boolean flag = true;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // mobile 3G Data Network
        State mobile = null;
        // The mobile info is read only when present; a device with no mobile network leaves mobile
        // null and falls through to the Wi-Fi test.
        if(conMan.getNetworkInfo(0) != null){
            mobile = conMan.getNetworkInfo(0).getState();  
        }
        // wifi
        State wifi = conMan.getNetworkInfo(1).getState(); 
        
        if (mobile == State.CONNECTED || mobile == State.CONNECTING){
        } else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
        } else {
            flag = false;
            MyAlertDialog dialog = new MyAlertDialog(SplashActivity.this,R.style.myDialogActivity);
            dialog.setTitles(R.string.common_msg_title)
            .setMessage(R.string.common_msg_no_network)
            .setCancelableEx(false)
            .setPositiveButton(R.string.common_confirm,new MyAlertDialog.OnClickListener() {
                @Override
                public void onClick(MyAlertDialog dialog, int witch) {
                    startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS),AppDefine.IntentDefine.IntentCode.CHECK_NET_REQUEST_CODE);
                }
            })
            .setNegativeButton(R.string.common_cancel,new MyAlertDialog.OnClickListener() {
                @Override
                public void onClick(MyAlertDialog dialog, int witch) {
                    checkPassword();
                }
            }).show();
        }
        return flag;
    }
    
    /**
     * Built during construction on the main thread, so messages posted by the permission callbacks
     * are handled there, where dialogs and activities can be started.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GOTO_MAINACTIVITY:
                if(checkNetworkInfo()){
                    checkPassword();
                } 
                break;
            default:
            }
        }
    };
    
    /**
     * Runs off the main thread so the wait does not block the UI.
     */
    class initThread extends Thread{
        @Override
        public void run() {
            long nowTime = System.currentTimeMillis();
            long costTime = nowTime - mStartTime;
            // Example: if the thread runs 300 ms after mStartTime, it sleeps 1700 ms and then
            // requests the permissions.
            if (costTime < MIN_WAIT_TIME) {
                try {
                    Thread.sleep(MIN_WAIT_TIME - costTime);
                    List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
                    permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_stotage), R.drawable.permission_ic_storage));
                    permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.permission_location), R.drawable.permission_ic_location));
                    // onClose and onFinish post the same message, so navigation goes on whether
                    // the request is dismissed or completed; the per-permission callbacks do
                    // nothing.
                    HiPermission.create(SplashActivity.this)
                            .permissions(permissionItems)
                            .checkMutiPermission(new PermissionCallback() {
                                @Override
                                public void onClose() {
                                    mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
                                }

                                @Override
                                public void onFinish() {
                                    mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
                                }

                                @Override
                                public void onDeny(String permission, int position) {

                                }

                                @Override
                                public void onGuarantee(String permission, int position) {

                                }
                            });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
}
