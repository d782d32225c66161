// Stand-in for the native components' logger (com.mm.Component.Log.Logger): level and log file of the
// device-side components. The stand-in components log through android.util.Log, so this only keeps
// the settings.
package com.mm.Component.Log;

public class Logger {
	private static int sLevel;
	private static String sFile;
	private static int sMaxSize;
	private static int sCount;

	public static synchronized void setLogLevel(int level, String tag) {
		sLevel = level;
	}

	public static synchronized void setLogFile(String path, int maxSize, int count) {
		sFile = path;
		sMaxSize = maxSize;
		sCount = count;
	}
}
