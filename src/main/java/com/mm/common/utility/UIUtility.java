package com.mm.common.utility;

import android.app.Activity;
import android.view.View;

/**
 * UI helpers of the common base classes.
 */
public class UIUtility {

	/**
	 * The activity's window decor view, or null while the window has none yet (before
	 * setContentView). It does not create the decor, so window features can still be requested.
	 */
	public static View getRootView(Activity activity) {
		return activity.getWindow().peekDecorView();
	}

	/**
	 * Same shared 500 ms check as the app's UIUtility.
	 */
	public static boolean isFastDoubleClick() {
		return com.mm.logic.utility.UIUtility.isFastDoubleClick();
	}
}
