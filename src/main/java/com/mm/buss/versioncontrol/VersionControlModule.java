/*
 * Lazily creates one shared module that starts a GetVersionInfoTask for a package type and
 * hardware kind; the constants are the type and hardware values that the descriptor is matched
 * against.
 */
package com.mm.buss.versioncontrol;

public class VersionControlModule {

	private static VersionControlModule mModule;
	
	public static final String VER_PLUS = "VerPlus";
	public static final String VER_LITE = "VerLite";
	public static final String OVERSEA_PLUS = "OverSeaPlus";
	public static final String OVERSEA_LITE = "OverSeaLite";
	
	public static final String HARDWARE_PHONE = "Phone";
	public static final String HARDWARE_PAD = "Pad";
	
	private VersionControlModule() {
		
	}
	
	public static VersionControlModule instance() {
		if (null == mModule)
			mModule = new VersionControlModule();
		return  mModule;
	}
	
	public void getVerSionInfo(GetVersionInfoTask.OnGetVersionInfoResultListener listener, String type, String hardwareType) {
		GetVersionInfoTask versionTask = new GetVersionInfoTask(listener, type, hardwareType);
        // No execute arguments are needed because the task takes all its inputs from its
        // constructor.
        versionTask.execute();
	}
	
}
