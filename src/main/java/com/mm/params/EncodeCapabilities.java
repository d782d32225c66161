package com.mm.params;

/**
 * Encode options of a channel, one entry a stream; the first of each is there from the start.
 */
public class EncodeCapabilities {
	public EncodeCapOption[] mainFormat = { new EncodeCapOption() };
	public EncodeCapOption[] extraFormat = { new EncodeCapOption() };
}
