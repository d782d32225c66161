/*
 * Formats a configured time section as a zero-padded "HH:MM:SS-HH:MM:SS" range string.
 */
package com.mm.android.direct.gdmsspad.utility;

import com.company.NetSDK.CFG_TIME_SECTION;

import java.util.Locale;

public class NetSDKUtils {
	/**
	 * Locale.US keeps the digits ASCII on any device locale; a section from 8:05:00 to 17:30:00
	 * gives "08:05:00-17:30:00".
	 */
	public static String sectionTime2Str(CFG_TIME_SECTION time){
		return String.format(Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d", 
				time.nBeginHour, time.nBeginMin, time.nBeginSec, time.nEndHour, time.nEndMin, time.nEndSec);
	}
}
