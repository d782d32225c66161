package com.mm.params;

/**
 * A named resolution with its size under PAL and under NTSC.
 */
public class DHResolution {
	private String name;
	private Resolution resolutionPAL;
	private Resolution resolutionNTSC;

	public DHResolution(String name, Resolution pal, Resolution ntsc) {
		this.name = name;
		this.resolutionPAL = pal;
		this.resolutionNTSC = ntsc;
	}

	public String getName() {
		return name;
	}

	public Resolution getResolutionPAL() {
		return resolutionPAL;
	}

	public Resolution getResolutionNTSC() {
		return resolutionNTSC;
	}
}
