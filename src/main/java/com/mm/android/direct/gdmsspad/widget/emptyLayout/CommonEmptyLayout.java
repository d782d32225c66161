/*
 * Inflates common_empty_layout into itself and does nothing else, so creating the view in code or
 * from a layout shows the same placeholder; both constructors share init.
 */
package com.mm.android.direct.gdmsspad.widget.emptyLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mm.android.direct.gdmsspad.R;

/**
 * Placeholder shown instead of an empty list: icon and text from common_empty_layout.
 */
public class CommonEmptyLayout extends LinearLayout {

	public CommonEmptyLayout(Context context) {
		super(context);
		init(context);
	}

	public CommonEmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// attachToRoot true adds the inflated views as children of this LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.common_empty_layout, this, true);
	}
}
