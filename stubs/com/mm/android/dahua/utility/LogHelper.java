// Stand-in for the maker's log helper (com.mm.android.dahua.utility.LogHelper): writes to
// android.util.Log and, when asked, appends the same lines to a file in the log save path.
// setLogMode(print, save, filter): print to android.util.Log, save to <path>/log.txt, leave out
// the tags of setFilterTagList.
package com.mm.android.dahua.utility;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogHelper {
	private static boolean sPrint = true;
	private static boolean sSave;
	private static boolean sFilter;
	private static String sSavePath;
	private static List<String> sFilterTags = new ArrayList<String>();

	public static synchronized void setLogSavePath(String path) {
		sSavePath = path;
	}

	public static synchronized void setFilterTagList(List<String> tags) {
		sFilterTags = new ArrayList<String>(tags);
	}

	public static synchronized void setLogMode(boolean print, boolean save, boolean filter) {
		sPrint = print;
		sSave = save;
		sFilter = filter;
	}

	public static void d(String tag, String msg, Object extra) {
		log(Log.DEBUG, tag, msg);
	}

	public static void d(String tag, String[] msgs, Object extra) {
		log(Log.DEBUG, tag, java.util.Arrays.toString(msgs));
	}

	public static void i(String tag, String msg, Object extra) {
		log(Log.INFO, tag, msg);
	}

	public static void e(String tag, String msg, Object extra) {
		log(Log.ERROR, tag, msg);
	}

	private static synchronized void log(int level, String tag, String msg) {
		if (sFilter && sFilterTags.contains(tag)) {
			return;
		}
		if (sPrint) {
			Log.println(level, tag, String.valueOf(msg));
		}
		if (sSave && sSavePath != null) {
			FileWriter writer = null;
			try {
				File dir = new File(sSavePath);
				dir.mkdirs();
				writer = new FileWriter(new File(dir, "log.txt"), true);
				writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " "
						+ "VDIWE".charAt(Math.max(0, level - Log.VERBOSE)) + "/" + tag + ": " + msg + "\n");
			} catch (IOException e) {
				// no storage: the line is only printed
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						// nothing left to do
					}
				}
			}
		}
	}
}
