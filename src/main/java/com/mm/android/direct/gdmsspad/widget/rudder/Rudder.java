package com.mm.android.direct.gdmsspad.widget.rudder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.uc.IWindowListener;

/**
 * PTZ joystick: a knob dragged inside a ring. The direction (one of eight, by the knob's angle)
 * is reported on every touch event; releasing reports Unkown_Value and the knob goes back to the
 * middle.
 */
public class Rudder extends View {
	private static final IWindowListener.Direction[] SECTORS = { IWindowListener.Direction.Right,
			IWindowListener.Direction.Right_down, IWindowListener.Direction.Down, IWindowListener.Direction.Left_down,
			IWindowListener.Direction.Left, IWindowListener.Direction.Left_up, IWindowListener.Direction.Up,
			IWindowListener.Direction.Right_up };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RudderListener mListener;
	private boolean mEnabled = true;
	private float mKnobX;
	private float mKnobY;
	private boolean mTouching = false;

	public Rudder(Context context) {
		this(context, null);
	}

	public Rudder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRudderListener(RudderListener listener) {
		mListener = listener;
	}

	/** A disabled rudder is drawn dimmed and takes no touches. */
	public void enable(boolean enable) {
		if (!enable && mTouching) {
			release(MotionEvent.ACTION_CANCEL);
		}
		mEnabled = enable;
		invalidate();
	}

	/** Leaves the rudder: a running move is stopped and no more events are sent. */
	public void unit() {
		if (mTouching) {
			release(MotionEvent.ACTION_CANCEL);
		}
		mListener = null;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = radius();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mEnabled ? 0x99333333 : 0x44333333);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(!mEnabled ? 0x66999999 : mTouching ? 0xff3d9be9 : 0xffdddddd);
		float knobX = mTouching ? mKnobX : cx;
		float knobY = mTouching ? mKnobY : cy;
		canvas.drawCircle(knobX, knobY, r / 3, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnabled) {
			return false;
		}
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			float dx = event.getX() - cx;
			float dy = event.getY() - cy;
			float dist = (float) Math.sqrt(dx * dx + dy * dy);
			float max = radius() * 2 / 3;
			// The knob stays inside the ring.
			if (dist > max && dist > 0) {
				dx = dx * max / dist;
				dy = dy * max / dist;
			}
			mKnobX = cx + dx;
			mKnobY = cy + dy;
			mTouching = true;
			invalidate();
			// Near the middle no direction is chosen yet.
			IWindowListener.Direction direction = IWindowListener.Direction.Unkown_Value;
			if (dist > radius() / 4) {
				double angle = Math.toDegrees(Math.atan2(dy, dx)); // y grows downwards
				int sector = (int) Math.round((angle < 0 ? angle + 360 : angle) / 45) % 8;
				direction = SECTORS[sector];
			}
			if (mListener != null) {
				mListener.onSteeringWheelChanged(action, direction);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release(action);
			break;
		default:
			break;
		}
		return true;
	}

	private void release(int action) {
		mTouching = false;
		invalidate();
		if (mListener != null) {
			mListener.onSteeringWheelChanged(action, IWindowListener.Direction.Unkown_Value);
		}
	}

	public interface RudderListener {
		void onSteeringWheelChanged(int action, IWindowListener.Direction newDirection);
	}
}
