/*
 * Changes the login password stored on a device and keeps the local device record in step with it.
 * The device is found from the "deviceId" argument when the view is created. The save button
 * checks the new password against its confirmation with StringUtility.checkDevPwd and, if that
 * passes, starts AccountModule.modifyPW with this fragment as listener. The reply arrives in
 * onModifyPW: on success the new password is saved to the stored device, the fields are cleared,
 * the device session is logged out and the screen closes; on failure an error toast is shown.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.android.direct.gdmsspad.widget.PwdStrengthBar.PwdStrengthBar;
import com.mm.buss.account.AccountModule;
import com.mm.buss.account.ModifyPasswordTask;
import com.mm.buss.login.LoginModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.io.UnsupportedEncodingException;

public class ModifyPasswordFragment extends BaseFragment implements
        ModifyPasswordTask.ModifyPWListener {
    private EditText mOldEdit;
    private EditText mNewEdit;
    private EditText mConfirmEdit;

    private Device mLocalDevice;
    /**
     * Id from the arguments, kept so the device can be looked up again after it is updated.
     */
    private int mDeviceId;

    /**
     * Strength meter for the new password. It is shown only while the new-password field has focus
     * and is refreshed after each edit.
     */
    private PwdStrengthBar newPwdBar;

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        startUP();
        initUI(view);

        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_password, container, false);
        return view;
    }

    private void startUP() {
        mDeviceId = this.getArguments().getInt("deviceId", -1);
        getLocalDevice(mDeviceId);
    }

    private void clear() {
        hindProgressDialog();
    }

    private void exit() {
        clear();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    private void initUI(View view) {

        TextView mCurTitle = (TextView) view.findViewById(R.id.title_center);
        mCurTitle.setText(R.string.remote_type_account_pwd_modify);

        ImageView btnBack = (ImageView) view
                .findViewById(R.id.title_left_image);
        btnBack.setBackgroundResource(R.drawable.title_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });

        ImageView title_right = (ImageView) view
                .findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_save_btn);
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });

        mOldEdit = (EditText) view.findViewById(R.id.password_old_text);
        mNewEdit = (EditText) view.findViewById(R.id.password_new_text);
        mConfirmEdit = (EditText) view.findViewById(R.id.password_confirm_text);
        mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // Removes any error marker when the user leaves the confirmation field.
                    mConfirmEdit.setError(null);
                }
            }
        });

        newPwdBar = (PwdStrengthBar) view
                .findViewById(R.id.device_new_pwd_strength);

        mNewEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Rates the full current text on every change, so the bar always matches what is
                // in the field.
                newPwdBar
                        .updateBar(StringUtility.getPwdStrength(arg0.toString()));
            }
        });

        mNewEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    newPwdBar.setVisibility(View.VISIBLE);
                } else {
                    newPwdBar.setVisibility(View.GONE);
                }
            }
        });

        newPwdBar.setVisibility(View.GONE);
    }

    private void getLocalDevice(int deviceId) {
        mLocalDevice = DeviceManager.instance().getDeviceByID(deviceId);
    }

    /**
     * Only the new and confirmation fields go through checkDevPwd; the old password is just
     * trimmed and sent. Any result other than the three listed codes counts as passing.
     */
    private void modifyPassword() {

        String newPd = mNewEdit.getText().toString().trim();
        String conPd = mConfirmEdit.getText().toString().trim();
        int res = StringUtility.checkDevPwd(newPd, conPd);
        if (res == 60001) {
            showToast(this.getResources().getString(
                    R.string.common_msg_pwd_modify_dif_pwd));
        } else if (res == 60002) {
            showToast(this.getResources().getString(
                    R.string.device_password_rule));
        } else if (res == 60003) {
            showToast(this.getResources().getString(
                    R.string.device_password_rule_length));
        } else {
            // Dismisses any dialog still open from an earlier attempt before a new one can start.
            hindProgressDialog();
            if (mLocalDevice == null) {
                // With no device record the request can't be made, so the user is told and the
                // screen closes when they confirm.
                showMyDialog(R.string.common_msg_connect_timeout, true);
            } else {
                // The wait dialog is not cancelable and stays until onModifyPW hides it.
                showProgressDialog(R.string.common_msg_wait, false);
                AccountModule.instance().modifyPW(mLocalDevice,
                        mOldEdit.getText().toString().trim(), newPd, this);
            }
        }
    }

    /**
     * Accepts a password whose UTF-8 encoding is at most 32 bytes, so the limit is on bytes, not
     * characters. For example, 20 ASCII characters take 20 bytes and pass, while 11 three-byte
     * characters take 33 bytes and fail. An encoding error also gives false.
     */
    private boolean checkPasswordLen(String password) {
        try {
            byte[] psdBuffer = password.getBytes("utf-8");
            if (psdBuffer.length <= 32) {

                return true;
            } else {

                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the dialog on the UI thread and skips it once the fragment is detached; exceptions
     * from showing it are caught so a closing screen can't crash. When exit is true, confirming
     * also closes the screen.
     */
    private void showMyDialog(final int resId, final boolean exit) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isDetached()) {
                    try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.common_msg_title)
                            .setMessage(resId).setCancelable(false)
                            .setPositiveButton(R.string.common_confirm,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            if (exit) {
                                                exit();
                                            }

                                        }
                                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            }
        });
    }

    private void refrashUI() {
        // Posting through mHandler runs the clearing on that handler's thread, whichever thread
        // calls this method.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mOldEdit.setText("");
                mNewEdit.setText("");
                mConfirmEdit.setText("");
            }
        });
    }

    @Override
    public void onModifyPW(int result) {
        hindProgressDialog();
        if (result == 0) {
            // Reads the new password from the field before refrashUI queues the clearing, so the
            // saved value is the one that was sent.
            mLocalDevice.setPassWord(mNewEdit.getText().toString().trim());
            DeviceManager.instance().updateDevice(mLocalDevice);
            // Reloads the record after the update so that mLocalDevice matches the stored device
            // before its id is used to log out.
            getLocalDevice(mDeviceId);
            refrashUI();
            LoginModule.instance().logOut(mLocalDevice.getId());
            showToast(R.string.common_msg_pwd_modify_success);
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.popBackStack();
        } else {
            // This one result code adds the no-permission message in front of the normal error
            // text; every other failure shows only the error text.
            if (result == -2147483623) {
                showToast(getString(R.string.common_msg_no_permission) + ","
                        + ErrorHelper.getError(result, getActivity()));
            } else {
                showToast(ErrorHelper.getError(result, getActivity()));
            }
        }
    }
}
