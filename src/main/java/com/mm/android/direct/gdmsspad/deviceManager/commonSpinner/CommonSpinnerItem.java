/*
 * Holds one serializable spinner row: its title, its index in the source title list, and whether
 * it is checked and shown.
 */
package com.mm.android.direct.gdmsspad.deviceManager.commonSpinner;

import java.io.Serializable;

public class CommonSpinnerItem implements Serializable {
	/**
	 * 子控件是否被选中
	 */
	public boolean isChecked = false;

	/**
	 * 子控件是否显示
	 */
	public boolean isVisible = true;

	public String title;

	public int id; // title 在数组中的位置

	private static final long serialVersionUID = 1L;

	public CommonSpinnerItem(String title, int id) {
		this.title = title;
		this.id = id;
	}

}
