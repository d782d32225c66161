/*
 * Process-wide holder of build-customization settings, kept mostly as strings such as "true" or
 * "false" rather than booleans, plus a demo device list and default favorite group set from
 * elsewhere. instance() lazily creates one shared object. Setters overwrite fields and getters
 * return them as stored, so callers parse the flag strings themselves; getIsNeedSimulatePush is
 * the only getter that converts its string.
 */
package com.mm.android.direct.gdmsspad.config;

import com.mm.db.Device;
import com.mm.db.FavoriteView;

import java.util.List;

public class OEMConfig {
	
	/**
	 * Created on the first instance() call and then reused for the life of the process.
	 */
	private static OEMConfig m_instance = null;
	
	/**
	 * Null until setDemoDevices is called; the getter returns the stored list reference as given.
	 */
	private List<Device> m_demoDevices = null;
	private FavoriteView m_defaultGroup = null;
	
	/**
	 * Defaults in effect until a setter replaces them.
	 */
	private String oemString = "none";
	private String isSkipCheckPirate = "true";
	private String sender_ID = "YOUR_SENDER_ID";
	private String apiKey = "YOUR_API_KEY";
	private String identifier = "DH";
	private String isIdentifier = "true";
	private String enableVTO = "false";
	private String isBaseVersion = "true";
	private String hasDahuaDDNS = "true";
	private String isNeedSimulatePush = "false";
	private String enableFlurry = "false";
	private String flurryKey = "YOUR_FLURRY_KEY";
	
	public static OEMConfig instance() {
		if (m_instance == null) {
			m_instance = new OEMConfig();
		}

		return m_instance;
	}

	public void setDemoDevices(List<Device> demoDevices) {
		m_demoDevices = demoDevices;
	}

	public List<Device> getDemoDevices() {
		return m_demoDevices;
	}
	
	
	public FavoriteView getDefaultGroup() {
		return m_defaultGroup;
	}

	public void setDefaultGroup(FavoriteView m_defaultGroup) {
		this.m_defaultGroup = m_defaultGroup;
	}
	

	
	public String getOemString() {
		return oemString;
	}

	public void setOemString(String oemString) {
		this.oemString = oemString;
	}

	public String getIsSkipCheckPirate() {
		return isSkipCheckPirate;
	}

	public void setIsSkipCheckPirate(String isSkipCheckPirate) {
		this.isSkipCheckPirate = isSkipCheckPirate;
	}

	
	public String getSender_ID() {
		return sender_ID;
	}

	public void setSender_ID(String sender_ID) {
		this.sender_ID = sender_ID;
	}

	
	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	
	public String getIsIdentifier() {
		return isIdentifier;
	}

	public void setIsIdentifier(String isIdentifier) {
		this.isIdentifier = isIdentifier;
	}

	
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	
	public String getEnableVTO() {
		return enableVTO;
	}

	public void setEnableVTO(String enableVTO) {
		this.enableVTO = enableVTO;
	}

	public String getIsBaseVersion() {
		return isBaseVersion;
	}

	public void setIsBaseVersion(String isBaseVersion) {
		this.isBaseVersion = isBaseVersion;
	}

	public String getHasDahuaDDNS() {
		return hasDahuaDDNS;
	}

	public void setHasDahuaDDNS(String hasDahuaDDNS) {
		this.hasDahuaDDNS = hasDahuaDDNS;
	}
	public boolean getIsNeedSimulatePush() {
		// Boolean.valueOf(String) gives true only for "true" in any letter case; null or other
		// text gives false, so the default "false" yields false.
		return  Boolean.valueOf(isNeedSimulatePush);
	}

	/**
	 * The argument is stored unchanged as the flag string that getIsNeedSimulatePush converts.
	 */
	public void setIsNeedSimulatePush(String OSVersion) {
		this.isNeedSimulatePush = OSVersion;
	}

	public String getEnableFlurry() {
		return enableFlurry;
	}

	public void setEnableFlurry(String enableFlurry) {
		this.enableFlurry = enableFlurry;
	}

	public String getFlurryKey() {
		return flurryKey;
	}

	public void setFlurryKey(String flurryKey) {
		this.flurryKey = flurryKey;
	}

}
