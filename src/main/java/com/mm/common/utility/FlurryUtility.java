package com.mm.common.utility;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Analytics events, sent only while the user setting (SharedPreferUtility.enableFlurry) is on.
 * A null context or name sends nothing.
 */
public class FlurryUtility {

	public static void startTimeEvent(Context context, String name) {
		if (isEnabled(context, name)) {
			FlurryAgent.logEvent(name, true);
		}
	}

	public static void endTimedEvent(Context context, String name) {
		if (isEnabled(context, name)) {
			FlurryAgent.endTimedEvent(name);
		}
	}

	public static void logEvent(Context context, String name) {
		if (isEnabled(context, name)) {
			FlurryAgent.logEvent(name);
		}
	}

	private static boolean isEnabled(Context context, String name) {
		return context != null && name != null && SharedPreferUtility.enableFlurry(context);
	}
}
