// Stand-in for the file converter's listener (com.mm.Component.ConvertListener): progress 0..100 of
// the file being converted, and errors (2 not a recording, 5 read failed, 6 write failed, 7 no space).
package com.mm.Component;

public abstract class ConvertListener {
	public abstract void notifyPosition(int process);

	public abstract void notifyError(int errorCode);
}
