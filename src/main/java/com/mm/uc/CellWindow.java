/*
 * Builds a layered cell: the CellPlayWindow fills it, the toolbar sits on top and the tint view
 * covers both, and it forwards surface and control callbacks to the owning PlayWindow with its
 * fixed index. Each touch passes the owner's freeze and drag checks, then a ScaleGestureDetector
 * and a GestureDetector whose inner listeners share the mScaling, mSlipping, mTranslating and
 * mFlung flags. A one-finger scroll pans the surface when zoomed in, otherwise it may start a
 * horizontal page swipe handed to the owner's window mover. A pinch either scales the surface or
 * reports a PTZ ratio, as the owner decides for this index.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Common.CommonUtils;
import com.mm.uc.IWindowListener.ControlType;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;

import java.util.ArrayList;

/**
 * One window of a PlayWindow: the CellPlayWindow (video surface and overlay controls) with a
 * toolbar on top (name text and flashing buttons) and a tint shown while another window is dragged
 * over it. It turns touches into the grid's gestures: tap, double tap, long press and drag, swipe
 * to turn pages, pinch to zoom. The tag holds "name&&error code" of the last failure.
 */
public class CellWindow extends RelativeLayout implements IWindowComponent {
	/**
	 * Receives the cell's events and supplies resources, sizes, drag state and listeners.
	 */
	private final PlayWindow mOwner;
	private final int mIndex;
	private final CellPlayWindow mPlayWin;
	private final LinearLayout mToolbar;
	private final TextView mNameView;
	private final ArrayList<ImageView> mButtons = new ArrayList<ImageView>();
	private final View mSwapMask;
	private final GestureDetector mGesture;
	private final ScaleGestureDetector mScaleGesture;
	// 手势状态
	private boolean mScaling;
	private boolean mTranslating;
	private boolean mSlipping;
	private boolean mFlung;
	/**
	 * Copy of the last ACTION_DOWN, since the system reuses event objects; a release without fling
	 * needs it for endSlip.
	 */
	private MotionEvent mDownEvent;
	/**
	 * Electronic zoom of the surface only, 1.0 to 8.0; above 1.0 scrolls pan instead of swiping.
	 */
	private float mScale = 1.0f;

