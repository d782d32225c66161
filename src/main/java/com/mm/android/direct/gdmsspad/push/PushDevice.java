/*
 * Holds one device entry's id, name, prompt flag, prompt text and pushed flag, with plain getters
 * and setters and no other logic.
 */
package com.mm.android.direct.gdmsspad.push;

public class PushDevice
{
	private String name;
	private int deviceId;
	private boolean isShowPromt;
	private boolean isPushed;
	private String promt;

	public PushDevice()
	{
	}

	/**
	 * Leaves promt null and isPushed false. Only the four-argument constructor sets promt, and
	 * isPushed changes only through setPushed.
	 */
	public PushDevice(int deviceId, String name, boolean isShowPromt)
	{
		this.deviceId = deviceId;
		this.name = name;
		this.isShowPromt = isShowPromt;
	}

	public PushDevice(int deviceId, String name, boolean isShowPromt,
			String promt)
	{
		this.deviceId = deviceId;
		this.name = name;
		this.isShowPromt = isShowPromt;
		this.promt = promt;
	}

	public int getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(int deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isShowPromt()
	{
		return isShowPromt;
	}

	public void setShowPromt(boolean isShowPromt)
	{
		this.isShowPromt = isShowPromt;
	}

	public String getPromt()
	{
		return promt;
	}

	public void setPromt(String promt)
	{
		this.promt = promt;
	}

	public boolean isPushed()
	{
		return isPushed;
	}

	public void setPushed(boolean isPushed)
	{
		this.isPushed = isPushed;
	}
}
