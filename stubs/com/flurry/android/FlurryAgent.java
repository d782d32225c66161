// Stand-in for the analytics library (com.flurry.android.FlurryAgent). Analytics send data to an
// outside service, which is never reached here: every call does nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static void setLogEvents(boolean logEvents) {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void onStartSession(Context context) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}

	public static void onEvent(String eventId) {
	}
}
