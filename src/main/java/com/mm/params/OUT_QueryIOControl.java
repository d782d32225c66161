package com.mm.params;

/**
 * Output of an IO state query: the SDK error, the IO type and the number of IOs returned.
 */
public class OUT_QueryIOControl {
	public int nErrorCode;
	public int nEmType;
	public int nIOCount;
}
