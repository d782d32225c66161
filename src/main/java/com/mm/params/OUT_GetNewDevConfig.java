package com.mm.params;

/**
 * Output of a get of a named configuration: the structure to parse into, and the SDK error.
 */
public class OUT_GetNewDevConfig {
	public Object outData;
	public int nErrorCode;
}
