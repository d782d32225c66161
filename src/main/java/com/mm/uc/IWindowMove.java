/*
 * Defines how a swipe handler turns pages. initWindowMove binds it to the outer grid. Each cell
 * then passes it down, moving and end events with the swipe direction, and isMoving reports
 * whether a swipe is under way.
 */
package com.mm.uc;

import android.view.MotionEvent;

import com.mm.uc.IWindowListener.Direction;

/**
 * How a swipe on a cell turns pages (WindowMoveByOne, WindowMoveLiner).
 */
public interface IWindowMove {
	void initWindowMove(PlayWindow win);

	boolean isMoving();

	boolean onCellDown(CellWindow cell, MotionEvent e);

	boolean onCellMoving(CellWindow cell, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, Direction dir);

	boolean onCellMoveEnd(CellWindow cell, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, Direction dir, boolean bMustTrans);
}
