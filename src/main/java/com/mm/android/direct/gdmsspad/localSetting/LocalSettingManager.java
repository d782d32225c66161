package com.mm.android.direct.gdmsspad.localSetting;

import android.content.SharedPreferences;

/**
 * Reads and writes the local settings. Values live in the "dss_config" preferences, the password
 * protection in "dss_password"; the keys are the ones SplashActivity, MainActivity and
 * DoorActivity read directly.
 */
public class LocalSettingManager {

	private static final String PROTECTION = "isOpen";
	private static final String PASSWORD = "password";
	private static final String PUSH_DURATION = "pushDuration";
	private static final String REALTIME = "prePlaybackTime";
	private static final String PTZ_STEP = "ptz";
	private static final String CAPTURE_MODE = "captureMode";

	private static LocalSettingManager sInstance;

	private SharedPreferences mConfig;
	private SharedPreferences mPassword;

	private LocalSettingManager() {
	}

	/**
	 * The preferences given last are the ones used.
	 */
	public static synchronized LocalSettingManager instance(SharedPreferences config, SharedPreferences password) {
		if (sInstance == null) {
			sInstance = new LocalSettingManager();
		}
		sInstance.mConfig = config;
		sInstance.mPassword = password;
		return sInstance;
	}

	/**
	 * 1 when the password protection is on, else 0.
	 */
	public int getProtection() {
		return mPassword.getInt(PROTECTION, 0);
	}

	public void setProtection(int protection) {
		mPassword.edit().putInt(PROTECTION, protection).commit();
	}

	/**
	 * The protection password, null while none was created.
	 */
	public String getPassword() {
		return mPassword.getString(PASSWORD, null);
	}

	public void setPassword(String password) {
		mPassword.edit().putString(PASSWORD, password).commit();
	}

	/**
	 * Index 0 to 4 of the push record length (15 s, 30 s, 1 min, 2 min, 5 min).
	 */
	public int getPushDuration() {
		return mConfig.getInt(PUSH_DURATION, 0);
	}

	public void setPushDuration(int index) {
		mConfig.edit().putInt(PUSH_DURATION, index).commit();
	}

	/**
	 * Index 0 to 11 of the instant playback time (5 s steps from 5 s); 15 s by default.
	 */
	public int getRealTime() {
		return mConfig.getInt(REALTIME, 2);
	}

	public void setRealTime(int index) {
		mConfig.edit().putInt(REALTIME, index).commit();
	}

	/**
	 * PTZ speed 1 to 8 sent with each PTZ command.
	 */
	public int getPTZStep() {
		return mConfig.getInt(PTZ_STEP, 5);
	}

	public void setPTZStep(int step) {
		mConfig.edit().putInt(PTZ_STEP, step).commit();
	}

	/**
	 * Index into local_cfg_capture_mode, handed to the capture call.
	 */
	public int getCaptureMode() {
		return mConfig.getInt(CAPTURE_MODE, 0);
	}

	public void setCaptureMode(int mode) {
		mConfig.edit().putInt(CAPTURE_MODE, mode).commit();
	}
}
