/*
 * Runs a camera barcode scan through ZxingView and hands the decoded text back to the caller as
 * the activity result. The intent's "type" extra picks the mode: a value containing "resetPwd"
 * first shows a blocking tip dialog and ignores decodes until it is confirmed, while any other
 * value accepts decodes at once. handleDecode trims "SN:" payloads down to the serial. With
 * "fromInit" true it returns the serial in the launching intent under "sn" with RESULT_OK;
 * otherwise it returns a new intent holding the text and the bitmap. The activity lifecycle calls
 * are forwarded to zxingView.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseActivity;

/**
 * 扫描二维码，并将解析结果返回给调用方
 */
public class CaptureActivity extends BaseActivity implements IHandleDecodeListener {
    private ZxingView     zxingView;
    private ImageView     cancelScanButton;
    private AlertDialog.Builder mAlertDialog;
    private String     scanType;                                               // 二维码类型
    /**
     * Gate for handleDecode: false while the reset-password tip is waiting for confirmation, true
     * in every other case.
     */
    private boolean       mBeginSacn  = false;

    /**
     * Message 101 restarts camera preview and decoding; the dialog's confirm button posts it so
     * that scanning resumes once decodes are accepted.
     */
    private Handler       mHandler    = new Handler() {
                                          @Override
                                          public void handleMessage(Message msg) {
                                              switch (msg.what) {
                                                  case 101:
                                                      CaptureActivityHandler mHandler = zxingView.getCaptureHandler();
                                                      // With no capture handler present the message is
                                                      // simply dropped.
                                                      if (mHandler != null) {
                                                          mHandler.restartPreviewAndDecode();
                                                      }
                                                      break;
                                                  default:
                                                      break;
                                              }
                                          }
                                      };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manager_camera_layout);

        zxingView = (ZxingView) findViewById(R.id.zxing_view);
        zxingView.init(this, this);
        // initData must run before the title branch below, which reads scanType.
        initData();
        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        if (scanType != null && scanType.contains("resetPwd")) {
            titleCenter.setText(R.string.more_reset_pwd);
            showAlertDialog();
            mBeginSacn = false;
        } else {
            titleCenter.setText(R.string.dev_scan);
            mBeginSacn = true;
        }
        cancelScanButton = (ImageView) findViewById(R.id.title_left);
        cancelScanButton.setImageResource(R.drawable.emap_title_back);
        // Only the init flow shows the manual-entry button; tapping it returns RESULT_OK with an
        // empty "sn" in the launching intent instead of a scanned value.
        if(getIntent().getBooleanExtra("fromInit", false)){
        	View inputSn = findViewById(R.id.input_sn);
        	inputSn.setVisibility(View.VISIBLE);
        	inputSn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getIntent().putExtra("sn", "");
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        zxingView.onResume();
        // 返回
        cancelScanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        zxingView.onPause();
    }

    @Override
    protected void onDestroy() {
        zxingView.onDestroy();
        super.onDestroy();
    }

    private void initData() {
        scanType = getIntent().getStringExtra("type");
    }

    private void showAlertDialog() {
        mAlertDialog = new AlertDialog.Builder(this);
        mAlertDialog.setCancelable(false);
        mAlertDialog.setMessage(R.string.more_reset_pwd_tips2);
        mAlertDialog.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Message msg = new Message();
                msg.what = 101;
                // The 100 ms delay lets the dialog finish its click handling first; mBeginSacn is
                // set at once, so a decode arriving in that gap is already accepted.
                mHandler.sendMessageDelayed(msg, 100);
                mBeginSacn = true;
            }
        }).show();
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        String strResult = result.getText();
        // An empty decode shows a toast and then falls through to finish() with no result set.
        if (strResult.equals("")) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            // Before the reset-password tip is confirmed, decodes are ignored and the activity
            // stays open.
            if (mBeginSacn) {
                // Keeps only the letters and digits right after "SN:". Example: in "XX
                // SN:ABC123,Y", "SN:" is at 3, so the loop starts at 6 and stops at the comma at
                // 12, giving substring(6, 12) = "ABC123". With no separator, start_index stays at
                // the length and the whole tail is kept.
                if (strResult.indexOf("SN:") != -1) {
                    int start_index = strResult.length();
                    for (int i = strResult.indexOf("SN:") + 3; i < strResult.length(); i++) {
                        if (!Character.isDigit(strResult.charAt(i)) && !Character.isLetter(strResult.charAt(i))) {
                            start_index = i;
                            break;
                        }
                    }
                    strResult = strResult.substring(strResult.indexOf("SN:") + 3, start_index);
                }
                
                // In the init flow the serial goes back in the launching intent. Otherwise a fresh
                // intent carries the text under "request" plus the barcode bitmap, with the app's
                // own success code instead of RESULT_OK.
                if(getIntent().getBooleanExtra("fromInit", false)){
                	getIntent().putExtra("sn", strResult);
                	setResult(RESULT_OK, getIntent());
                }else{
                	Intent resultIntent = new Intent();
                	Bundle bundle = new Bundle();
                	bundle.putString("request", strResult);
                	bundle.putParcelable("bitmap", barcode);
                	resultIntent.putExtras(bundle);
                	this.setResult(AppDefine.IntentDefine.IntentCode.OPEN_SACN_RESULT_SUCCESS_CODE, resultIntent);
                }
            } else {
                return;
            }
        }
        finish();
    }

}
