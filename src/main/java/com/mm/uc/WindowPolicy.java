package com.mm.uc;

/**
 * Choices a screen makes for its PlayWindow.
 */
public interface WindowPolicy {
	/** true: while a cell is dragged, the cell under the finger is tinted as the swap target. */
	boolean isShowSwapWindowColor();
}
