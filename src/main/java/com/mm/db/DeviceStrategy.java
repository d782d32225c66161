/*
 * Holds one devicestrategy row, a serial string and an integer strategy, plus the column-name
 * constants the manager uses in its SQL and cursor reads.
 */
package com.mm.db;

public class DeviceStrategy {
	public final static String COL_SN = "sn";
	public final static String COL_STRATEGY = "strategy";

	private String sn;
	private int strategy;

	public DeviceStrategy() {

	}

	public DeviceStrategy(String sn, int strategy) {
		this.sn = sn;
		this.strategy = strategy;
	}

	/**
	 * @return the sn
	 */
	public String getSn() {
		return sn;
	}

	/**
	 * @param sn
	 *            the sn to set
	 */
	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getStrategy() {
		return strategy;
	}

	public void setStrategy(int strategy) {
		this.strategy = strategy;
	}

}
