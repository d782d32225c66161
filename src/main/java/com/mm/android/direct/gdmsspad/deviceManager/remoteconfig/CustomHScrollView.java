/*
 * Touch scrolling can be switched off here; while it is off, touch events pass to the children and
 * up to the parent instead.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose touch scrolling can be switched off, so its content gets the touches.
 */
public class CustomHScrollView extends HorizontalScrollView {

	private boolean mScrollEnable = true;

	public CustomHScrollView(Context context) {
		super(context);
	}

	public CustomHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollEnable(boolean enable) {
		mScrollEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled this returns false without calling super, so children always get the
		// touch stream.
		return mScrollEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false while disabled lets the event go up to the parent view.
		return mScrollEnable && super.onTouchEvent(ev);
	}
}
