/*
 * Colours three child segments from one strength number. init inflates the layout, looks up the
 * red, yellow and blue views and calls updateBar(0); each later updateBar call recolours all three
 * segments from scratch, so no earlier level is kept.
 */
package com.mm.android.direct.gdmsspad.widget.PwdStrengthBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mm.android.direct.gdmsspad.R;

/**
 * Three-segment password strength bar (pwd_strength_bar). Level 1 lights the red segment, 2 also
 * the yellow one, 3 all three; 0 leaves them grey.
 */
public class PwdStrengthBar extends LinearLayout {

	private View mRed;
	private View mYellow;
	private View mBlue;

	public PwdStrengthBar(Context context) {
		super(context);
		init(context);
	}

	public PwdStrengthBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.pwd_strength_bar, this, true);
		mRed = findViewById(R.id.pwd_strength_bar_red);
		mYellow = findViewById(R.id.pwd_strength_bar_yellow);
		mBlue = findViewById(R.id.pwd_strength_bar_blue);
		// Starts every segment grey, so the bar shows no strength until the owner calls updateBar.
		updateBar(0);
	}

	public void updateBar(int strength) {
		// Each segment takes its colour once strength reaches its threshold and grey otherwise.
		// For example, 2 gives red and yellow with blue grey. Values above 3 act like 3, and
		// values below 1, negatives included, act like 0.
		int gray = getResources().getColor(R.color.dev_pwd_strength_gray);
		mRed.setBackgroundColor(strength >= 1 ? getResources().getColor(R.color.dev_pwd_strength_red) : gray);
		mYellow.setBackgroundColor(strength >= 2 ? getResources().getColor(R.color.dev_pwd_strength_yellow) : gray);
		mBlue.setBackgroundColor(strength >= 3 ? getResources().getColor(R.color.dev_pwd_strength_blue) : gray);
	}
}
