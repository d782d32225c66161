/*
 * Lays out a fixed set of player windows as pages of cells, plays each window's camera through an
 * engine Player, and passes gestures and player events on to listeners. init builds the per-window
 * arrays (cells, positions, slots) that every other method indexes. showPage is where the split,
 * maximize state and page change; it stops windows that leave the view and starts windows that
 * enter it. Each window's camera, player and status live in a Slot with its own lock. A generation
 * counter there makes a slower asynchronous open lose to any later open, stop or removal.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Api.Camera;
import com.mm.Api.Player;
import com.mm.Api.Time;
import com.mm.Common.CommonUtils;
import com.mm.android.direct.gdmsspad.R;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.EventType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The grid of play windows. It holds a fixed number of windows (init), shown a page at a time in
 * a split of 1, 4, 6, 9 or 16 cells. A window keeps its index for life; its position (the cell it
 * takes in page order) starts equal to the index and changes when a window is dragged onto another
 * (the two swap positions). Pages and cell ranges are counted in positions, cameras, flags and
 * events in indices. A maximized window is shown alone: the page then holds 1 cell and the page
 * number is the window's position.
 *
 * Each window has a camera and may have a "brother" camera (instant playback) that switchPlayer
 * makes the active one; events of the brother come with index + its base (e.g. 10000). Playing is
 * done by the engine's Player (com.mm.Api): playAsync opens it on a worker thread and reports
 * onStreamStartRequest, onPlayerResult(i, 1 or error, 0), onStreamPlayed; the sync calls return 1
 * on success and report nothing. Status: 0 playing, 1 stopped, 2 paused, 3 opening, 4 failed.
 *
 * The outer PlayWindow (from the layout) holds the state and one page view, itself a PlayWindow,
 * that holds the cells (CellWindow); swiping moves the page view (WindowMoveByOne, page handle).
 */
public class PlayWindow extends RelativeLayout {
	/** Door-station screens: hidden controls are GONE instead of INVISIBLE. */
	public static boolean isDoorMode = false;

