package com.mm.params;

/**
 * Video standard of a device (0 PAL, 1 NTSC).
 */
public class VideoStandar {
	public int videoStandar;

	public void setVideoStandar(byte videoStandar) {
		this.videoStandar = videoStandar & 0xff;
	}
}
