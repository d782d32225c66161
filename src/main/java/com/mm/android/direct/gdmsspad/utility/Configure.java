package com.mm.android.direct.gdmsspad.utility;

import android.content.Context;

/**
 * Screen values read once at start.
 */
public class Configure {

	/** display density (dp -> px factor) */
	public static float screenDensity = 1.0f;

	public static void init(Context context) {
		screenDensity = context.getResources().getDisplayMetrics().density;
	}
}
