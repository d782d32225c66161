/*
 * Holds one rectangle together with a flag for whether it is chosen.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import android.graphics.RectF;

class Cell {
	public RectF rectF;
	public boolean choose = false;

	public Cell(RectF rectF, boolean choose) {
		this.rectF = rectF;
		this.choose = choose;
	}
}
