package com.mm.params;

import java.util.ArrayList;
import java.util.List;

/**
 * What one stream (main or extra) of a channel can be set to.
 */
public class EncodeCapOption {
	public List<String> VideoCompressionTypes = new ArrayList<String>();
	public List<String> VideoResolutionTypes = new ArrayList<String>();
	public int FPSMax;
	public int BitRateMin;
	public int BitRateMax;
}
