/*
 * Vertical version of the horizontal scroll view with switchable touch scrolling; while disabled,
 * touches are neither taken nor used here.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose touch scrolling can be switched off, so its content gets the touches.
 */
public class CustomScrollView extends ScrollView {

	private boolean mScrollEnable = true;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollEnable(boolean enable) {
		mScrollEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled, super is not called, so no drag is started and the children get the
		// touches.
		return mScrollEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While disabled, returning false sends the event up to the parent.
		return mScrollEnable && super.onTouchEvent(ev);
	}
}
