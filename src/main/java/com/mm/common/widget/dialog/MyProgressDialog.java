/*
 * Lays out an indeterminate spinner and a message text side by side, built in code. The text is
 * empty until setMessage is called, and it can be changed while the dialog is showing.
 */
package com.mm.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with a message, for work the user waits on.
 */
public class MyProgressDialog extends Dialog {

	private final TextView mMessage;

	public MyProgressDialog(Context context) {
		super(context);
		// requestWindowFeature must precede setContentView, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setPadding(pad, 0, 0, 0);
		root.addView(mMessage);
		setContentView(root);
		// Only outside touches are ignored; back still cancels the dialog.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
