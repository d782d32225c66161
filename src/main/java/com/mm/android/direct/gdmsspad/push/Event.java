/*
 * Holds a boolean flag that is set and cleared under the object's own lock.
 */
package com.mm.android.direct.gdmsspad.push;

public class Event
{
	public boolean bSet = false;

	// 实现对Event对象的同步访问
	public Event(boolean bSet)
	{
		synchronized (this)
		{
			this.bSet = bSet;
		}
	}

	public void setEvent()
	{
		synchronized (this)
		{
			bSet = true;
		}
	}

	public void resetEvent()
	{
		synchronized (this)
		{
			bSet = false;
		}
	}
}
