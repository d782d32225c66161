/*
 * Value holder that describes an audio stream by its encoding code, sample rate and bits per
 * sample. It can be built empty, from an SDK talk-decode record, or from three ints. TalkServer
 * fills its list of locally supported formats with these objects, using the constants below for
 * the codes and rates.
 */
package com.mm.buss.talk;

import com.company.NetSDK.SDKDEV_TALKDECODE_INFO;

public class AudioFormat
{
    // Encoded type
    public final static int AT_ENCODE_FORMAT_PCM = 1;
    public final static int AT_ENCODE_FORMAT_G711A = 2;
    public final static int AT_ENCODE_FORMAT_G711U = 4;

    // Bit rate
    public final static int AT_BITRATE_8192 = 8192;
    public final static int AT_BITRATE_8000 = 8000;
    public final static int AT_BITRATE_16000 = 16000;
    public final static int AT_BITRATE_48000 = 48000;

    // Sound bit
    public final static int AT_DEPTH_16 = 16;
    public final static int AT_DEPTH_8 = 8;

    // Encode type
    public int nEncodeType;

    // Bit rate
    public int nSamplesPerSecond;

    // Sound bit
    public int nBitsPerSample;

    public AudioFormat()
    {
    }

    public AudioFormat(SDKDEV_TALKDECODE_INFO info)
    {
        // Copies the SDK record's encodeType, nAudioBit and dwSampleRate one to one, so info must
        // be non-null.
        this.nEncodeType = info.encodeType;
        this.nBitsPerSample = info.nAudioBit;
        this.nSamplesPerSecond = info.dwSampleRate;
    }

    public AudioFormat(int nEncodeType, int nSamplesPerSecond,
            int nBitsPerSample)
    {
        this.nEncodeType = nEncodeType;
        this.nSamplesPerSecond = nSamplesPerSecond;
        this.nBitsPerSample = nBitsPerSample;
    }

    public boolean equals(AudioFormat obj)
    {
        // Returns true only when the encoding, sample rate and bit depth all match, and a null obj
        // throws.
        return (obj.nEncodeType == this.nEncodeType)
                && (obj.nSamplesPerSecond == this.nSamplesPerSecond)
                && (obj.nBitsPerSample == this.nBitsPerSample);
    }
	
	@Override
	public String toString() {
		return String.format("type:%d, bitrate:%d, bit:%d", 
				nEncodeType, nSamplesPerSecond, nBitsPerSample);
	}
}
