/*
 * Wraps a public boolean flag that setEvent raises and resetEvent clears, each under the object's
 * own lock.
 */
package com.mm.logic;

public class Event {

	public boolean bSet = false;

	public Event(boolean set) {
		synchronized (this) {
			bSet = set;
		}
	}

	public void setEvent() {
		synchronized (this) {
			bSet = true;
		}
	}

	public void resetEvent() {
		synchronized (this) {
			bSet = false;
		}
	}
}
