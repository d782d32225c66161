package com.mm.params;

/**
 * Input of a get of a numbered configuration: the command and the channel.
 */
public class IN_GetDevConfig {
	public int nCommand;
	public int nChannelID;
}
