package com.mm.params;

/**
 * Input of a get of a named (JSON) configuration: the command name and the channel.
 */
public class IN_GetNewDevConfig {
	public String nStrCommand;
	public int nChannelID;
}
