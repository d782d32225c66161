/*
 * Keeps a clear icon in the right compound-drawable slot, shown only while the field has focus and
 * holds text, and empties the field when a finger lifts over that icon. The constructor registers
 * the view as its own focus listener and text watcher. Both onFocusChange and onTextChanged then
 * recompute the icon through setClearIconVisible. The extra listener hears every focus change
 * after the icon has been updated.
 */
package com.mm.widgets.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text; a tap on the
 * icon empties the field. Focus changes also go to the OnFocusChangeEXListener.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	public interface OnFocusChangeEXListener {
		void onFocusChangeEX(View v, boolean hasFocus);
	}

	private Drawable mClearDrawable;
	private OnFocusChangeEXListener mFocusChangeEXListener;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable, so an icon set on the right in XML is used; otherwise the
		// platform's clear icon is loaded.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables needs bounds, so the icon is made a square as wide as the text
		// size; for example, 16px text gives a 16x16 icon.
		int size = (int) getTextSize();
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		// A later setOnFocusChangeListener call would replace this listener and stop the icon
		// following focus, so outside code uses setOnFocusChangeEXListener instead.
		super.setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	public void setOnFocusChangeEXListener(OnFocusChangeEXListener listener) {
		mFocusChangeEXListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This runs only while the icon is showing. The lift must fall between the start of the
		// drawable area (width - totalPaddingRight) and its end (width - paddingRight): with width
		// 300, total right padding 40 and padding 8, x must be in (260, 292).
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still reaches super, so cursor and focus handling run as usual.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
		if (mFocusChangeEXListener != null) {
			mFocusChangeEXListener.onFocusChangeEX(v, hasFocus);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot changes; the left, top and bottom drawables are kept as they are.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (mClearDrawable != null) {
			// Emptying the field, whether through the icon or by typing, makes the length 0 and so
			// hides the icon.
			setClearIconVisible(hasFocus() && s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
