package com.mm.buss.versioncontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * One Package node of the version list: its type (VersionControlModule.VER_*), its download url
 * and the markets that carry it.
 */
public class Package {
	private String mType;
	private String mURL;
	private List<String> mMarkets = new ArrayList<String>();

	public String getmType() {
		return mType;
	}

	public void setmType(String type) {
		mType = type;
	}

	public String getmURL() {
		return mURL;
	}

	public void setmURL(String url) {
		mURL = url;
	}

	/** Never null; the parser adds to it. */
	public List<String> getmMarkets() {
		return mMarkets;
	}
}
