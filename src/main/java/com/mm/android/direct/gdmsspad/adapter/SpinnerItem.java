package com.mm.android.direct.gdmsspad.adapter;

import java.io.Serializable;

/**
 * One row of a spinner list. Serializable so that item lists can travel in fragment arguments.
 */
public class SpinnerItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isChecked = false;

	public String title;

	public int id;

	public SpinnerItem(String title, int id) {
		this.title = title;
		this.id = id;
	}
}
