package com.mm.uc;

/**
 * Positions of the page views while a swipe drags them.
 */
public class WindowMoveHelper {

	public static void setWinPostionWithX(PlayWindow page, float x) {
		if (page != null) {
			page.setX(x);
		}
	}

	/** Moves the page by dx. */
	public static void setWinPostion(PlayWindow page, float dx) {
		if (page != null) {
			page.setX(page.getX() + dx);
		}
	}

	/**
	 * Moves a neighbour page by dx. It was placed a width before or after the page
	 * (PlayWindow.getPreCellMovingWin), so it keeps that distance.
	 */
	public static void setPreWinPostion(PlayWindow neighbour, float dx, PlayWindow outer) {
		if (neighbour != null) {
			neighbour.setX(neighbour.getX() + dx);
		}
	}
}
