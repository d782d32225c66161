/*
 * Draws a time ruler whose centre line is fixed while the recorded spans, ticks and labels are
 * placed by timeToX relative to mProgress. Setters store state and invalidate, and onDraw
 * recomputes every position from mProgress, mScale, the width and mStartDate on each frame. One
 * finger dragging changes mProgress directly; two fingers pinching change mScale through setScale.
 * The listener hears the touch start, each pan move, the end of a pinch and, on release after a
 * real drag, the absolute seek time; mWinIndex is only passed back to it.
 */
package com.mm.progressbar.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Time bar of one play window. The cursor stays in the middle; the records (ClipRect, seconds
 * from the start date) and the hour scale move under it. Dragging moves the time and reports the
 * chosen time on release; two fingers zoom the scale.
 * Progress is in seconds from the start date; scale is MAX units per second, so the bar shows
 * MAX / scale seconds across its width.
 */
public class DateSeekBar extends View {
	/**
	 * Also the numerator of visible and the divisor in pixelsPerSecond, so only MAX / mScale, the
	 * seconds shown, matters.
	 */
	public static final int MAX = 1000;
	/** From one minute to one day across the bar. */
	private static final float MIN_SCALE = MAX / 86400f;
	private static final float MAX_SCALE = MAX / 60f;
	/**
	 * Tick spacings in seconds, tried smallest first by onDraw.
	 */
	private static final int[] STEPS = {60, 300, 600, 1800, 3600, 7200, 10800, 21600};

	private int mWinIndex;
	private Date mStartDate = new Date();
	private int mOrientation;
	private ArrayList<ClipRect> mClips;
	/**
	 * Default shows one hour across the bar.
	 */
	private float mScale = MAX / 3600f;
	/**
	 * Seconds from mStartDate under the centre line; dragging keeps it at zero or above,
	 * setProgress takes any value.
	 */
	private float mProgress;
	private boolean mCanTouch = true;

	private int mFillBgColor = Color.DKGRAY;
	private int mFillColor = Color.GREEN;
	private int mThumbColor = Color.WHITE;
	private int mScaleTextColor = Color.WHITE;
	private int mDateTextColor = Color.WHITE;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	private OnDateSeekBarChangeListener mListener;
	private float mDownX;
	private float mLastX;
	private float mLastDist;
	private boolean mDragged;
	/**
	 * Set when a second finger lands and cleared only at the next ACTION_DOWN, so one-finger moves
	 * after a pinch do not pan.
	 */
	private boolean mZooming;

	public DateSeekBar(Context context) {
		this(context, null);
	}

	public DateSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setWinIndex(int winIndex) {
		mWinIndex = winIndex;
	}

	public void setStartDate(Date date) {
		mStartDate = date;
		invalidate();
	}

