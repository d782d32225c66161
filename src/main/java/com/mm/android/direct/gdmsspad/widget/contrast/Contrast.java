/*
 * Wraps four seek bars and a reset button from livepreview_contrast_layout and forwards their
 * events to two optional listeners, tagging each slider event with its type number. One instance
 * listens to every slider. During a drag, onStartTrackingTouch fills and shows a popup tip centred
 * on the parent view, onProgressChanged updates its text for user moves, and onStopTrackingTouch
 * hides it. setParentView must be given an attached view before dragging, otherwise no tip
 * appears.
 */
package com.mm.android.direct.gdmsspad.widget.contrast;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

/**
 * Video colour panel: four sliders 0..100 (type 1 brightness, 2 contrast, 3 hue, 4 saturation)
 * and a reset button. While a slider is dragged its value is shown over the parent view.
 */
public class Contrast extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Slider ids in type order: the bar at index i gets tag i + 1, so the first id is type 1 and
	 * the last is type 4.
	 */
	private static final int[] SLIDERS = { R.id.livepreview_brightness_slider, R.id.livepreview_contrast_slider,
			R.id.livepreview_hue_slider, R.id.livepreview_saturation_slider };

	private SeekBar[] mSeekBars = new SeekBar[SLIDERS.length];
	private View mParentView;
	private PopupWindow mTipWindow;
	private TextView mTipText;
	private OnSeekChangeListener mSeekListener;
	private OnResetListener mResetListener;

	public Contrast(Context context) {
		this(context, null);
	}

	public Contrast(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.livepreview_contrast_layout, this, true);
		for (int i = 0; i < SLIDERS.length; i++) {
			mSeekBars[i] = (SeekBar) findViewById(SLIDERS[i]);
			mSeekBars[i].setMax(100);
			// This tag is the type handed to OnSeekChangeListener and is cast back to Integer in
			// every callback, so it must stay an Integer.
			mSeekBars[i].setTag(i + 1);
			mSeekBars[i].setOnSeekBarChangeListener(this);
		}
		findViewById(R.id.livepreview_reset_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mResetListener != null) {
					mResetListener.onReset();
				}
			}
		});
		// The tip is a plain TextView in a wrap-content PopupWindow, built once here and reused
		// for every drag.
		mTipText = new TextView(context);
		mTipText.setTextColor(Color.WHITE);
		mTipText.setBackgroundColor(0xcc000000);
		mTipText.setPadding(16, 8, 16, 8);
		mTipWindow = new PopupWindow(mTipText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** View over which the value of the dragged slider is shown. */
	public void setParentView(View view) {
		mParentView = view;
	}

	public void setOnSeekChangeListener(OnSeekChangeListener listener) {
		mSeekListener = listener;
	}

	public void setOnResetListener(OnResetListener listener) {
		mResetListener = listener;
	}

	/**
	 * Argument order matches SLIDERS. When a value differs from the current one, setProgress runs
	 * onProgressChanged with fromUser false, so the listener is told but the tip text is left
	 * alone; SeekBar keeps values within 0..100.
	 */
	public void setCurState(int brightness, int contrast, int hue, int saturation) {
		mSeekBars[0].setProgress(brightness);
		mSeekBars[1].setProgress(contrast);
		mSeekBars[2].setProgress(hue);
		mSeekBars[3].setProgress(saturation);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic changes skip the tip; only a user's drag moves its text.
		if (fromUser) {
			mTipText.setText(String.valueOf(progress));
		}
		if (mSeekListener != null) {
			mSeekListener.onProgressChanged((Integer) seekBar.getTag(), seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mTipText.setText(String.valueOf(seekBar.getProgress()));
		// The window token check keeps showAtLocation from running before the parent view is
		// attached to a window, and isShowing prevents a second show.
		if (mParentView != null && mParentView.getWindowToken() != null && !mTipWindow.isShowing()) {
			mTipWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
		}
		if (mSeekListener != null) {
			mSeekListener.onStartTrackingTouch((Integer) seekBar.getTag(), seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mTipWindow.isShowing()) {
			mTipWindow.dismiss();
		}
		if (mSeekListener != null) {
			mSeekListener.onStopTrackingTouch((Integer) seekBar.getTag(), seekBar);
		}
	}

	public interface OnSeekChangeListener {
		void onProgressChanged(int type, SeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(int type, SeekBar seekBar);

		void onStopTrackingTouch(int type, SeekBar seekBar);
	}

	public interface OnResetListener {
		void onReset();
	}
}
