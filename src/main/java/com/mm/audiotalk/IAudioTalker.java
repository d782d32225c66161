package com.mm.audiotalk;

/**
 * A talker over one talk target (see AudioTalker).
 */
public interface IAudioTalker {
	/** Speech enhancement mode for the microphone side. */
	void setSEnhanceMode(int mode);
}
