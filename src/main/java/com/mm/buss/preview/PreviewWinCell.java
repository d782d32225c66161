/*
 * Holds the mutable state of one preview window: whether play started, whether it is in playback
 * or talk mode, the VTO flag, its channel and an optional view id. All flags start false and
 * channelId starts at 0.
 */
package com.mm.buss.preview;

public class PreviewWinCell {
	public static final String PREVIEW_WINCELL = "PREVIEW_WINCELL";
	private boolean isPlaySuccess = false;
	private boolean isVTO = false;
	private boolean isPlayBack = false;
	private boolean isTalking = false;
	private int channelId;
	/**
	 * Boxed so that null can mean no view assigned yet; unboxing getViewId() into an int while it
	 * is null throws NullPointerException.
	 */
	private Integer viewId = null;

	public boolean isPlaySuccess() {
		return isPlaySuccess;
	}

	public void setPlaySuccess(boolean isPlaySuccess) {
		this.isPlaySuccess = isPlaySuccess;
	}

	public boolean isVTO() {
		return isVTO;
	}

	public void setVTO(boolean isVTO) {
		this.isVTO = isVTO;
	}

	public boolean isPlayBack() {
		return isPlayBack;
	}

	public void setPlayBack(boolean isPlayBack) {
		this.isPlayBack = isPlayBack;
	}

	public boolean isTalking() {
		return isTalking;
	}

	public void setTalking(boolean isTalking) {
		this.isTalking = isTalking;
	}

	public Integer getViewId() {
		return viewId;
	}

	public void setViewId(Integer viewId) {
		this.viewId = viewId;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

}
