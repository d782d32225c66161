package com.mm.android.direct.gdmsspad.push;

/**
 * Alarm type filter of the push message list: the shown text and the key stored with the messages.
 */
public class AlarmTypeItem {

	private String showType;

	private String keyType;

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}
}
