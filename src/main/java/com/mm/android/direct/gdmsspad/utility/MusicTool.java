package com.mm.android.direct.gdmsspad.utility;

import android.content.Context;

/**
 * The logic MusicTool under the app's utility package.
 */
public class MusicTool extends com.mm.logic.utility.MusicTool {

	public MusicTool(Context context) {
		super(context);
	}
}
