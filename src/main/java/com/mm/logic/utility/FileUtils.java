package com.mm.logic.utility;

import android.content.Context;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Local file helpers: folders, copies and the lists of snapshots and recordings. File names start
 * with the time they were taken ("yyyyMMddHHmmss"), so name order is time order.
 */
public class FileUtils {

	/**
	 * Makes the folder path (inside file when given) with its parents. True if it exists after.
	 */
	public static boolean createFilePath(File file, String path) {
		File dir = file == null ? new File(path) : new File(file, path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Deletes the files directly inside the folder; the folder stays.
	 */
	public static void deleteFilesOfDirectory(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/**
	 * Copies src to dst; returns the number of bytes copied.
	 */
	public static long forTransfer(File src, File dst) throws Exception {
		FileInputStream in = new FileInputStream(src);
		try {
			FileOutputStream out = new FileOutputStream(dst);
			try {
				FileChannel inChannel = in.getChannel();
				return inChannel.transferTo(0, inChannel.size(), out.getChannel());
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Local name of a device picture: channel, start time and picture index, e.g.
	 * "01_20240105083000_0.jpg".
	 */
	public static String getFileName(NET_RECORDFILE_INFO info) {
		NET_TIME t = info.starttime;
		return String.format(Locale.US, "%02d_%04d%02d%02d%02d%02d%02d_%d.jpg", info.ch + 1, t.dwYear, t.dwMonth,
				t.dwDay, t.dwHour, t.dwMinute, t.dwSecond, info.bImportantRecID & 0xff);
	}

	/**
	 * Recordings of the folder, newest first, with their cover pictures (same name, picEnd) and
	 * the pictures shown for them in the list, paired by position.
	 */
	public static void getFilePath(Context context, String dir, List<String> videos, List<String> covers,
			List<String> thumbs, String videoEnd, String picEnd) {
		for (String path : listFiles(dir, videoEnd)) {
			String cover = path.substring(0, path.length() - videoEnd.length()) + picEnd;
			videos.add(path);
			covers.add(cover);
			thumbs.add(cover);
		}
	}

	/**
	 * Pictures of the folder, newest first, the pictures shown for them, and the pictures grouped
	 * by getPathName.
	 */
	public static void getFilePath(Context context, String dir, List<String> photos, List<String> thumbs,
			HashMap<String, ArrayList<String>> groups, String picEnd) {
		groups.clear();
		for (String path : listFiles(dir, picEnd)) {
			photos.add(path);
			thumbs.add(path);
			String name = getPathName(path);
			ArrayList<String> group = groups.get(name);
			if (group == null) {
				group = new ArrayList<String>();
				groups.put(name, group);
			}
			group.add(path);
		}
	}

	/**
	 * Group key of a picture: the day it was taken, the first 8 characters of its name
	 * ("yyyyMMdd"), or the whole name when shorter.
	 */
	public static String getPathName(String path) {
		String name = new File(path).getName();
		return name.length() > 8 ? name.substring(0, 8) : name;
	}

	private static List<String> listFiles(String dir, String end) {
		List<String> paths = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(end)) {
					paths.add(f.getPath());
				}
			}
		}
		Collections.sort(paths, Collections.reverseOrder());
		return paths;
	}
}
