package com.mm.widgets.wheel;

/**
 * Items of a wheel view.
 */
public interface WheelAdapter {
	/**
	 * Text of the item at index.
	 */
	String getItem(int index);

	int getItemsCount();

	/**
	 * Length of the longest item, used to size the wheel; -1 if unknown.
	 */
	int getMaximumLength();
}
