// Stand-in for the player engine's device camera (com.mm.Api.DirectBaseCamera): a channel of a
// device reached with the login parameters, the stream type and the stream key (psk) when encrypted.
package com.mm.Api;

public class DirectBaseCamera extends Camera {
	public LoginParam loginParam;
	public int channel;
	public int streamType;
	private boolean encrypt;
	private String psk;

	public LoginParam getLoginParam() {
		return loginParam;
	}

	public int getChannel() {
		return channel;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public String getPsk() {
		return psk;
	}

	public void setPsk(String psk) {
		this.psk = psk;
	}
}
