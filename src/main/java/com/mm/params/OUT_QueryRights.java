package com.mm.params;

/**
 * Output of a user rights query.
 */
public class OUT_QueryRights {
	public boolean nHasRight;
	public int nErrorCode;
}