	/**
	 * Stands in when no window listener is set: every call does nothing and returns false where a
	 * boolean is expected and null otherwise, so callers can use getWindowListener() without null
	 * checks and a boolean veto such as onWindowDBClick never fires.
	 */
	private static final IWindowListener NO_LISTENER = (IWindowListener) Proxy.newProxyInstance(
			IWindowListener.class.getClassLoader(), new Class[]{IWindowListener.class}, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					// A null returned for a primitive boolean result would fail on unboxing, so
					// boolean methods get FALSE explicitly.
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}
			});

	/** One window's camera, player and status; a window has a main and a brother line. */
	private static class Line {
		Camera camera;
		Player player;
		/**
		 * Starts at 1 (stopped), so a line that never had a player counts as stopped; closeLine
		 * puts it back to 1.
		 */
		int status = 1;
		/**
		 * Added to the window index to form the event index only when this line is the brother;
		 * set by addBrotherCamera.
		 */
		int base;
	}

	/**
	 * All per-window state apart from the cell view. The camera, player, status, flags and
	 * generation are read and written under synchronized(slot), because playAsync updates them
	 * from the worker thread.
	 */
	private class Slot {
		final Line main = new Line();
		final Line brother = new Line();
		/**
		 * Chooses the line active() returns; switchPlayer flips it and removeCamera resets it to
		 * the main line.
		 */
		boolean brotherActive;
		/**
		 * Free-form values stored by addFlag and dropped when the camera is removed.
		 */
		final Map<String, Object> flags = new HashMap<String, Object>();
		boolean eZoom;
		boolean fishEye;
		boolean audio;
		// 每次打开/停止加一，过期的异步打开结果被丢弃
		int generation;

		/**
		 * Play, stop and status calls all go through this, so after switchPlayer they act on the
		 * brother line with no change at the call site.
		 */
		Line active() {
			return brotherActive ? brother : main;
		}
	}

	/**
	 * The inner holder view that contains the cells; a swipe moves this view, not the outer one.
	 */
	private PlayWindow mPage;
	/**
	 * Indexed by window index; a cell keeps its index and only its rectangle and visibility
	 * change.
	 */
	private CellWindow[] mCells = new CellWindow[0];
	/**
	 * mPositions[i] is the page-order position of window i. It stays a permutation of 0..n-1: init
	 * sets it to the identity and onDragEnd only swaps two entries.
	 */
	private int[] mPositions = new int[0];
	private Slot[] mSlots = new Slot[0];
	/**
	 * Cells per page when not maximized.
	 */
	private int mSplit = 1;
	/**
	 * Counted in units of getPageCellNumber(), so while maximized it equals the shown window's
	 * position.
	 */
	private int mCurPage;
	private boolean mMaximized;
	/**
	 * A window index, not a position.
	 */
	private int mSelected;
	/**
	 * Last measured size of the outer view; setCellRect derives every margin from it, so cells
	 * laid out before the first measure get zero size until onMeasure runs layoutCells again.
	 */
	private int mWidth;
	private int mHeight;
	private int mToolbarHeight;
	private boolean mFreeze;
	private boolean mMoveDisabled;
	/**
	 * Null until setWindowListener; read through getWindowListener.
	 */
	private IWindowListener mListener;
	private IPlayerEventListener mPlayerListener;
	private WindowPolicy mPolicy;
	private final IResource mResource = new WindowResource();
	/**
	 * Every PlayWindow creates one, page views included, but only the layout constructor calls
	 * initWindowMove on it.
	 */
	private final IWindowMove mWindowMove = new WindowMoveByOne();
	private final PageHandle mPageHandle = new PageHandle();
	private final Map<String, Integer> mToolbarImages = new HashMap<String, Integer>();
	private final List<int[]> mStrategies = new ArrayList<int[]>();
	/**
	 * Created lazily by worker(). Its single thread runs asynchronous opens and result reports in
	 * the order they were submitted.
	 */
	private ExecutorService mWorker;
	// 拖动交换
	private CellWindow mDragCell;
	/**
	 * The cell currently under the finger during a drag, kept so that only a change of target
	 * toggles the swap colour.
	 */
	private CellWindow mDropCell;
	/**
	 * Raw screen point where the drag began; the dragged cell is translated by the finger's
	 * distance from it.
	 */
	private float mDragX;
	private float mDragY;

	/**
	 * Layout constructor. It creates the page view, binds the swipe handler to this outer view and
	 * builds one window in a split of 1, so there is a cell before the caller's own init.
	 */
	public PlayWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 24 dp default, replaced by setToolbarHeight.
		mToolbarHeight = CommonUtils.dp2Px(context, 24.0F);
		// Must be set before init, which adds the cells to mPage.
		mPage = new PlayWindow(context);
		addView(mPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mWindowMove.initWindowMove(this);
		init(1, 1, 0);
	}

	/** A page view: only a holder of cells, the outer window keeps the state. */
	private PlayWindow(Context context) {
		// mPage stays null here, which lets onMeasure skip layout work for page views; the cell
		// and slot arrays stay empty.
		super(context);
	}

	/*
	 * 窗口布局
	 */
	public void init(int maxWindow, int split, int mode) {
		// Runs against the old slot array, so the old players are closed before the arrays are
		// replaced; it also fires Event_Remove_All_Camera.
		clearCameras();
		mPage.removeAllViews();
		mCells = new CellWindow[maxWindow];
		mPositions = new int[maxWindow];
		mSlots = new Slot[maxWindow];
		// Each window starts at position = index, so page 0 shows windows 0..split-1.
		for (int i = 0; i < maxWindow; i++) {
			mSlots[i] = new Slot();
			mPositions[i] = i;
			mCells[i] = new CellWindow(getContext(), this, i);
			// Zero-size parameters are placeholders until layoutCells sets the real rectangle.
			mPage.addView(mCells[i], new LayoutParams(0, 0));
		}
		mSplit = split;
		mCurPage = 0;
		mMaximized = false;
		mSelected = 0;
		// With maxWindow 0 there is no cell to focus, although mSelected is still 0.
		if (maxWindow > 0) {
			mCells[0].setFocus(true);
		}
		// True because all the cells were just added and the page view must lay out again.
		layoutCells(true);
	}

	/**
	 * Keeps the selected window in view: its position divided by the new split gives the page to
	 * show, e.g. position 7 with split 4 gives page 1 (positions 4..7). Passing false to showPage
	 * also leaves maximized mode. The listener gets the new split and page and the previous cell
	 * count and page.
	 */
	public void setSplitMode(int split) {
		int preCells = getPageCellNumber();
		int prePage = mCurPage;
		showPage(false, getWinPosition(mSelected) / split, split);
		getWindowListener().onSplitNumber(split, mCurPage, preCells, prePage);
	}

	public int getSplitNumber() {
		return mSplit;
	}

	public int getPageCellNumber() {
		return mMaximized ? 1 : mSplit;
	}

	public int getCurrentPage() {
		return mCurPage;
	}

	/**
	 * Ceiling division: 9 windows in a split of 4 give (9 + 3) / 4 = 3 pages, the last holding one
	 * window; while maximized each window is its own page.
	 */
	public int getPageCount() {
		int cells = getPageCellNumber();
		return (mCells.length + cells - 1) / cells;
	}

	/** The window at a position; outside the windows the position itself. */
	public int getWinIndex(int position) {
		for (int i = 0; i < mPositions.length; i++) {
			if (mPositions[i] == position) return i;
		}
		// For a position held by no window, the position itself comes back, and valid() rejects it
		// if it is out of range.
		return position;
	}

	public int getWinPosition(int winIndex) {
		return valid(winIndex) ? mPositions[winIndex] : winIndex;
	}

	public boolean isWindowMaximized() {
		return mMaximized;
	}

	/**
	 * Does nothing when already maximized. The page becomes the window's position, since a
	 * maximized page holds one cell.
	 */
	public void maximizeWindow(int winIndex) {
		if (mMaximized || !valid(winIndex)) return;
		int prePage = mCurPage;
		int preCells = mSplit;
		showPage(true, getWinPosition(winIndex));
		getWindowListener().onMaximineWindowSize(winIndex, prePage, preCells);
	}

	/**
	 * An invalid winIndex falls back to the selected window to choose the page, e.g. split 4 and
	 * position 6 give page 1; the listener still gets the winIndex as passed.
	 */
	public void resumeWindow(int winIndex) {
		if (!mMaximized) return;
		showPage(false, getWinPosition(valid(winIndex) ? winIndex : mSelected) / mSplit);
		getWindowListener().onResumeWindowSize(winIndex, mCurPage, mSplit);
	}

	public IWindowComponent getWindow(int winIndex) {
		return valid(winIndex) ? mCells[winIndex] : null;
	}

	public PlayWindow getPageWin() {
		return mPage;
	}

	public PageHandle getPageHandle() {
		return mPageHandle;
	}

	/**
	 * The page before (head) or after the current one, as plain empty cells placed a width beside
	 * the page view, for a swipe that drags both; null when there is no such page.
	 */
	public PlayWindow getPreCellMovingWin(boolean head) {
		int page = mCurPage + (head ? -1 : 1);
		if (page < 0 || page >= getPageCount()) return null;
		// Builds a new page view and adds it to this outer view on every call; its cells are plain
		// views with the normal background, not players.
		PlayWindow neighbour = new PlayWindow(getContext());
		int cells = getPageCellNumber();
		for (int slot = 0; slot < cells; slot++) {
			View cell = new View(getContext());
			mResource.setSurfaceNormalBackground(cell);
			LayoutParams lp = new LayoutParams(0, 0);
			setCellRect(lp, slot, cells);
			neighbour.addView(cell, lp);
		}
		addView(neighbour, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Placed one view width left or right of the page view's current X, so moving both by the
		// same dx keeps them edge to edge.
		neighbour.setX(mPage.getX() + (head ? -getWidth() : getWidth()));
		return neighbour;
	}

	/** Turns pages for the swipe (IWindowMove). */
	public class PageHandle {
		public void doPrePageTask() {
			turnPage(-1);
		}

		public void doNextPageTask() {
			turnPage(1);
		}
	}

	/**
	 * A step past either end reports onNoMorePage (true on the first-page side) and leaves the
	 * page unchanged. Otherwise the maximized state is kept, so while maximized a swipe steps one
	 * window position.
	 */
	private void turnPage(int step) {
		int page = mCurPage + step;
		if (page < 0 || page >= getPageCount()) {
			getWindowListener().onNoMorePage(step < 0);
			return;
		}
		int oldPage = mCurPage;
		showPage(mMaximized, page);
		getWindowListener().onPageChange(page, oldPage, 0);
	}

	/**
	 * Shows a page: windows leaving the view are stopped, windows coming in with a camera that is
	 * not playing are played, and the selection moves to the page's first window if it left.
	 */
	private void showPage(boolean maximized, int page) {
		showPage(maximized, page, mSplit);
	}

	/**
	 * Records which windows were visible, applies the split, maximize state and page, lays out,
	 * then compares. Example with 8 windows and split 4, page 0 to 1: windows at positions 0..3
	 * whose status is not 1 are stopped, and windows at positions 4..7 that have a camera and are
	 * stopped or failed are played.
	 */
	private void showPage(boolean maximized, int page, int split) {
		boolean[] before = visibleWindows();
		mSplit = split;
		mMaximized = maximized;
		// Clamped to 0..count-1, so a page past the end, for example after a larger split shrinks
		// the page count, shows the last page.
		mCurPage = Math.max(0, Math.min(page, getPageCount() - 1));
		layoutCells(false);
		boolean[] after = visibleWindows();
		for (int i = 0; i < mCells.length; i++) {
			// Windows already stopped are skipped, so they raise no stop report.
			if (before[i] && !after[i] && getPlayerStatus(i) != 1) {
				stopAsync(i);
			} else if (!before[i] && after[i] && getCamera(i) != null && (getPlayerStatus(i) == 1 || getPlayerStatus(i) == 4)) {
				playAsync(i);
			}
		}
		// If the selected window scrolled out, the window at the new page's first position is
		// selected; getWinIndex turns that position into an index because selection is by index.
		if (valid(mSelected) && !after[mSelected]) {
			setCellSelected(getWinIndex(mCurPage * getPageCellNumber()));
		}
	}

	/**
	 * Window i is visible when its position lies in [page * cells, page * cells + cells).
	 */
	private boolean[] visibleWindows() {
		boolean[] visible = new boolean[mCells.length];
		int first = mCurPage * getPageCellNumber();
		for (int i = 0; i < mCells.length; i++) {
			visible[i] = mPositions[i] >= first && mPositions[i] < first + getPageCellNumber();
		}
		return visible;
	}

	/**
	 * Hidden windows are GONE so they take no space. A visible window gets the rectangle of its
	 * slot on the page, which is its position minus the page's first position.
	 */
	private void layoutCells(boolean request) {
		boolean[] visible = visibleWindows();
		int first = mCurPage * getPageCellNumber();
		for (int i = 0; i < mCells.length; i++) {
			mCells[i].setVisibility(visible[i] ? VISIBLE : GONE);
			if (visible[i]) {
				setCellRect((LayoutParams) mCells[i].getLayoutParams(), mPositions[i] - first, getPageCellNumber());
			}
		}
		// The measure path passes false because a layout pass is already under way.
		if (request) {
			mPage.requestLayout();
		}
	}

	/**
	 * Cell rectangle of a slot of the page: n x n cells, 6 = a 3 x 3 grid whose first cell takes
	 * 2 x 2 and the other five go round it.
	 */
	private void setCellRect(LayoutParams lp, int slot, int cells) {
		// Grid side is ceil(sqrt(cells)): 1 gives 1, 4 gives 2, 9 gives 3 and 16 gives 4; a split
		// of 6 uses 3.
		int n = cells == 6 ? 3 : (int) Math.ceil(Math.sqrt(cells));
		int col = slot % n, row = slot / n, span = 1;
		if (cells == 6) {
			// Each row is {col, row, span}. Slot 0 covers columns 0-1 and rows 0-1, slots 1-2 fill
			// column 2, and slots 3-5 fill the bottom row.
			int[][] six = {{0, 0, 2}, {2, 0, 1}, {2, 1, 1}, {0, 2, 1}, {1, 2, 1}, {2, 2, 1}};
			col = six[slot][0];
			row = six[slot][1];
			span = six[slot][2];
		}
		// Edges are size * k / n and widths are differences of edges, so rounding leaves no gaps:
		// width 1000 with n 3 gives edges 0, 333, 666, 1000 and widths 333, 333, 334.
		lp.leftMargin = mWidth * col / n;
		lp.topMargin = mHeight * row / n;
		lp.width = mWidth * (col + span) / n - lp.leftMargin;
		lp.height = mHeight * (row + span) / n - lp.topMargin;
		// Makes left margin + width + right margin equal the page width.
		lp.rightMargin = mWidth - lp.leftMargin - lp.width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mPage != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (width != mWidth || height != mHeight) {
				mWidth = width;
				mHeight = height;
				layoutCells(false);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*
	 * 选中、双击、拖动
	 */
	public void setCellSelected(int winIndex) {
		if (!valid(winIndex)) return;
		int old = mSelected;
		if (old != winIndex) {
			if (valid(old)) {
				mCells[old].setFocus(false);
				getWindowListener().onWindowUnSelected(old);
			}
			mSelected = winIndex;
			mCells[winIndex].setFocus(true);
			getWindowListener().onWindowSelected(winIndex);
		}
		getWindowListener().onSelectWinIndexChange(winIndex, old);
	}

	public int getSelectedWindowIndex() {
		return mSelected;
	}

	void onCellTap(int winIndex) {
		setCellSelected(winIndex);
	}

	/**
	 * The listener takes the double tap by returning true; otherwise the tap toggles maximize for
	 * that window.
	 */
	void onCellDoubleTap(int winIndex) {
		if (getWindowListener().onWindowDBClick(winIndex, 0)) return;
		if (mMaximized) {
			resumeWindow(winIndex);
		} else {
			maximizeWindow(winIndex);
		}
	}

	/**
	 * A drag starts unless moving is disabled or the listener takes the long press; bringToFront
	 * draws the dragged cell over the others.
	 */
	void onCellLongPress(CellWindow cell, float rawX, float rawY) {
		if (mMoveDisabled || getWindowListener().onWindowLongPressed(cell.getIndex())) return;
		mDragCell = cell;
		mDragX = rawX;
		mDragY = rawY;
		cell.bringToFront();
		getWindowListener().onMoveWindowBegin(cell.getIndex());
	}

	boolean isDragging(CellWindow cell) {
		return mDragCell == cell;
	}

	/**
	 * The cell follows the finger by translation from the drag start. The cell under the finger is
	 * found again on each move, and only a change of target toggles the swap colour.
	 */
	void onDragMove(CellWindow cell, float rawX, float rawY) {
		cell.setTranslationX(rawX - mDragX);
		cell.setTranslationY(rawY - mDragY);
		CellWindow target = findCellAt(rawX, rawY, cell);
		if (target != mDropCell) {
			if (mDropCell != null) mDropCell.showSwapColor(false);
			// The swap colour shows only when a policy is set and asks for it.
			if (target != null && mPolicy != null && mPolicy.isShowSwapWindowColor()) target.showSwapColor(true);
			mDropCell = target;
		}
		getWindowListener().onMovingWindow(cell.getIndex(), rawX, rawY);
	}

	/**
	 * The listener may take the drop (true) or close the window's channel; otherwise a drop on
	 * another cell swaps the two windows' positions.
	 */
	void onDragEnd(CellWindow cell, float rawX, float rawY) {
		// Drag state and translation are cleared first, so the cell returns to its slot whatever
		// happens next.
		mDragCell = null;
		if (mDropCell != null) {
			mDropCell.showSwapColor(false);
			mDropCell = null;
		}
		cell.setTranslationX(0);
		cell.setTranslationY(0);
		int src = cell.getIndex();
		// Read before the listener runs, so a listener that removes the camera during
		// onMoveWindowEnd can be detected.
		boolean hadCamera = mSlots[src].main.camera != null;
		if (getWindowListener().onMoveWindowEnd(src, rawX, rawY)) return;
		CellWindow target = findCellAt(rawX, rawY, cell);
		// No swap when the drop lands on no cell, or when the window had a camera that the
		// listener removed.
		if (target == null || (hadCamera && mSlots[src].main.camera == null)) return;
		int des = target.getIndex();
		// Swaps positions, not cells or cameras: windows keep their index and slot and only change
		// places. Example: window 1 at position 1 dropped on window 3 at position 3 leaves window
		// 1 at position 3 and window 3 at position 1.
		int pos = mPositions[src];
		mPositions[src] = mPositions[des];
		mPositions[des] = pos;
		layoutCells(true);
		getWindowListener().onSwapCell(src, des);
	}

	/**
	 * Hit-tests the raw point against the visible cells' layout rectangles in page-view
	 * coordinates and skips the dragged cell. Translations are ignored, so each cell counts where
	 * it is laid out.
	 */
	private CellWindow findCellAt(float rawX, float rawY, CellWindow except) {
		int[] origin = new int[2];
		mPage.getLocationOnScreen(origin);
		float x = rawX - origin[0], y = rawY - origin[1];
		for (CellWindow cell : mCells) {
			LayoutParams lp = (LayoutParams) cell.getLayoutParams();
			if (cell != except && cell.getVisibility() == VISIBLE && x >= lp.leftMargin && x < lp.leftMargin + lp.width
					&& y >= lp.topMargin && y < lp.topMargin + lp.height) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Page swiping needs moving enabled and more than one window.
	 */
	boolean canSlip() {
		return !mMoveDisabled && mCells.length > 1;
	}

	IWindowMove getWindowMove() {
		return mWindowMove;
	}

	/*
	 * 设置
	 */
	public void setWindowListener(IWindowListener listener) {
		mListener = listener;
	}

	/**
	 * Never null.
	 */
	IWindowListener getWindowListener() {
		return mListener != null ? mListener : NO_LISTENER;
	}

	public void setPlayerEventListener(IPlayerEventListener listener) {
		mPlayerListener = listener;
	}

	public void setWindowPolicy(WindowPolicy policy) {
		mPolicy = policy;
	}

	/**
	 * Applies the height to the cells that exist now.
	 */
	public void setToolbarHeight(int height) {
		mToolbarHeight = height;
		for (CellWindow cell : mCells) {
			cell.setToolbarHeight(height);
		}
	}

	int getToolbarHeight() {
		return mToolbarHeight;
	}

	/**
	 * Keeps a component strategy (event, slot, component) of the screen. This grid draws its cell
	 * components itself, so the list is only kept.
	 */
	public void addStrategy(int event, int slot, int component) {
		mStrategies.add(new int[]{event, slot, component});
	}

	/** control 0: swiping pages and dragging windows; mode 1 turns it off, 0 on. */
	public void setUIControlMode(int control, int mode) {
		// Other control values are ignored.
		if (control == 0) {
			mMoveDisabled = mode == 1;
		}
	}

	/** Frozen: the cells take no gestures (their buttons still do). */
	public void setFreezeMode(boolean freeze) {
		mFreeze = freeze;
	}

	boolean isFreeze() {
		return mFreeze;
	}

	IResource getResource() {
		return mResource;
	}

	/**
	 * Selects the window first, so onControlClick sees the clicked window selected.
	 */
	void onControlClick(int winIndex, IWindowListener.ControlType type) {
		if (winIndex != mSelected) setCellSelected(winIndex);
		getWindowListener().onControlClick(winIndex, type);
	}

	void onSurfaceCreated(CellWindow cell, int winIndex) {
		getWindowListener().onSurfaceCreated(cell, winIndex);
	}

	void onSurfaceChanged(CellWindow cell, int winIndex) {
		getWindowListener().onSurfaceChanged(cell, winIndex);
	}

	/*
	 * 工具栏
	 */
	public void setToolbarText(int winIndex, String text) {
		if (valid(winIndex)) mCells[winIndex].setToolbarText(text);
	}

	public void cleanToolbarText(int winIndex) {
		setToolbarText(winIndex, "");
	}

	public void startToolbarBtnFlash(int winIndex, int button, IWindowComponent.FlashMode mode) {
		if (valid(winIndex)) mCells[winIndex].startFlash(button);
	}

	public void stopToolbarBtnFlash(int winIndex, int button, IWindowComponent.FlashMode mode) {
		if (valid(winIndex)) mCells[winIndex].stopFlash(button);
	}

	/** Names an image for showToolbarImage. */
	public void setToolbarImage(String key, int resId) {
		mToolbarImages.put(key, resId);
	}

	/**
	 * Unknown keys and invalid windows do nothing; otherwise the button gets the image and is made
	 * visible.
	 */
	public void showToolbarImage(int winIndex, int button, String key) {
		Integer resId = mToolbarImages.get(key);
		if (valid(winIndex) && resId != null) {
			ImageView image = mCells[winIndex].getToolbarButton(button);
			image.setImageResource(resId);
			image.setVisibility(VISIBLE);
		}
	}

	public void setToolbarImageVisible(int winIndex, int button, int visibility) {
		if (valid(winIndex)) mCells[winIndex].getToolbarButton(button).setVisibility(visibility);
	}

	int getDefaultToolbarImage() {
		return R.drawable.livepreview_body_video_h;
	}

	/**
	 * Acts on the cell's play view only; the window's player is not touched.
	 */
	public void showPlayRander(int winIndex) {
		if (valid(winIndex)) mCells[winIndex].getPlayWin().playVideo();
	}

	public void hidePlayRander(int winIndex) {
		if (valid(winIndex)) mCells[winIndex].getPlayWin().stopVideo();
	}

	/*
	 * 电子放大、鱼眼、云台提示
	 */
	public void enableEZoom(int winIndex) {
		// Only records the flag; isEZoomEnabled reports it.
		if (valid(winIndex)) mSlots[winIndex].eZoom = true;
	}

	public void disableEZoom(int winIndex) {
		if (valid(winIndex)) mSlots[winIndex].eZoom = false;
	}

	boolean isEZoomEnabled(int winIndex) {
		return valid(winIndex) && mSlots[winIndex].eZoom;
	}

	public float getScale(int winIndex) {
		// 1.0 for an invalid window.
		return valid(winIndex) ? mCells[winIndex].getScale() : 1.0f;
	}

	public void setIdentity(int winIndex) {
		if (valid(winIndex)) mCells[winIndex].setIdentity();
	}

	/** Fish-eye view of a played stream (there is no dewarping renderer: the picture stays as is). */
	public boolean enableFishEye(int winIndex) {
		// Refused unless the window is playing or paused; this also covers invalid indices, whose
		// status reads as 1.
		if (!isStreamPlayed(winIndex)) return false;
		mSlots[winIndex].fishEye = true;
		return true;
	}

	public void disableFishEye(int winIndex) {
		if (valid(winIndex)) mSlots[winIndex].fishEye = false;
	}

	public void notifyPTZEvent(int winIndex, Direction direction) {
		// Passes the direction to the cell's play view as a fling.
		if (valid(winIndex)) mCells[winIndex].getPlayWin().onFling(direction);
	}

	/*
	 * 摄像头
	 */
	public void addCamera(int winIndex, Camera camera) {
		// Only stores the camera. A player already open keeps its old camera until the next play,
		// and nothing starts until playAsync, play or a page change brings the window in.
		if (!valid(winIndex)) return;
		synchronized (mSlots[winIndex]) {
			mSlots[winIndex].main.camera = camera;
		}
	}

	/** Closes the window's players and forgets its cameras and flags. */
	public void removeCamera(int winIndex) {
		if (!valid(winIndex)) return;
		Slot slot = mSlots[winIndex];
		synchronized (slot) {
			// The bump makes an open still running on the worker close its player instead of
			// installing it.
			slot.generation++;
			closeLine(slot.main);
			closeLine(slot.brother);
			slot.main.camera = null;
			slot.brother.camera = null;
			slot.brotherActive = false;
			slot.flags.clear();
			slot.audio = false;
			slot.fishEye = false;
		}
	}

	public Camera getCamera(int winIndex) {
		if (!valid(winIndex)) return null;
		synchronized (mSlots[winIndex]) {
			// The active line's camera, so after switchPlayer this is the brother's.
			return mSlots[winIndex].active().camera;
		}
	}

	public boolean isCameraExist(int winIndex) {
		return getCamera(winIndex) != null;
	}

	/** The windows' (main) cameras by window index. */
	public Map<Integer, Camera> getAllCameras() {
		// A TreeMap iterates in window-index order; the map is new on each call, so changing it
		// does not touch the windows.
		Map<Integer, Camera> cameras = new TreeMap<Integer, Camera>();
		for (int i = 0; i < mSlots.length; i++) {
			synchronized (mSlots[i]) {
				if (mSlots[i].main.camera != null) cameras.put(i, mSlots[i].main.camera);
			}
		}
		return cameras;
	}

	public boolean isCameraMapEmpty() {
		return getAllCameras().isEmpty();
	}

	public void clearCameras() {
		for (int i = 0; i < mSlots.length; i++) {
			removeCamera(i);
		}
		// Fired even when no window had a camera, including from init.
		getWindowListener().onEvent(EventType.Event_Remove_All_Camera, null, null);
	}

	/** The brother camera; its events come with winIndex + base. */
	public void addBrotherCamera(int winIndex, int base, Camera camera) {
		if (!valid(winIndex)) return;
		synchronized (mSlots[winIndex]) {
			mSlots[winIndex].brother.camera = camera;
			mSlots[winIndex].brother.base = base;
		}
	}

	public Camera getBrotherCamera(int winIndex) {
		if (!valid(winIndex)) return null;
		synchronized (mSlots[winIndex]) {
			return mSlots[winIndex].brother.camera;
		}
	}

	/** Makes the other player (main or brother) the active one, stopping the current first if asked. */
	public void switchPlayer(int winIndex, boolean stopCurrent) {
		if (!valid(winIndex)) return;
		Slot slot = mSlots[winIndex];
		synchronized (slot) {
			// Without stopCurrent the old line's player keeps running.
			if (stopCurrent) {
				slot.generation++;
				closeLine(slot.active());
			}
			// Flips even if the other line has no camera; getCamera then returns null and the play
			// calls return early.
			slot.brotherActive = !slot.brotherActive;
		}
	}

	public void addFlag(int winIndex, String key, Object value) {
		if (!valid(winIndex)) return;
		synchronized (mSlots[winIndex]) {
			// Replaces any earlier value for the key.
			mSlots[winIndex].flags.put(key, value);
		}
	}

	public Object getFlag(int winIndex, String key) {
		if (!valid(winIndex)) return null;
		synchronized (mSlots[winIndex]) {
			return mSlots[winIndex].flags.get(key);
		}
	}

	/*
	 * 播放控制
	 */
	public void playAsync(final int winIndex) {
		if (!isCameraExist(winIndex)) return;
		final Slot slot = mSlots[winIndex];
		final Line line;
		final Camera camera;
		final int generation;
		synchronized (slot) {
			line = slot.active();
			camera = line.camera;
			closeLine(line);
			line.status = 3;
			generation = ++slot.generation;
		}
		// Computed once, so every report for this open, player callbacks included, uses the same
		// index; e.g. window 2 with brother base 10000 gives 10002.
		final int event = eventIndex(winIndex, line);
		if (mPlayerListener != null) mPlayerListener.onStreamStartRequest(event);
		worker().execute(new Runnable() {
			@Override
			public void run() {
				// open() runs on the worker outside the slot lock, so calls on the UI thread are
				// not held up while it opens.
				Player player = new Player(camera, new PlayerListener(event));
				int ret = player.open();
				synchronized (slot) {
					// Stale result: the player just opened is closed, and the status is left to
					// whichever call bumped the generation.
					if (generation != slot.generation) {
						player.close();
						return;
					}
					if (ret == 1) {
						player.play();
						line.player = player;
					}
					// Any result other than 1 sets status 4 and is reported with that code.
					line.status = ret == 1 ? 0 : 4;
				}
				if (mPlayerListener != null) {
					mPlayerListener.onPlayerResult(event, ret, 0);
					if (ret == 1) mPlayerListener.onStreamPlayed(event);
				}
			}
		});
	}

	/**
	 * Synchronous form: opens on the calling thread, makes no listener calls and returns the open
	 * result, or 0 when there is no camera. The generation bump discards any asynchronous open
	 * still pending.
	 */
	public int play(int winIndex) {
		if (!isCameraExist(winIndex)) return 0;
		Slot slot = mSlots[winIndex];
		Line line;
		synchronized (slot) {
			slot.generation++;
			line = slot.active();
			closeLine(line);
		}
		// The open runs outside the lock, on the line chosen under it.
		Player player = new Player(line.camera, new PlayerListener(eventIndex(winIndex, line)));
		int ret = player.open();
		synchronized (slot) {
			if (ret == 1) {
				player.play();
				line.player = player;
			}
			line.status = ret == 1 ? 0 : 4;
		}
		return ret;
	}

	/**
	 * Starts every visible window that is stopped or failed; windows without a camera return early
	 * in playAsync.
	 */
	public void playCurPageAsync() {
		boolean[] visible = visibleWindows();
		for (int i = 0; i < mCells.length; i++) {
			int status = getPlayerStatus(i);
			if (visible[i] && (status == 1 || status == 4)) playAsync(i);
		}
	}

	public int stop(int winIndex) {
		// Returns 1 for any valid index, even if nothing was open, and leaves the status at 1.
		if (!valid(winIndex)) return 0;
		synchronized (mSlots[winIndex]) {
			mSlots[winIndex].generation++;
			closeLine(mSlots[winIndex].active());
		}
		return 1;
	}

	/**
	 * The event index is taken before stop because it depends on the active line; the result
	 * reaches onPlayerResult from the worker with type 1.
	 */
	public void stopAsync(int winIndex) {
		if (!valid(winIndex)) return;
		int event;
		synchronized (mSlots[winIndex]) {
			event = eventIndex(winIndex, mSlots[winIndex].active());
		}
		final int ret = stop(winIndex);
		report(event, ret, 1);
	}

	/**
	 * Also stops windows that are still opening, whose pending open is then discarded.
	 */
	public void stopCurPageAsync() {
		boolean[] visible = visibleWindows();
		for (int i = 0; i < mCells.length; i++) {
			if (visible[i] && getPlayerStatus(i) != 1) stopAsync(i);
		}
	}

	/**
	 * Returns 0 when there is no open player, i.e. the line is stopped, opening or failed.
	 */
	public int pause(int winIndex) {
		Player player = activePlayer(winIndex);
		if (player == null) return 0;
		player.pause();
		setStatus(winIndex, 2);
		return 1;
	}

	public void pauseAsync(int winIndex) {
		// The call itself runs now; only the report goes through the worker, so it arrives after
		// any opens queued before it.
		report(eventIndex(winIndex), pause(winIndex), 2);
	}

	public int resume(int winIndex) {
		Player player = activePlayer(winIndex);
		if (player == null) return 0;
		player.play();
		setStatus(winIndex, 0);
		return 1;
	}

	public void resumeAsync(int winIndex) {
		report(eventIndex(winIndex), resume(winIndex), 3);
	}

	public int seek(int winIndex, Time time) {
		Player player = activePlayer(winIndex);
		// Passes Time.toSeconds to the player and returns its result unchanged, or 0 with no
		// player.
		return player == null ? 0 : player.seek(time.toSeconds());
	}

	public void seekAsync(int winIndex, Time time) {
		report(eventIndex(winIndex), seek(winIndex, time), 4);
	}

	public int getPlayerStatus(int winIndex) {
		// 1 (stopped) for an invalid index.
		if (!valid(winIndex)) return 1;
		synchronized (mSlots[winIndex]) {
			return mSlots[winIndex].active().status;
		}
	}

	/** The stream is open (playing or paused). */
	public boolean isStreamPlayed(int winIndex) {
		int status = getPlayerStatus(winIndex);
		return status == 0 || status == 2;
	}

	public float getPlaySpeed(int winIndex) {
		Player player = activePlayer(winIndex);
		// 1.0 when nothing is open.
		return player == null ? 1.0f : player.getSpeed();
	}

	public void setPlaySpeed(int winIndex, float speed) {
		Player player = activePlayer(winIndex);
		if (player != null) player.setSpeed(speed);
	}

	/** Steps one frame and stays paused until playContinuousFrame. */
	public void playNextFrame(int winIndex) {
		Player player = activePlayer(winIndex);
		if (player == null) return;
		setStatus(winIndex, 2);
		player.playNextFrame();
	}

	public void playContinuousFrame(int winIndex) {
		// Same as resume: plays again and sets status 0.
		resume(winIndex);
	}

	/** Stream time in epoch seconds; now when nothing is open. */
	public long getCurTime(int winIndex) {
		Player player = activePlayer(winIndex);
		return player == null ? System.currentTimeMillis() / 1000 : player.getCurTime();
	}

	/**
	 * Looks at both lines of every window. A handle of 0 never matches, and -1 means no window
	 * holds the handle.
	 */
	public int getWinIndexByPlayHandle(long handle) {
		for (int i = 0; i < mSlots.length; i++) {
			synchronized (mSlots[i]) {
				for (Line line : new Line[]{mSlots[i].main, mSlots[i].brother}) {
					if (line.player != null && handle != 0 && line.player.getPlayHandle() == handle) return i;
				}
			}
		}
		return -1;
	}

	/*
	 * 声音（没有解码，只记录哪个窗口出声）
	 */
	public void playAudio(int winIndex) {
		if (valid(winIndex)) mSlots[winIndex].audio = true;
	}

	public void stopAudio(int winIndex) {
		if (valid(winIndex)) mSlots[winIndex].audio = false;
	}

	/**
	 * Clears the audio flag on every window.
	 */
	public void closeAllAudio() {
		for (Slot slot : mSlots) {
			slot.audio = false;
		}
	}

	/*
	 * 抓图、录像
	 */
	public int snapShot(int winIndex, String path) {
		// Returns the player's result, or 0 when nothing is open.
		Player player = activePlayer(winIndex);
		return player == null ? 0 : player.snapShot(path);
	}

	public int startRecordEx(int winIndex, String path, int type, long spaceLeft) {
		Player player = activePlayer(winIndex);
		// The path and spaceLeft go to the player.
		return player == null ? 0 : player.startRecord(path, spaceLeft);
	}

	public void stopRecord(int winIndex) {
		Player player = activePlayer(winIndex);
		if (player != null) player.stopRecord();
	}

	public boolean isRecording(int winIndex) {
		Player player = activePlayer(winIndex);
		return player != null && player.isRecording();
	}

	/*
	 * 内部
	 */
	private boolean valid(int winIndex) {
		// Checks against the slot array, which init sizes together with the cells and positions.
		return winIndex >= 0 && winIndex < mSlots.length;
	}

	/**
	 * Null when the active line is stopped, opening or failed, since only a successful open sets
	 * the player.
	 */
	private Player activePlayer(int winIndex) {
		if (!valid(winIndex)) return null;
		synchronized (mSlots[winIndex]) {
			return mSlots[winIndex].active().player;
		}
	}

	/**
	 * No index check; the callers have already found a player for this window.
	 */
	private void setStatus(int winIndex, int status) {
		synchronized (mSlots[winIndex]) {
			mSlots[winIndex].active().status = status;
		}
	}

	private int eventIndex(int winIndex) {
		// An invalid index comes back unchanged.
		if (!valid(winIndex)) return winIndex;
		synchronized (mSlots[winIndex]) {
			return eventIndex(winIndex, mSlots[winIndex].active());
		}
	}

	private int eventIndex(int winIndex, Line line) {
		// Events from the main line use the plain window index.
		return line == mSlots[winIndex].brother ? winIndex + line.base : winIndex;
	}

	/** Call with the slot locked. */
	private static void closeLine(Line line) {
		if (line.player != null) {
			line.player.close();
			line.player = null;
		}
		// Set to stopped even when there was no player.
		line.status = 1;
	}

	/**
	 * Posted to the worker, so results reach the listener in order after any queued opens.
	 */
	private void report(final int event, final int ret, final int type) {
		worker().execute(new Runnable() {
			@Override
			public void run() {
				if (mPlayerListener != null) mPlayerListener.onPlayerResult(event, ret, type);
			}
		});
	}

	/**
	 * Synchronized so two threads cannot create two executors; the thread is a daemon, so it does
	 * not keep the process alive.
	 */
	private synchronized ExecutorService worker() {
		if (mWorker == null) {
			mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "playwindow");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return mWorker;
	}

	/** Passes one player's events on under its event index. */
	private class PlayerListener implements Player.Listener {
		/**
		 * Fixed at creation, so a player keeps reporting under the index of the line it was opened
		 * for.
		 */
		private final int mEvent;

		PlayerListener(int event) {
			mEvent = event;
		}

		@Override
		public void onFileTime(Player player, Time begin, Time end) {
			if (mPlayerListener != null) mPlayerListener.onFileTime(mEvent, begin, end);
		}

		@Override
		public void onPlayerTime(Player player, Time time) {
			if (mPlayerListener != null) mPlayerListener.onPlayerTime(mEvent, time);
		}

		@Override
		public void onPlayFinished(Player player) {
			if (mPlayerListener != null) mPlayerListener.onPlayFinished(mEvent);
		}

		@Override
		public void onRecordStop(Player player, int error) {
			if (mPlayerListener != null) mPlayerListener.onRecordStop(mEvent, error);
		}
	}

	/** Cell images and backgrounds of the live preview look. */
	private static class WindowResource implements IResource {
		@Override
		public void setControlImage(ResourceType type, ImageView view) {
			int resId;
			switch (type) {
				case Open_Image: resId = R.drawable.livepreview_body_openvideo_n; break;
				case Replay_Image: resId = R.drawable.livepreview_body_replay_n; break;
				case Reflash_Image: resId = R.drawable.livepreview_body_refresh_n; break;
				case Cloud_LeftImage: resId = R.drawable.ptz_body_left_h; break;
				case Cloud_RightImage: resId = R.drawable.ptz_body_right_h; break;
				case Cloud_UpImage: resId = R.drawable.ptz_body_up_h; break;
				case Cloud_DownImage: resId = R.drawable.ptz_body_down_h; break;
				case Cloud_LeftUpImage: resId = R.drawable.ptz_body_leftup_h; break;
				case Cloud_LeftDownImage: resId = R.drawable.ptz_body_leftdown_h; break;
				case Cloud_RightUpImage: resId = R.drawable.ptz_body_rightup_h; break;
				case Cloud_RightDownImage: resId = R.drawable.ptz_body_rightdown_h; break;
				case Cloud_InImage: resId = R.drawable.ptz_arrow_enlarge_h; break;
				case Cloud_OutImage: resId = R.drawable.ptz_arrow_reduce_h; break;
				// Other types leave the view's image unchanged.
				default: return;
			}
			view.setImageResource(resId);
		}

		@Override
		public void setControlText(ResourceType type, TextView view) {
			// Only the help-back text is styled, white on translucent black; other types are
			// ignored.
			if (type == ResourceType.HelpBack_Text) {
				view.setText(R.string.preview_help_back);
				view.setTextColor(0xFFFFFFFF);
				view.setBackgroundColor(0x99000000);
			}
		}

		@Override
		public void setPlayWinBackground(View view) {
			setBackground(view, R.drawable.livepreview_body_videobg_n);
		}

		@Override
		public void setSurfaceNormalBackground(View view) {
			setBackground(view, R.drawable.livepreview_body_windowbg_n);
		}

		@Override
		public void setSurfaceFocusBackground(View view) {
			setBackground(view, R.drawable.livepreview_body_windowbg_h);
		}

		/** Own copy per view: the cells change the surface background's alpha. */
		private static void setBackground(View view, int resId) {
			Drawable drawable = view.getResources().getDrawable(resId).mutate();
			view.setBackground(drawable);
		}
	}
}
