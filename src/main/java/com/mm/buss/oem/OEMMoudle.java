/*
 * Holds one shared set of option values behind a lazily created singleton. Callers fill it through
 * setters and read it back through getters, with no checks and no defaults apart from the two list
 * accessors. Every field stays null until its setter runs.
 */
package com.mm.buss.oem;

import com.mm.db.Device;
import com.mm.db.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Option values the business layer reads; filled once at startup from OEMConfig. Flags are kept
 * as the strings "true"/"false".
 */
public class OEMMoudle {

	private static OEMMoudle m_instance = null;

	private List<Device> m_demoDevices = null;
	private String defaultChnName;
	private String defaultGroupName;
	private String identifier;
	private String isIdentifier;
	private String isSkipCheckPirate;
	private String oemString;
	private String apiKey;
	private String senderID;

	/**
	 * synchronized makes concurrent first calls create a single instance.
	 */
	public static synchronized OEMMoudle instance() {
		if (m_instance == null) {
			m_instance = new OEMMoudle();
		}

		return m_instance;
	}

	public void setDemoDevices(List<Device> demoDevices) {
		m_demoDevices = demoDevices;
	}

	/**
	 * Never null: no demo devices configured gives an empty list.
	 */
	public List<Device> getDemoDevices() {
		// While nothing is set, a fresh empty list is returned on each call, so adding to it
		// stores nothing. Once a list is set, that same list object is returned.
		if (m_demoDevices == null) {
			return new ArrayList<Device>();
		}
		return m_demoDevices;
	}

	/**
	 * No demo groups are configured: the list is empty.
	 */
	public List<Group> getDemoGroups() {
		// A new list on each call, so changes the caller makes to it are not kept.
		return new ArrayList<Group>();
	}

	public String getDefaultChnName() {
		return defaultChnName;
	}

	public void setDefaultChnName(String defaultChnName) {
		this.defaultChnName = defaultChnName;
	}

	public String getDefaultGroupName() {
		return defaultGroupName;
	}

	public void setDefaultGroupName(String defaultGroupName) {
		this.defaultGroupName = defaultGroupName;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Returned as stored text, null until set; this class does not parse it into a boolean.
	 */
	public String getIsIdentifier() {
		return isIdentifier;
	}

	public void setIsIdentifier(String isIdentifier) {
		this.isIdentifier = isIdentifier;
	}

	public void setIsSkipCheckPirate(String isSkipCheckPirate) {
		this.isSkipCheckPirate = isSkipCheckPirate;
	}

	public void setOemString(String oemString) {
		this.oemString = oemString;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}
}
