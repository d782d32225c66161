package com.mm.params;

/**
 * Input of a user rights query: the right asked for and the user.
 */
public class IN_QueryRights {
	public String right;
	public String nUserName;
}
