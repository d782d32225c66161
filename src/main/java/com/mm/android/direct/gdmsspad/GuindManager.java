/*
 * Stores three show-once guide flags, for the list, live and playback screens, in the private
 * preferences file dmss_guide, behind a lazily created singleton. Each getter returns true until
 * its setter has stored false, and each setter commits the change before returning.
 */
package com.mm.android.direct.gdmsspad;

import android.content.Context;
import android.content.SharedPreferences;

public class GuindManager {
	private static GuindManager mManager;

	private Context mContext;

	private SharedPreferences mGuideSharedPreferences;

	/**
	 * The first call's context is kept for the rest of the process, and later calls return that
	 * same instance whatever context they pass.
	 */
	public static GuindManager instance(Context context) {
		if (mManager == null)
			mManager = new GuindManager(context);
		return mManager;
	}

	private GuindManager(Context context) {
		mContext = context;
		mGuideSharedPreferences = mContext.getSharedPreferences("dmss_guide", Context.MODE_PRIVATE);
	}

	public boolean getListGuideEnable() {
		return mGuideSharedPreferences.getBoolean("guideList", true);
	}

	public void setListGideEnable(boolean show) {
		SharedPreferences.Editor editor = mGuideSharedPreferences.edit();
		editor.putBoolean("guideList", show);
		editor.commit();
	}

	public boolean getLiveGuideEnable() {
		return mGuideSharedPreferences.getBoolean("guideLive", true);
	}

	public void setLiveGideEnable(boolean show) {
		SharedPreferences.Editor editor = mGuideSharedPreferences.edit();
		editor.putBoolean("guideLive", show);
		editor.commit();
	}

	public boolean getPlaybackGuideEnable() {
		return mGuideSharedPreferences.getBoolean("guidePlayback", true);
	}

	public void setPlaybackGideEnable(boolean show) {
		SharedPreferences.Editor editor = mGuideSharedPreferences.edit();
		editor.putBoolean("guidePlayback", show);
		editor.commit();
	}
}
