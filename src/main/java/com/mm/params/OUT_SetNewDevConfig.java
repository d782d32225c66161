package com.mm.params;

/**
 * Output of a set of a named configuration: the SDK error.
 */
public class OUT_SetNewDevConfig {
	public int nErrorCode;
}
