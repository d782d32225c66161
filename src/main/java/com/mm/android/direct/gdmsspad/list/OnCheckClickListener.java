package com.mm.android.direct.gdmsspad.list;

/**
 * Told when the check box of a list row is clicked.
 */
public interface OnCheckClickListener {
	void onCheckClick(int position);
}
