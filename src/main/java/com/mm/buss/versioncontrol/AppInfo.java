package com.mm.buss.versioncontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * One Application node of the version list: its system and hardware, its version and the
 * packages it can be installed from.
 */
public class AppInfo {
	private String mName;
	private String mSystem;
	private String mHardWare;
	private String mCurVer;
	private int mInteralVer;
	private List<Package> mPackages = new ArrayList<Package>();

	public void setName(String name) {
		mName = name;
	}

	public String getSystem() {
		return mSystem;
	}

	public void setSystem(String system) {
		mSystem = system;
	}

	public String getHardWare() {
		return mHardWare;
	}

	public void setHardWare(String hardWare) {
		mHardWare = hardWare;
	}

	public void setCurVer(String curVer) {
		mCurVer = curVer;
	}

	public int getInteralVer() {
		return mInteralVer;
	}

	public void setInteralVer(int interalVer) {
		mInteralVer = interalVer;
	}

	/** Never null; the parser adds to it. */
	public List<Package> getPackages() {
		return mPackages;
	}
}
