/*
 * Watches the touch stream for a downward pull that starts while the header row is the first
 * visible position, then swaps the header arrow for the progress view and calls the listener.
 * mRefreshing blocks further refreshes until onRefreshComplete swaps them back, so the owner must
 * call it after each refresh. Every touch event still goes on to ListView's own handling.
 */
package com.mm.android.direct.gdmsspad.widget.pullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mm.android.direct.gdmsspad.R;

/**
 * ListView whose first row (position 0) is the refresh header. Pulling the list down from its top
 * by more than the header height shows the progress and calls OnRefreshListener.onRefresh; the
 * owner calls onRefreshComplete when done. Item positions seen by callers are shifted by one.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private View mHeadView;
	private View mArrowView;
	private View mProgressBar;
	private OnRefreshListener mRefreshListener;
	private boolean mRefreshing = false;
	/**
	 * Y of the touch where a pull began, or -1 when the current gesture is not a pull from the
	 * top.
	 */
	private float mStartY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeadView = LayoutInflater.from(context).inflate(R.layout.pull_listview_head_layout, this, false);
		mArrowView = mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = mHeadView.findViewById(R.id.head_progressBar);
		// isSelectable false keeps the header row from being clicked or selected like an item.
		addHeaderView(mHeadView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mProgressBar.setVisibility(View.GONE);
		mArrowView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture counts as a pull only if it starts with the list at its top; otherwise -1
			// marks it.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches its top during a move, the pull starts from that point, for
			// example when scrolling back up and then dragging on.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The finger must travel down more than the header height, and at least 1 pixel when
			// the height is still 0. With a 60 px header, a pull from y 100 to 170 (70 px)
			// refreshes, while one ending at 150 does not.
			if (mStartY >= 0 && ev.getY() - mStartY > Math.max(mHeadView.getHeight(), 1)) {
				startRefresh();
			}
			mStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		// Pulls during a running refresh, or with no listener set, leave the header unchanged.
		if (mRefreshing || mRefreshListener == null) {
			return;
		}
		mRefreshing = true;
		mArrowView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mRefreshListener.onRefresh();
	}
}
