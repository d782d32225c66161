package com.mm.logic.utility;

import android.view.View;

/**
 * The app's UIUtility (dip2px, getStatusBarHeight, setEnabled, showToast, progress dialog ...)
 * under the logic package, plus the id-less double-click check and setSelected.
 */
public class UIUtility extends com.mm.android.direct.gdmsspad.utility.UIUtility {

	/**
	 * True when called again within 500 ms of the previous check (shared with
	 * isFastDoubleClick(int)).
	 */
	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(-1);
	}

	public static void setSelected(boolean selected, View... views) {
		for (View view : views) {
			if (view != null) {
				view.setSelected(selected);
			}
		}
	}
}