	public CellWindow(Context context, PlayWindow owner, int index) {
		super(context);
		mOwner = owner;
		mIndex = index;
		mPlayWin = new CellPlayWindow(context, owner.getResource(), this);
		// Added first so it is drawn beneath the toolbar and tint.
		mPlayWin.initCellPlayWindow();
		addView(mPlayWin, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mToolbar = new LinearLayout(context);
		mToolbar.setOrientation(LinearLayout.HORIZONTAL);
		int pad = CommonUtils.dp2Px(context, 4.0F);
		mToolbar.setPadding(pad, 0, pad, 0);
		mNameView = new TextView(context);
		mNameView.setTextColor(Color.WHITE);
		mNameView.setSingleLine(true);
		mToolbar.addView(mNameView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		// Buttons take this height as their size when created, so a later setToolbarHeight leaves
		// existing buttons as they are.
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, owner.getToolbarHeight());
		tlp.addRule(ALIGN_PARENT_TOP);
		addView(mToolbar, tlp);

		mSwapMask = new View(context);
		mSwapMask.setBackgroundColor(0x66FF8000);
		mSwapMask.setVisibility(GONE);
		// Added last, so the tint is drawn over the video and the toolbar.
		addView(mSwapMask, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mGesture = new GestureDetector(context, new GestureListener());
		mScaleGesture = new ScaleGestureDetector(context, new ScaleListener());
	}

	public int getIndex() {
		return mIndex;
	}

	public IResource getCusResource() {
		return mOwner.getResource();
	}

	CellPlayWindow getPlayWin() {
		return mPlayWin;
	}

	public void onControlClick(ControlType type) {
		mOwner.onControlClick(mIndex, type);
	}

	public void onSurfaceCreated(SurfaceHolder holder) {
		mOwner.onSurfaceCreated(this, mIndex);
	}

	public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
		mOwner.onSurfaceChanged(this, mIndex);
	}

	public void onSurfaceDestroyed(SurfaceHolder holder) {
	}

	void setFocus(boolean focus) {
		if (focus) {
			mPlayWin.showFocus();
		} else {
			mPlayWin.lostFocus();
		}
	}

	void showSwapColor(boolean show) {
		mSwapMask.setVisibility(show ? VISIBLE : GONE);
	}

	void setToolbarHeight(int height) {
		mToolbar.getLayoutParams().height = height;
		mToolbar.requestLayout();
	}

	/*
	 * 工具栏
	 */
	void setToolbarText(String text) {
		mNameView.setText(text);
	}

	/**
	 * The toolbar button of the given number, made on first use. Buttons are numbered from 0 in
	 * the order the player screen gives (PlayerManager.setToorBarImage) and start hidden.
	 */
	ImageView getToolbarButton(int tag) {
		// Fills every missing number up to tag: asking for 2 on an empty toolbar makes buttons 0,
		// 1 and 2, all hidden, after the name.
		while (mButtons.size() <= tag) {
			ImageView button = new ImageView(getContext());
			button.setImageResource(mOwner.getDefaultToolbarImage());
			button.setVisibility(GONE);
			int size = mOwner.getToolbarHeight();
			mToolbar.addView(button, new LinearLayout.LayoutParams(size, size));
			mButtons.add(button);
		}
		return mButtons.get(tag);
	}

	void startFlash(int tag) {
		ImageView button = getToolbarButton(tag);
		button.setVisibility(VISIBLE);
		// Calling again while flashing keeps the running animation instead of restarting it.
		if (button.getAnimation() == null) {
			// Fades to 20% in 500 ms and back, repeating until stopFlash, so one blink takes one
			// second.
			AlphaAnimation flash = new AlphaAnimation(1.0f, 0.2f);
			flash.setDuration(500);
			flash.setRepeatCount(Animation.INFINITE);
			flash.setRepeatMode(Animation.REVERSE);
			button.startAnimation(flash);
		}
	}

	void stopFlash(int tag) {
		// A number never created is ignored, so stopping never creates buttons.
		if (tag < mButtons.size()) {
			ImageView button = mButtons.get(tag);
			button.clearAnimation();
			button.setVisibility(GONE);
		}
	}

	boolean isFlashing(int tag) {
		// stopFlash clears the animation, so a non-null animation means the button is flashing.
		return tag < mButtons.size() && mButtons.get(tag).getAnimation() != null;
	}

	/*
	 * 电子放大：只放大视频层
	 */
	float getScale() {
		return mScale;
	}

	void setIdentity() {
		// Only the surface view is transformed; the overlay controls stay put.
		mScale = 1.0f;
		View surface = mPlayWin.getSurfaceView();
		surface.setScaleX(1.0f);
		surface.setScaleY(1.0f);
		surface.setTranslationX(0);
		surface.setTranslationY(0);
	}

	private void setScale(float scale) {
		mScale = Math.max(1.0f, Math.min(scale, 8.0f));
		View surface = mPlayWin.getSurfaceView();
		surface.setScaleX(mScale);
		surface.setScaleY(mScale);
	}

	/*
	 * IWindowComponent
	 */
	@Override
	public void showWaitProgress() {
		mPlayWin.showWaitProgress();
	}

	@Override
	public void hideWaitProgress() {
		mPlayWin.hideWaitProgress();
	}

	@Override
	public boolean isWaitProgressVisibility() {
		return mPlayWin.isWaitProgressVisibility();
	}

	@Override
	public void showRefreshBtn() {
		mPlayWin.showRefreshBtn();
	}

	@Override
	public void hideRefreshBtn() {
		mPlayWin.hideRefreshBtn();
	}

	@Override
	public void showHelpBack() {
		mPlayWin.showHelpBack();
	}

	@Override
	public void hideHelpBack() {
		mPlayWin.hideHelpBack();
	}

	@Override
	public boolean isHelpBackVisiable() {
		return mPlayWin.isHelpBackVisiable();
	}

	@Override
	public void showReplayBtn() {
		mPlayWin.showReplayBtn();
	}

	@Override
	public void hideReplayBtn() {
		mPlayWin.hideReplayBtn();
	}

	@Override
	public void showOpenBtn() {
		mPlayWin.showOpenBtn();
	}

	@Override
	public void hideOpenBtn() {
		mPlayWin.hideOpenBtn();
	}

	/*
	 * 触摸处理
	 */
	static Direction getDirection(float dx, float dy) {
		// Main direction of a move; a move within 30 degrees of a diagonal counts as diagonal.
		if (dx == 0 && dy == 0) return Direction.Unkown_Value;
		// dy is negated because screen y grows downward; atan2 gives -180..180, shifted to 0..360
		// so up is 90.
		double angle = Math.toDegrees(Math.atan2(-dy, dx));
		if (angle < 0) angle += 360;
		Direction[] dirs = {Direction.Right, Direction.Right_up, Direction.Up, Direction.Left_up,
				Direction.Left, Direction.Left_down, Direction.Down, Direction.Right_down};
		// Adding 22.5 centres a 45-degree sector on each direction: dx 10, dy -10 gives 45, 67.5 /
		// 45 = 1, Right_up; 350 wraps to 12.5, Right.
		return dirs[(int) (((angle + 22.5) % 360) / 45)];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mOwner.isFreeze()) {
			// Returning false refuses the whole gesture, so the detectors see nothing.
			return false;
		}
		int action = event.getActionMasked();
		// While the owner drags this cell, moves and the release go to it in raw screen
		// coordinates, bypassing the detectors.
		if (mOwner.isDragging(this)) {
			if (action == MotionEvent.ACTION_MOVE) {
				mOwner.onDragMove(this, event.getRawX(), event.getRawY());
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mOwner.onDragEnd(this, event.getRawX(), event.getRawY());
			}
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mFlung = false;
			if (mDownEvent != null) mDownEvent.recycle();
			mDownEvent = MotionEvent.obtain(event);
		}
		// The scale detector runs first so onScaleBegin sets mScaling before onScroll sees the
		// same event.
		mScaleGesture.onTouchEvent(event);
		mGesture.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mTranslating) {
				mTranslating = false;
				mOwner.getWindowListener().onTranslateEnd(mIndex);
			}
			// A swipe that ended without a fling settles the page here.
			if (!mFlung && mSlipping) {
				// Zero velocity marks a swipe released without a fling; after a fling endSlip has
				// already run.
				endSlip(mDownEvent, event, 0, 0);
			}
		}
		return true;
	}

	private void endSlip(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		mSlipping = false;
		Direction dir = getDirection(e2.getRawX() - e1.getRawX(), e2.getRawY() - e1.getRawY());
		mOwner.getWindowMove().onCellMoveEnd(this, e1, e2, vx, vy, dir, false);
		mOwner.getWindowListener().onSlippingEnd(dir);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true keeps the detector tracking this gesture; the window mover hears the
			// down first.
			mOwner.getWindowMove().onCellDown(CellWindow.this, e);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Fires only when no second tap follows, so a double tap does not also count as a tap.
			mOwner.onCellTap(mIndex);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			mOwner.onCellDoubleTap(mIndex);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (!mScaling && !mSlipping && !mTranslating) {
				mOwner.onCellLongPress(CellWindow.this, e.getRawX(), e.getRawY());
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mScaling || e1 == null) return false;
			IWindowListener listener = mOwner.getWindowListener();
			// A zoomed-in picture is moved instead of the page.
			if (mScale > 1.0f) {
				if (!mTranslating) {
					mTranslating = true;
					listener.onTranslateBegin(mIndex);
				}
				View surface = mPlayWin.getSurfaceView();
				// distanceX is previous minus current position, so subtracting makes the picture
				// follow the finger.
				surface.setTranslationX(surface.getTranslationX() - distanceX);
				surface.setTranslationY(surface.getTranslationY() - distanceY);
				listener.onTranslate(mIndex, -distanceX, -distanceY);
				return true;
			}
			Direction dir = getDirection(e2.getRawX() - e1.getRawX(), e2.getRawY() - e1.getRawY());
			if (!mSlipping) {
				// A swipe starts only if the owner allows it and horizontal movement is at least
				// the vertical; a refused scroll is checked again on the next move.
				if (!mOwner.canSlip() || Math.abs(e2.getRawX() - e1.getRawX()) < Math.abs(e2.getRawY() - e1.getRawY())) {
					return false;
				}
				mSlipping = true;
				listener.onSlippingBegin(dir);
			}
			// Once slipping, every move goes to the mover, vertical ones too.
			mOwner.getWindowMove().onCellMoving(CellWindow.this, e1, e2, distanceX, distanceY, dir);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only a swipe ends on a fling; other flings are not consumed.
			if (mSlipping && e1 != null) {
				mFlung = true;
				endSlip(e1, e2, velocityX, velocityY);
				return true;
			}
			return false;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private float mStartSpan;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mScaling = true;
			// The start span is the base for the PTZ ratio and the final in or out choice.
			mStartSpan = detector.getCurrentSpan();
			if (mOwner.isEZoomEnabled(mIndex)) {
				mOwner.getWindowListener().onEZoomBegin(mIndex);
			} else {
				mOwner.getWindowListener().onPTZZoomBegin(mIndex);
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (mOwner.isEZoomEnabled(mIndex)) {
				// The factor is relative to the previous event, so it is multiplied in: 2.0 * 1.1
				// = 2.2, capped at 8.
				setScale(mScale * detector.getScaleFactor());
				mOwner.getWindowListener().onEZooming(mIndex, mScale);
			} else {
				// Ratio to the start span, e.g. 300 / 200 = 1.5; Math.max keeps a zero start span
				// from dividing by zero.
				mOwner.getWindowListener().onPTZZooming(mIndex, detector.getCurrentSpan() / Math.max(1.0f, mStartSpan));
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mScaling = false;
			if (mOwner.isEZoomEnabled(mIndex)) {
				// Pinching back to 1x also clears any pan offset.
				if (mScale <= 1.0f) setIdentity();
				mOwner.getWindowListener().onEZoomEnd(mIndex);
			} else {
				// Equal spans count as zoom in.
				ZoomType type = detector.getCurrentSpan() >= mStartSpan ? ZoomType.ZOOM_IN : ZoomType.ZOOM_OUT;
				mPlayWin.onZoom(type);
				mOwner.getWindowListener().onPTZZoomEnd(mIndex, type);
			}
		}
	}
}
