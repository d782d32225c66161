package com.mm.params;

/**
 * Input of an IO state query: the IO type and the structures to fill.
 */
public class IN_QueryIOControlState {
	public int nEmType;
	public Object[] objects;
}
