/*
 * Reads and writes two boolean flags in a private preferences file, fetching it again from the
 * given context on every call, so a null context fails with a NullPointerException.
 */
package com.mm.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Analytics switches, kept in "dss_config". Every setter uses commit().
 */
public class SharedPreferUtility {

	public static final String SHSRED_DSS_CONFIG = "dss_config";
	public static final String SHSRED_ENABLE_FLURRY = "flurry";
	public static final String SHSRED_HAS_FORCE_CLOSE_FLURRY = "hasForceCloseFlurry";

	/**
	 * True until the user (or the one-time force close at start) turns it off.
	 */
	public static boolean enableFlurry(Context context) {
		return getPreferences(context).getBoolean(SHSRED_ENABLE_FLURRY, true);
	}

	public static void setFlurryEnable(Context context, boolean enable) {
		// commit writes synchronously, so the caller's thread waits until the file is written.
		getPreferences(context).edit().putBoolean(SHSRED_ENABLE_FLURRY, enable).commit();
	}

	public static boolean getHasForceCloseFlurry(Context context) {
		// The default is false, so the one-time force close counts as not done until true has been
		// stored.
		return getPreferences(context).getBoolean(SHSRED_HAS_FORCE_CLOSE_FLURRY, false);
	}

	public static void setHasForceCloseFlurry(Context context, boolean hasForceClose) {
		getPreferences(context).edit().putBoolean(SHSRED_HAS_FORCE_CLOSE_FLURRY, hasForceClose).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SHSRED_DSS_CONFIG, Context.MODE_PRIVATE);
	}
}
