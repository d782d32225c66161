/*
 * Shows a QR code built from the "encodeResult" intent extra, with a confirm button that closes
 * the screen. onCreate first reads the extra, then binds the views, then encodes. This order is
 * required because creatQRImage uses both mEncodeResult and mQRImageView.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseActivity;

public class QRCodeActivity extends BaseActivity
{

    private ImageView mQRImageView;
    private String mEncodeResult;
    private View mConfirmBtn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_qrcode_layout);
        initDate();
        initViewElement();
        creatQRImage();
    }

    private void creatQRImage()
    {
        showProgressDialog(
                getString(R.string.common_msg_wait), false);
        // Since onCreate runs on the main thread, runOnUiThread runs this Runnable at once, so
        // encoding finishes before onCreate returns.
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap code = null;
                try
                {
                    code = EncoderManager.encodeToQR(
                            mEncodeResult, 400);
                    mQRImageView.setVisibility(View.VISIBLE);
                    mQRImageView.setImageBitmap(code);
                }
                catch (WriterException e)
                {
                    e.printStackTrace();
                    Toast.makeText(QRCodeActivity.this,
                            "Unable to create the QR code", Toast.LENGTH_SHORT).show();
                }
                // Reached after both success and failure, so the wait dialog is always closed.
                hindProgressDialog();
            }
        });
    }

    private void initViewElement()
    {
        mQRImageView = (ImageView) findViewById(R.id.qrcode_image);
        mConfirmBtn = findViewById(R.id.confirm_parent);
        mConfirmBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }

    private void initDate()
    {
        Intent intent = getIntent();
        mEncodeResult = intent.getStringExtra("encodeResult");
        // Touching outside the window does not close it; the confirm button finishes the activity.
        setFinishOnTouchOutside(false);
    }
}
