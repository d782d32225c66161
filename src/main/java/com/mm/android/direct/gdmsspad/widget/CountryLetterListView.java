/*
 * The view height is split into 26 equal slots, one per letter. onDraw and onTouchEvent both map
 * between slot index and height in that way. mChoose is the highlighted slot and is shared by the
 * two: a touch changes it and redraws, and a release resets it to -1.
 */
package com.mm.android.direct.gdmsspad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index beside the country list. Touching or dragging over a letter reports it to
 * the listener, once per change of letter.
 */
public class CountryLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CountryLetterListView(Context context) {
		super(context);
	}

	public CountryLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// For example, a height of 520 px gives slots of 20 px. The text size is then the smaller
		// of 16 px and 80% of the width.
		float single = height / (float) LETTERS.length;
		mPaint.setTextSize(Math.min(single * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(0x2F, 0x8F, 0xE6) : Color.rgb(0xA0, 0xA6, 0xAE));
			float x = (width - mPaint.measureText(LETTERS[i])) / 2;
			// The baseline sits 20% of a slot above the slot's bottom, so letter 0 is drawn at y =
			// 16 with 20 px slots.
			canvas.drawText(LETTERS[i], x, single * (i + 1) - single * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Release clears the highlight without calling the listener.
			mChoose = -1;
			invalidate();
			return true;
		}
		// For example, y = 250 on a 520 px view gives 250 / 520 * 26 = 12.5, which becomes 12,
		// "M". The max guards against a zero height.
		int c = (int) (event.getY() / Math.max(getHeight(), 1) * LETTERS.length);
		// Moves within the same slot do not notify again. A y above or below the view gives an
		// index outside 0 to 25, which is ignored.
		if (c != mChoose && c >= 0 && c < LETTERS.length) {
			mChoose = c;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[c]);
			}
			invalidate();
		}
		return true;
	}
}
