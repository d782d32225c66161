/*
 * Holds one talk audio format: encode type, sample rate and bits per sample. It can be built
 * empty, from an SDK decode info, or from three ints, and two formats are compared field by field.
 */
package com.mm.android.direct.gdmsspad.talk;

import com.company.NetSDK.SDKDEV_TALKDECODE_INFO;

public class AudioFormat {
	public final static int AT_DEPTH_8 = 8;
	public final static int AT_DEPTH_16 = 16;

	public final static int AT_ENCODE_FORMAT_PCM = 1;
	public final static int AT_ENCODE_FORMAT_G711A = 2;
	public final static int AT_ENCODE_FORMAT_G711U = 4;

	public final static int AT_BITRATE_8000 = 8000;
	public final static int AT_BITRATE_8192 = 8192;
	public final static int AT_BITRATE_16000 = 16000;
	public final static int AT_BITRATE_48000 = 48000;
	/**
	 * 音频编码格式
	 */
	public int nEncodeType;
	/**
	 * 采样率
	 */
	public int nSamplesPerSecond;
	/**
	 * 音频位宽
	 */
	public int nBitsPerSample;

	public AudioFormat() {
	}
	
	public AudioFormat(SDKDEV_TALKDECODE_INFO info){
		nEncodeType = info.encodeType;
		nBitsPerSample = info.nAudioBit;
		nSamplesPerSecond = info.dwSampleRate;
	}

	/**
	 * The value passed as bitrate becomes nSamplesPerSecond, so AT_BITRATE_16000 means a 16000
	 * sample rate.
	 */
	public AudioFormat(int encodeType, int bitrate, int bit) {
		this.nEncodeType = encodeType;
		this.nSamplesPerSecond = bitrate;
		this.nBitsPerSample = bit;
	}

	/**
	 * Takes an AudioFormat rather than Object, so it overloads Object.equals instead of overriding
	 * it; it returns true only when all three fields match.
	 */
	public boolean equals(AudioFormat audioFormat) {
		if (audioFormat.nEncodeType == nEncodeType
				&& audioFormat.nSamplesPerSecond == nSamplesPerSecond
				&& audioFormat.nBitsPerSample == nBitsPerSample) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return String.format("type:%d, bitrate:%d, bit:%d", nEncodeType,
				nSamplesPerSecond, nBitsPerSample);
	}
}
