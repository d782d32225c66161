package com.mm.audiotalk.target;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talk to a device over its login: either to the device itself or, with talkWithChannel, to one
 * of its channels. With autoDecideParam the audio format is taken from the device, otherwise
 * encodeType, sampleDepth and sampleRate are used.
 */
public class DeviceTalkTarget implements ITalkTarget {
	private long loginHandle;
	private boolean autoDecideParam;
	private int packType;
	private boolean talkWithChannel;
	private int talkChannel;
	private int encodeType;
	private int sampleDepth;
	private int sampleRate;

	public void setLoginHandle(long loginHandle) {
		this.loginHandle = loginHandle;
	}

	public void setAutoDecideParam(boolean autoDecideParam) {
		this.autoDecideParam = autoDecideParam;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

	public void setTalkWithChannel(boolean talkWithChannel) {
		this.talkWithChannel = talkWithChannel;
	}

	public void setTalkChannel(int talkChannel) {
		this.talkChannel = talkChannel;
	}

	public void setEncodeType(int encodeType) {
		this.encodeType = encodeType;
	}

	public void setSampleDepth(int sampleDepth) {
		this.sampleDepth = sampleDepth;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	@Override
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("target", "device");
			json.put("loginHandle", loginHandle);
			json.put("autoDecideParam", autoDecideParam);
			json.put("packType", packType);
			json.put("talkWithChannel", talkWithChannel);
			json.put("talkChannel", talkChannel);
			json.put("encodeType", encodeType);
			json.put("sampleDepth", sampleDepth);
			json.put("sampleRate", sampleRate);
		} catch (JSONException e) {
			// put with a non-null key and plain values does not throw
		}
		return json.toString();
	}
}
