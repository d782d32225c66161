package com.mm.params;

/**
 * Input of a set of a named (JSON) configuration: the command name, the structure to send and the
 * channel.
 */
public class IN_SetNewDevConfig {
	public String nCommand;
	public Object nCommandObject;
	public int nChannelID;
}
