package com.mm.android.direct.gdmsspad.deviceManager;

import java.io.Serializable;

/**
 * Checkable row of a device list: the device id and its name.
 */
public class CommonItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String title;

	private boolean isChecked = false;

	public CommonItem(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
