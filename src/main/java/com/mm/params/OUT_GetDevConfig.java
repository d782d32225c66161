package com.mm.params;

/**
 * Output of a get of a numbered configuration: the structures to fill, and the SDK error.
 */
public class OUT_GetDevConfig {
	public Object[] outData;
	public int nErrorCode;
}
