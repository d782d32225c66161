/*
 * Draws a bitmap into a destination rectangle that the user can pan with one finger and pinch-zoom
 * with two, and reports single taps, double taps and live zoom ratios to optional listeners.
 * setRect fits the bitmap to the view, either aspect-fitted or stretched, and stores that fit as
 * the window rectangle while resetting scale and gesture state. onSizeChanged, scale type changes,
 * bitmaps of a new size and double taps all go through setRect. onTouchEvent snapshots the current
 * rectangle on down and up, and setMove and setZoom derive each new rectangle from that snapshot,
 * clamped so it keeps covering the window. onDraw then maps the whole bitmap into the current
 * rectangle.
 */
package com.mm.widgets.gestureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class GestureImageView extends ImageView {
	// 触屏动作
	private static final int NONE = 0;
	/**
	 * One pointer down selects DRAG; a second pointer going down switches the gesture to ZOOM.
	 */
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	// 手动触屏变量
	private int mMode = NONE;
	// 屏幕属性变量
	private Paint mPaint;
	/**
	 * Committed zoom relative to the window rectangle; pinches, zoomIn and zoomOut change it, and
	 * setRect resets it to 1.
	 */
	private float mCurrentScale = 1;
	/**
	 * setMaxScale only accepts values above 1, so the cap never drops to 1 or below.
	 */
	private int mMaxScale = 8;
	private Bitmap mBitmap;
	private Context mContext;
	private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
	/**
	 * Start as the raw layout attributes, or 250 when absent or not integers; onSizeChanged
	 * replaces them with the real size.
	 */
	private int mWidth, mHeight;
	/**
	 * Where the bitmap is drawn, in view coordinates; it grows beyond the view when zoomed.
	 */
	private RectF mRectF;
	/**
	 * The fitted rectangle at scale 1, used as the bound every pan and zoom must keep covering and
	 * as the centre for zoomIn/zoomOut.
	 */
	private RectF mWindowRectF;
	/**
	 * Source rectangle, always the whole bitmap.
	 */
	private Rect mRect;
	private ScaleType mScaleType = ScaleType.center;
	// 触屏控制变量
	private float startX, startY, midX, midY, desx, desy, ZoomStartdis, ZoomEnddis, ZoomScale;
	/**
	 * setMove and setZoom offset this snapshot rather than mRectF, so each move event applies the
	 * total offset since touch-down instead of piling up per-event deltas.
	 */
	private RectF mNowRectF;
	// 回调监听
	private OnGestureClickListener mClickListener;
	private onGestureDoubleClickListener mDoubleClickListener;
	private onEZoomListener mEZoomListener;
	/**
	 * Holds at most two tap timestamps for isOnDoubleClick.
	 */
	private ArrayList<Long> mClickTimeArray;

	public enum ScaleType {
		center,
		full;
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		mPaint.clearShadowLayer();
		mPaint.setFilterBitmap(true);
		mWidth = attrs.getAttributeIntValue(NAMESPACE, "layout_width", 250);
		mHeight = attrs.getAttributeIntValue(NAMESPACE, "layout_height", 250);
		mClickTimeArray = new ArrayList<Long>();
	}

	public interface onGestureDoubleClickListener {
		public void onGestureDoubleClick(View view);
	}

	public interface OnGestureClickListener {
		public void onClick(View view);
	}

	public interface onEZoomListener {
		public void onEPTZing(float scale);
	}

	public void setOnGestureDoubleClickListener(onGestureDoubleClickListener listener) {
		mDoubleClickListener = listener;
	}

	public void setOnGestureClickListener(OnGestureClickListener listener) {
		mClickListener = listener;
	}

	public void setOnEZoomListener(onEZoomListener listener) {
		mEZoomListener = listener;
	}

	public float getScale() {
		return mCurrentScale;
	}

	/**
	 * Each tap adds a timestamp; with two stored, a gap under 500 ms clears them and reports a
	 * double tap, otherwise the older is dropped. Taps at 0, 700 and 900 ms: 700 is too late, so 0
	 * is dropped; 900 - 700 = 200 gives a double tap.
	 */
	private boolean isOnDoubleClick() {
		mClickTimeArray.add(System.currentTimeMillis());
		if (mClickTimeArray.size() == 2) {
			if (mClickTimeArray.get(mClickTimeArray.size() - 1) - mClickTimeArray.get(0) < 500) {
				mClickTimeArray.clear();
				return true;
			} else {
				mClickTimeArray.remove(0);
			}
		}
		return false;
	}

	public void setBitmap(Bitmap bitmap) {
		if (mBitmap == null) {
			mBitmap = bitmap;
			setRect();
		} else {
			// Only a size change re-fits and resets zoom; a same-sized or null replacement keeps
			// the current pan and zoom and just redraws.
			if (bitmap != null && (bitmap.getWidth() != mBitmap.getWidth() || bitmap.getHeight() != mBitmap.getHeight())) {
				mBitmap = bitmap;
				setRect();
			} else {
				mBitmap = bitmap;
				invalidate();
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		// The first image sizes the layout through setRect; later images are decoded and redrawn
		// without touching pan or zoom.
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
			setRect();
		}
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		invalidate();
	}

	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
		setRect();
	}

	public void setMaxScale(int scale) {
		if (scale > 1) {
			mMaxScale = scale;
		}
	}

	/**
	 * 释放图片资源
	 */
	public void release() {
		// onDraw skips drawing once mBitmap is null, so the nulled paint is not reached there.
		mContext = null;
		mPaint = null;		
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// A new size re-fits the bitmap and discards any zoom or pan.
		setRect();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Without a bitmap the touch is not consumed, so it can reach other handlers.
		if (mBitmap != null) {
			// Offset from the last single-finger down position, computed on every event; on up it
			// decides whether the gesture was a tap.
			desx = event.getX() - startX;
			desy = event.getY() - startY;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Clamps any scale left below 1.
				if (mCurrentScale < 1) {
					mCurrentScale = 1;
				}
				if (event.getPointerCount() <= 1) {
					mMode = DRAG;
				} else {
					mMode = ZOOM;
				}
				if (mMode == DRAG) {
					startX = event.getX();
					startY = event.getY();
				} else if (mMode == ZOOM) {
					ZoomStartdis = spacing(event);
					midPoint(event);
					ZoomScale = 1;
				}
				// Snapshot that later move events offset or scale.
				mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mMode == DRAG) {
					setMove(desx, desy);
				} else if (mMode == ZOOM) {
					ZoomEnddis = spacing(event);
					// Ratio of current to initial finger spacing: fingers moving from 100 px to
					// 150 px apart give 1.5.
					float scale = (ZoomEnddis / ZoomStartdis);
					// Growth is refused once the result would reach the cap, but shrinking still
					// passes: at scale 4 with cap 8, a ratio of 2.5 (10) is skipped while 0.5 goes
					// through.
					if (!(mCurrentScale * scale >= mMaxScale && scale >= 1)) {
						if (mEZoomListener != null) {
							mEZoomListener.onEPTZing(mCurrentScale * scale);
						}
						if (setZoom(scale, midX, midY)) {
							// Only ratios setZoom accepted are remembered, so lifting a finger
							// commits the last drawn zoom.
							ZoomScale = scale;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (mMode == ZOOM) {
					// Lifting either finger ends the pinch; the committed scale is clamped to
					// 1..mMaxScale, and the remaining finger does not drag until a new down.
					mCurrentScale = mCurrentScale * ZoomScale;
					if (mCurrentScale > mMaxScale) {
						mCurrentScale = mMaxScale;
					} else if (mCurrentScale < 1) {
						mCurrentScale = 1;
					}
				} else if (Math.abs(desx) < 10 && Math.abs(desy) < 10) {
					if (isOnDoubleClick()) {
						// Double tap restores the fitted view; the break skips the snapshot below
						// because setRect already reset it.
						setRect();
						if (mDoubleClickListener != null) {
							mDoubleClickListener.onGestureDoubleClick(GestureImageView.this);
						}
						break;
					} else if (mClickListener != null) {
						mClickListener.onClick(GestureImageView.this);
					}
				}
				// Re-snapshot so the next gesture starts from where this one left the image.
				mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
				mMode = NONE;
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Needs at least two pointers; called only in ZOOM mode, which requires more than one.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 中点坐标
	 */
	private void midPoint(MotionEvent event) {
		midX = event.getX(0) + event.getX(1);
		midY = event.getY(0) + event.getY(1);
		midX = midX / 2;
		midY = midY / 2;
	}

	/**
	 * 针对View属性，设置图片展示区域大小
	 */
	private void setRect() {
		// center aspect-fits the bitmap inside the view, full stretches it to the whole view, and
		// without a bitmap both rectangles are view-sized.
		if (mBitmap != null) {
			mRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			if (mScaleType == ScaleType.center) {
				mRectF = getRectToFitView(mBitmap.getWidth(), mBitmap.getHeight(), mWidth, mHeight);
			} else {
				mRectF = new RectF(0, 0, mWidth, mHeight);
			}
		} else {
			mRect = new Rect(0, 0, mWidth, mHeight);
			mRectF = new RectF(0, 0, mWidth, mHeight);
		}
		// Separate copies, so later changes to mRectF leave the window bound and snapshot
		// unchanged.
		mWindowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
		mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
		startX = 0;
		startY = 0;
		midX = 0;
		midY = 0;
		desx = 0;
		desy = 0;
		ZoomStartdis = 0;
		ZoomEnddis = 0;
		ZoomScale = 0;
		mCurrentScale = 1;
		mMode = NONE;
		this.invalidate();
	}

	/**
	 * 图片显示区域
	 */
	private RectF getRectToFitView(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
		RectF rectF = new RectF();
		// Bitmap 200x100 in a 300x300 view: aspect 0.5, fitted height 150 fits, so the rect spans
		// full width from y 75 to 225. Bitmap 100x200: height 600 overflows, width becomes 150, x
		// from 75 to 225.
		float bmpAspect = (float) bitmapHeight / (float) bitmapWidth;
		float newFVHeight = (float) viewWidth * bmpAspect;
		if (viewHeight < newFVHeight) {
			float newFVWidth = (float) viewHeight / bmpAspect;
			rectF.set((int) (viewWidth - newFVWidth) / 2, 0, (int) (viewWidth + newFVWidth) / 2, viewHeight);
		} else {
			rectF.set(0, (int) (viewHeight - newFVHeight) / 2, viewWidth, (int) (viewHeight + newFVHeight) / 2);
		}
		return rectF;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			// Fills the destination with the paint's colour before drawing, so transparent bitmap
			// areas show that fill.
			canvas.drawRect(mRectF, mPaint);
			canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * 缩小一半，无法缩小时恢复原始显示区域
	 */
	public void zoomIn() {
		// Halves about the window centre; when setZoom refuses because the result would fit inside
		// the window, the view snaps back to the fitted rectangle at scale 1.
		float midX = (mWindowRectF.left + mWindowRectF.right) / 2;
		float midY = (mWindowRectF.top + mWindowRectF.bottom) / 2;
		float scale = 0.5f;
		if (setZoom(scale, midX, midY)) {
			mCurrentScale = mCurrentScale * scale;
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
		} else {
			mCurrentScale = 1;
			mRectF = new RectF(mWindowRectF.left, mWindowRectF.top, mWindowRectF.right, mWindowRectF.bottom);
			invalidate();
		}
	}

	/**
	 * 放大一倍，不超过最大缩放比例
	 */
	public void zoomOut() {
		if (mCurrentScale < 1) {
			mCurrentScale = 1;
		}
		float midX = (mWindowRectF.left + mWindowRectF.right) / 2;
		float midY = (mWindowRectF.top + mWindowRectF.bottom) / 2;
		float scale = 2.0f;
		// At the cap nothing moves; if doubling would pass the cap, the scale jumps to the cap and
		// the rectangle is rebuilt from the window about its centre, so the current pan is lost.
		if (mCurrentScale >= mMaxScale) {
			mCurrentScale = mMaxScale;
		} else if (mCurrentScale * scale > mMaxScale) {
			mCurrentScale = mMaxScale;
			// Scaling about c maps p to p*s + (1-s)*c: window 0..300, centre 150, s = 8 gives left
			// -1050, right 1350, width 2400.
			float left = mWindowRectF.left * mCurrentScale + (1 - mCurrentScale) * midX;
			float top = mWindowRectF.top * mCurrentScale + (1 - mCurrentScale) * midY;
			float right = mWindowRectF.right * mCurrentScale + (1 - mCurrentScale) * midX;
			float bottom = mWindowRectF.bottom * mCurrentScale + (1 - mCurrentScale) * midY;
			mRectF = new RectF(left, top, right, bottom);
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
			invalidate();
		} else if (setZoom(scale, midX, midY)) {
			mCurrentScale = mCurrentScale * scale;
			mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
		}
	}

	/**
	 * 图像操作 --缩放操作
	 * 
	 * @param scale
	 *            缩放比例
	 * @param x
	 *            缩放中点横坐标
	 * @param y
	 *            缩放中点纵坐标
	 * @return 缩放后区域在某一方向上完全位于窗口内部时返回 false，不做任何修改
	 */
	private boolean setZoom(float scale, float x, float y) {
		boolean isSuccess = false;
		float left, right, top, bottom;
		// Scales the snapshot about (x, y) with the same formula zoomOut uses.
		left = mNowRectF.left * scale + (1 - scale) * x;
		top = mNowRectF.top * scale + (1 - scale) * y;
		right = mNowRectF.right * scale + (1 - scale) * x;
		bottom = mNowRectF.bottom * scale + (1 - scale) * y;
		float deltaX = 0, deltaY = 0;
		// A horizontal result lying strictly inside the window is refused: window 0..300 halved
		// about 150 gives 75..225, so nothing changes and false is returned.
		if (!(mWindowRectF.left < left) || !(mWindowRectF.right > right)) {
			// If only one side leaves a gap, the rect is shifted by that gap; each edge is then
			// clamped so no gap remains inside the window.
			if (mWindowRectF.left < left && mWindowRectF.right < right) {
				deltaX = mWindowRectF.left - left;
			} else if (mWindowRectF.right > right && mWindowRectF.left > left) {
				deltaX = mWindowRectF.right - right;
			}
			if (left + deltaX > mWindowRectF.left) {
				left = mWindowRectF.left;
			} else {
				left += deltaX;
			}
			if (right + deltaX < mWindowRectF.right) {
				right = mWindowRectF.right;
			} else {
				right += deltaX;
			}
			// The same shift and clamp for the vertical axis; mRectF changes only when both axes
			// pass.
			if (!(mWindowRectF.top < top) || !(mWindowRectF.bottom > bottom)) {
				if (mWindowRectF.top < top && mWindowRectF.bottom < bottom) {
					deltaY = mWindowRectF.top - top;
				} else if (mWindowRectF.bottom > bottom && mWindowRectF.top > top) {
					deltaY = mWindowRectF.bottom - bottom;
				}
				if (top + deltaY > mWindowRectF.top) {
					top = mWindowRectF.top;
				} else {
					top += deltaY;
				}
				if (bottom + deltaY < mWindowRectF.bottom) {
					bottom = mWindowRectF.bottom;
				} else {
					bottom += deltaY;
				}
				mRectF = new RectF(left, top, right, bottom);
				invalidate();
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * 图像操作 --移动操作
	 * 
	 * @param dx
	 *            水平移动像素距离
	 * @param dy
	 *            竖直移动像素距离
	 */
	private void setMove(float dx, float dy) {
		float left, right, top, bottom;
		// Offsets the snapshot by the total finger movement since touch-down.
		left = mNowRectF.left + dx;
		right = mNowRectF.right + dx;
		top = mNowRectF.top + dy;
		bottom = mNowRectF.bottom + dy;
		// Any axis where the moved rect would uncover the window keeps its current position; at
		// scale 1 any nonzero move does this, so the image cannot be dragged.
		if (mWindowRectF.left < left) {
			left = mRectF.left;
			right = mRectF.right;
		} else if (mWindowRectF.right > right) {
			left = mRectF.left;
			right = mRectF.right;
		}
		if (mWindowRectF.top < top) {
			top = mRectF.top;
			bottom = mRectF.bottom;
		} else if (mWindowRectF.bottom > bottom) {
			top = mRectF.top;
			bottom = mRectF.bottom;
		}
		mRectF = new RectF(left, top, right, bottom);
		invalidate();
	}
}
