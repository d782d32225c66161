/*
 * The whole layout is built in code in the constructor: a vertical panel holding a hidden title, a
 * message and a right-aligned row whose two buttons also start hidden. The chainable setters fill
 * in text and reveal only what they set, so the title and each button appear only after their
 * setter is called. Padding and width scale with screen density.
 */
package com.mm.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with a title and up to two buttons. A button press dismisses the dialog, then
 * calls its listener (if any) with the DialogInterface button code.
 */
public class MyAlertDialog extends Dialog {

	public interface OnClickListener {
		void onClick(MyAlertDialog dialog, int which);
	}

	private final TextView mTitle;
	private final TextView mMessage;
	private final Button mPositive;
	private final Button mNegative;

	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
		// 16 dp in pixels: at density 2.0 this is 32 px, and the minimum width below becomes 18 ×
		// 32 = 576 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setMinimumWidth(pad * 18);

		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		// GONE rather than INVISIBLE, so a dialog without a title leaves no blank space above the
		// message.
		mTitle.setVisibility(View.GONE);
		root.addView(mTitle);

		mMessage = new TextView(context);
		mMessage.setTextSize(16);
		mMessage.setPadding(0, pad, 0, pad);
		root.addView(mMessage);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		// The negative button is added first, so with END gravity the positive one sits rightmost.
		mNegative = new Button(context);
		mNegative.setVisibility(View.GONE);
		buttons.addView(mNegative);
		mPositive = new Button(context);
		mPositive.setVisibility(View.GONE);
		buttons.addView(mPositive);
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	public MyAlertDialog setTitles(int resId) {
		mTitle.setText(resId);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setMessage(int resId) {
		mMessage.setText(resId);
		return this;
	}

	public MyAlertDialog setMessage(String message) {
		mMessage.setText(message);
		return this;
	}

	/**
	 * false: neither back nor a touch outside closes the dialog.
	 */
	public MyAlertDialog setCancelableEx(boolean cancelable) {
		// Both calls take the same value, so back and an outside touch stay in step.
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public MyAlertDialog setPositiveButton(int resId, OnClickListener listener) {
		bindButton(mPositive, resId, listener, BUTTON_POSITIVE);
		return this;
	}

	public MyAlertDialog setNegativeButton(int resId, OnClickListener listener) {
		bindButton(mNegative, resId, listener, BUTTON_NEGATIVE);
		return this;
	}

	private void bindButton(Button button, int resId, final OnClickListener listener, final int which) {
		button.setText(resId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss runs even with a null listener, so a button given no listener still
				// closes the dialog.
				dismiss();
				if (listener != null) {
					listener.onClick(MyAlertDialog.this, which);
				}
			}
		});
	}
}
