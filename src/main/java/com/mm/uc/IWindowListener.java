package com.mm.uc;

/**
 * User events of a PlayWindow. Indices are window indices; pages and cell numbers follow the
 * current split (1 while a window is maximized).
 */
public interface IWindowListener {
	enum Direction {
		Left, Right, Up, Down, Left_up, Left_down, Right_up, Right_down, Unkown_Value
	}

	enum ControlType {
		Control_Open, Control_Reflash, Control_Replay, Control_Help
	}

	enum ZoomType {
		ZOOM_IN, ZOOM_OUT
	}

	enum EventType {
		Event_Remove_All_Camera
	}

	void onControlClick(int winIndex, ControlType type);

	void onWindowSelected(int winIndex);

	void onWindowUnSelected(int winIndex);

	/** Every tap, also on the selected window (new == old). */
	void onSelectWinIndexChange(int newWinIndex, int oldWinIndex);

	/** true: handled, the window is not maximized/restored. */
	boolean onWindowDBClick(int winIndex, int type);

	void onMaximineWindowSize(int winIndex, int prePage, int prePageCellNumber);

	void onResumeWindowSize(int winIndex, int curPage, int curPageCellNumber);

	/** true: handled, no drag starts. */
	boolean onWindowLongPressed(int winIndex);

	/** type 0: by swipe. */
	void onPageChange(int newPage, int oldPage, int type);

	/** Swipe past the first (true) or the last (false) page. */
	void onNoMorePage(boolean isHead);

	boolean onWindowLongPressBegin(int winIndex, Direction dir);

	boolean onWindowLongPressing(int winIndex, Direction dir);

	boolean onWindowLongPressEnd(int winIndex, Direction dir);

	void onMoveWindowBegin(int winIndex);

	void onMovingWindow(int winIndex, float rawX, float rawY);

	/** true: the drop was taken (e.g. the channel closed), no swap. */
	boolean onMoveWindowEnd(int winIndex, float rawX, float rawY);

	void onSwapCell(int srcWinIndex, int desWinIndex);

	void onSlippingBegin(Direction dir);

	void onSlippingEnd(Direction dir);

	void onEZoomBegin(int winIndex);

	void onEZooming(int winIndex, float scale);

	void onEZoomEnd(int winIndex);

	void onPTZZoomBegin(int winIndex);

	void onPTZZooming(int winIndex, float scale);

	void onPTZZoomEnd(int winIndex, ZoomType type);

	void onSplitNumber(int curCellNumber, int curPage, int preCellNumber, int prePage);

	void onSurfaceCreated(CellWindow win, int winIndex);

	void onSurfaceChanged(CellWindow win, int winIndex);

	boolean onTranslateBegin(int winIndex);

	void onTranslate(int winIndex, float dx, float dy);

	boolean onTranslateEnd(int winIndex);

	boolean onDirectionEvent(Direction dir);

	boolean onEvent(EventType type, String data1, String data2);
}
