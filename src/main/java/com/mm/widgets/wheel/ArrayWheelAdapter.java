package com.mm.widgets.wheel;

import java.util.List;

/**
 * The simple Array wheel adapter
 * 
 * @param <T>
 *            the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	// items
	private List<T> items;
	// 最大长度
	private int length;

	// default values
	public static final int DEFAULT_LENGTH = -1;

	/**
	 * constructor
	 * 
	 * @param items
	 *            the items
	 * @param length
	 *            the max items length
	 */
	public ArrayWheelAdapter(List<T> items, int length) {
		this.items = items;
		this.length = length;
	}

	/**
	 * Constructor
	 * 
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(List<T> items) {
		this(items, DEFAULT_LENGTH);
	}

	@Override
	public String getItem(int index) {
		if (0 == items.size()) {
			return null;
		}
		// Any index outside the list, negative ones too, falls back to the last item. An empty
		// list gives null.
		if (index >= 0 && index < items.size()) {
			return items.get(index).toString();
		}
		return items.get(items.size() - 1).toString();
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		// A non-positive length is replaced by the longest toString and kept. One extra character
		// is added, so "1","100" gives 4.
		if (length <= 0) {
			for (T t : items) {
				length = Math.max(length, t.toString().length());
			}
		}
		return length + 1;
	}
}
