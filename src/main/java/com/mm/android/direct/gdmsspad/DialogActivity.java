/*
 * Sets up one of three input dialogs from the "type" extra in onCreate, then lets onConfirm check
 * the text for that type before setting a result and finishing. A check that fails shows a toast
 * and leaves the dialog open for another try. The cancel button and the back key both go through
 * onCancel, so closing always sets a result.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.db.AlarmChannelManager;
import com.mm.db.ViewManager;
import com.mm.logic.utility.AesUtiles;

/**
 * Small input dialog started for a result. The extra "type" picks the job:
 * 1 names a new view (result "viewname"), 5 renames an alarm output of a device (result code 108),
 * 8 asks for the protection password (RESULT_OK when it matches; cancel gives result 0 with
 * "noinputpwd" = true). Extras "msg" and "pushType" are handed back unchanged.
 */
public class DialogActivity extends Activity implements View.OnClickListener {

	public static final int TYPE_VIEW_NAME = 1;
	public static final int TYPE_ALARMOUT_NAME = 5;
	public static final int TYPE_PASSWORD = 8;

	private int mType;
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The password layout is reused for every type; its second field is hidden, so only
		// first_edit is read.
		setContentView(R.layout.localsetting_password_layout);
		// Touching outside does not close the dialog, so it ends only through confirm, cancel or
		// back, each of which sets a result.
		setFinishOnTouchOutside(false);
		// A missing or unknown type gives 0, which keeps the layout's title and makes confirm
		// return RESULT_OK with no check.
		mType = getIntent().getIntExtra("type", 0);
		TextView title = (TextView) findViewById(R.id.dialog_title);
		mEdit = (EditText) findViewById(R.id.first_edit);
		findViewById(R.id.second_edit).setVisibility(View.GONE);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		switch (mType) {
		case TYPE_VIEW_NAME:
			title.setText(R.string.preview_input_fav_name);
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case TYPE_ALARMOUT_NAME:
			title.setText(R.string.alarm_name);
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			String name = getIntent().getStringExtra("alarmoutName");
			if (name != null) {
				mEdit.setText(name);
				// The cursor is placed after the current name so typing appends to it.
				mEdit.setSelection(name.length());
			}
			break;
		case TYPE_PASSWORD:
			title.setText(R.string.psd_protection_enter_psd);
			mEdit.setHint(R.string.RC_account_enter_password);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_btn) {
			onConfirm();
		} else {
			onCancel();
		}
	}

	@Override
	public void onBackPressed() {
		onCancel();
	}

	private void onConfirm() {
		// The text is stored untrimmed; it is trimmed only to reject a name made of spaces.
		String text = mEdit.getText().toString();
		Intent data = new Intent();
		data.putExtra("msg", getIntent().getStringExtra("msg"));
		data.putExtra("pushType", getIntent().getIntExtra("pushType", 0));
		switch (mType) {
		case TYPE_VIEW_NAME:
			if (text.trim().length() == 0) {
				showToast(R.string.common_name_null);
				return;
			}
			// volidateGroupName(text, 1) returns false when the name cannot be used, which is
			// shown as an existing name.
			if (!ViewManager.instance().volidateGroupName(text, 1)) {
				showToast(R.string.common_name_exist);
				return;
			}
			data.putExtra("viewname", text);
			setResult(RESULT_OK, data);
			break;
		case TYPE_ALARMOUT_NAME:
			int deviceId = getIntent().getIntExtra("deviceId", -1);
			int channelNum = getIntent().getIntExtra("channelId", -1);
			if (text.trim().length() == 0) {
				showToast(R.string.common_name_null);
				return;
			}
			// Keeping the old name skips both the uniqueness check and the database update, so the
			// channel is not reported as clashing with itself.
			if (!text.equals(getIntent().getStringExtra("alarmoutName"))) {
				if (!AlarmChannelManager.instance().isNameFree(deviceId, text)) {
					showToast(R.string.common_name_exist);
					return;
				}
				AlarmChannelManager.instance().updateChannelName(text, deviceId, channelNum);
			}
			setResult(AppDefine.IntentDefine.IntentCode.MDY_ALARMOUT_RESULT_CODE, data);
			break;
		case TYPE_PASSWORD:
			if (!isPasswordRight(text)) {
				showToast(R.string.login_psw_error);
				return;
			}
			setResult(RESULT_OK, data);
			break;
		default:
			setResult(RESULT_OK, data);
			break;
		}
		// Reached only after the chosen branch has set its result; every failed check returned
		// earlier.
		finish();
	}

	/**
	 * The stored password may be kept plain or AES encrypted, as PasswordProtectionFragment checks it.
	 */
	private boolean isPasswordRight(String input) {
		// With no "password" extra, any input is accepted.
		String password = getIntent().getStringExtra("password");
		if (password == null) {
			return true;
		}
		// A plain match is tried first, then the input is encrypted and compared again; an
		// encryption error counts as a mismatch.
		if (password.equals(input)) {
			return true;
		}
		try {
			return password.equals(AesUtiles.encrypt("YOUR_AES_KEY", input));
		} catch (Exception e) {
			return false;
		}
	}

	private void onCancel() {
		Intent data = new Intent();
		// Only the password dialog adds this flag, so the caller can tell that no password was
		// given.
		if (mType == TYPE_PASSWORD) {
			data.putExtra("noinputpwd", true);
		}
		setResult(RESULT_CANCELED, data);
		finish();
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