	/** 0 portrait (scale text under the records), 1 landscape (scale text above them). */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
		invalidate();
	}

	public void setFillBgColor(int color) {
		mFillBgColor = color;
		invalidate();
	}

	public void setThumbColor(int color) {
		mThumbColor = color;
		invalidate();
	}

	public void setScaleTextColrt(int color) {
		mScaleTextColor = color;
		invalidate();
	}

	public void setDateTextColor(int color) {
		mDateTextColor = color;
		invalidate();
	}

	public void setFillColoe(int color) {
		mFillColor = color;
		invalidate();
	}

	public void setClipRects(ArrayList<ClipRect> clips) {
		mClips = clips;
		invalidate();
	}

	public void setScale(float scale) {
		// For example a pinch asking for 0.001 gives MIN_SCALE, about 0.0116, one day across.
		mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		invalidate();
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	/** Drops the records; the start date and scale stay. */
	public void clear() {
		mClips = null;
		mProgress = 0;
		setPressed(false);
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnDateSeekBarChangeListener listener) {
		mListener = listener;
	}

	private float pixelsPerSecond() {
		// With a 1000 px width and the default scale this is 1000 * 0.2778 / 1000, about 0.278 px
		// per second.
		return getWidth() * mScale / MAX;
	}

	private float timeToX(float seconds) {
		// With width 1000, progress 1800 and the default scale, time 3600 lands at 500 + 1800 *
		// 0.278 = 1000, the right edge.
		return getWidth() / 2f + (seconds - mProgress) * pixelsPerSecond();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		float textSize = 11 * mDensity;
		// Landscape puts the band lower to leave room for labels above it; portrait puts it near
		// the top with labels below.
		float fillTop = mOrientation == 1 ? h * 0.45f : h * 0.15f;
		float fillBottom = fillTop + h * 0.35f;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mFillBgColor);
		canvas.drawRect(0, fillTop, w, fillBottom, mPaint);

		if (mClips != null) {
			mPaint.setColor(mFillColor);
			for (ClipRect clip : mClips) {
				// Clipped to the view; spans wholly outside give r <= l and are skipped.
				float l = Math.max(0, timeToX(clip.start));
				float r = Math.min(w, timeToX(clip.end));
				if (r > l) {
					canvas.drawRect(l, fillTop, r, fillBottom, mPaint);
				}
			}
		}

		// Scale: a tick every step, the step chosen so that about six ticks are seen.
		float visible = MAX / mScale;
		int step = STEPS[STEPS.length - 1];
		for (int s : STEPS) {
			// Smallest step giving at most eight ticks: with 3600 s visible, 60 and 300 give too
			// many, 600 gives 6.
			if (visible / s <= 8) {
				step = s;
				break;
			}
		}
		float left = mProgress - visible / 2;
		// Floor rounds down for negative times too: left -1700 with step 600 gives -1800, at or
		// left of the edge.
		long first = (long) Math.floor(left / step) * step;
		long startMs = mStartDate.getTime();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Runs one step past the right edge so a label whose tick is just off-screen still shows
		// its visible half.
		for (long t = first; t <= left + visible + step; t += step) {
			float x = timeToX(t);
			mPaint.setColor(mScaleTextColor);
			canvas.drawLine(x, fillBottom, x, fillBottom + h * 0.08f, mPaint);
			float textY = mOrientation == 1 ? fillTop - h * 0.06f : fillBottom + h * 0.08f + textSize;
			canvas.drawText(hm.format(new Date(startMs + t * 1000)), x, textY, mPaint);
		}

		// Cursor and the time under it.
		mPaint.setColor(mThumbColor);
		mPaint.setStrokeWidth(2 * mDensity);
		canvas.drawLine(w / 2f, 0, w / 2f, h, mPaint);
		// Back to a hairline so the next frame's ticks are not drawn with the cursor's width.
		mPaint.setStrokeWidth(0);
		mPaint.setColor(mDateTextColor);
		mPaint.setTextAlign(Paint.Align.LEFT);
		Date cur = new Date(startMs + (long) (mProgress * 1000));
		canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cur), w / 2f + 4 * mDensity,
				mOrientation == 1 ? textSize : h - 2 * mDensity, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanTouch || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			mDownX = mLastX = event.getX();
			mDragged = false;
			mZooming = false;
			if (mListener != null) {
				mListener.onStartTrackingTouch(this, mDownX, mLastX);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mZooming = true;
				mLastDist = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mZooming && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				if (mLastDist > 0 && dist > 0) {
					setScale(mScale * dist / mLastDist);
				}
				mLastDist = dist;
			} else if (!mZooming && getWidth() > 0) {
				float x = event.getX();
				// Subtracting makes the records follow the finger: 50 px right at 0.278 px/s goes
				// back 180 s.
				mProgress = Math.max(0, mProgress - (x - mLastX) / pixelsPerSecond());
				// A touch that stays within 4 dp reports no seek on release.
				if (Math.abs(x - mDownX) > 4 * mDensity) {
					mDragged = true;
				}
				mLastX = x;
				invalidate();
				if (mListener != null) {
					mListener.onProgressChanged(this, mDownX, x);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The count still includes the lifting finger, so this fires when going from two
			// fingers to one.
			if (mZooming && event.getPointerCount() == 2 && mListener != null) {
				mListener.onStopZoom(this, mScale);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			// A zoom gesture leaves the time where it was; a drag reports the time under the cursor.
			if (mDragged && !mZooming && mListener != null) {
				// Start date in whole epoch seconds plus the progress truncated, e.g. 90.7 adds
				// 90.
				mListener.onStopTrackingTouch(this, mStartDate.getTime() / 1000 + (long) mProgress, mWinIndex);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public interface OnDateSeekBarChangeListener {
		void onProgressChanged(DateSeekBar seekBar, float startXPosition, float currentXPosition);

		void onStartTrackingTouch(DateSeekBar seekBar, float startXPosition, float currentXPosition);

		/** seekTime: epoch seconds under the cursor. */
		void onStopTrackingTouch(DateSeekBar seekBar, long seekTime, int winIndex);

		void onStopZoom(DateSeekBar seekBar, float curScale);
	}
}
