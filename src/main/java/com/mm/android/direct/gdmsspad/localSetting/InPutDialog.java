/*
 * Owns one password layout whose title, input visibility and hints callers set before showing it.
 * After confirm, callers read both inputs and can call clearEditText to let the user retype.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

/**
 * Password dialog with a title and up to two inputs. Confirm calls the listener and leaves closing
 * to it; cancel closes the dialog.
 */
public class InPutDialog extends Dialog {

	public interface OnConfirmListener {
		void onConfirmListener();
	}

	private TextView mTitle;
	private EditText mFirstEdit;
	private EditText mSecondEdit;
	private OnConfirmListener mConfirmListener;

	public InPutDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.localsetting_password_layout);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mFirstEdit = (EditText) findViewById(R.id.first_edit);
		mSecondEdit = (EditText) findViewById(R.id.second_edit);
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, confirm does nothing at all.
				if (mConfirmListener != null) {
					mConfirmListener.onConfirmListener();
				}
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTitle(String title) {
		// A String argument picks this overload over Dialog.setTitle(CharSequence), so the text
		// goes to the layout's own title view.
		mTitle.setText(title);
	}

	public void setFirstEditVisibility(int visibility) {
		mFirstEdit.setVisibility(visibility);
	}

	public void setSecondEditVisibility(int visibility) {
		mSecondEdit.setVisibility(visibility);
	}

	public void setFirstEditHint(String hint) {
		mFirstEdit.setHint(hint);
	}

	public void setSecondEditHint(String hint) {
		mSecondEdit.setHint(hint);
	}

	/**
	 * Hidden inputs still return whatever text they hold, and "" after clearEditText.
	 */
	public String getFirstEditTextStr() {
		return mFirstEdit.getText().toString();
	}

	public String getSecondEditTextStr() {
		return mSecondEdit.getText().toString();
	}

	public void clearEditText() {
		mFirstEdit.setText("");
		mSecondEdit.setText("");
		// Focus returns to the first input so the user can retype from the start.
		mFirstEdit.requestFocus();
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mConfirmListener = listener;
	}
}
