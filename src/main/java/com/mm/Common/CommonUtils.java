package com.mm.Common;

import android.content.Context;

/**
 * Small helpers shared by the window grid.
 */
public class CommonUtils {

	/**
	 * dp to pixels on the given context's screen, rounded. For example 60 dp at density 1.5 gives 90.
	 */
	public static int dp2Px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
