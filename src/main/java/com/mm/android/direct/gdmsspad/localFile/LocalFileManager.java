/*
 * Keeps one shared, in-memory catalogue of the app's local snapshots and recordings, and builds
 * the file names that new captures are saved under. A static module string picks either the
 * default /snapshot/ folders or the door folders for every scan, deletion and new path. The update
 * methods clear the lists and refill them through FileUtils.getFilePath. The getters hand out
 * those same live lists, and the selection and delete methods index into them, so a caller's
 * positions only match while no rescan has happened in between.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.mm.logic.utility.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;

public class LocalFileManager {

	public final static String SDCARD = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Each capture folder ends with "/", so callers append a bare file name, and each video folder
	 * sits under its photo folder.
	 */
	public final static String IMAGE_PATH = SDCARD + "/snapshot/";
	public final static String VIDEO_PATH = SDCARD + "/snapshot/video/";
	public final static String DOOR_IMAGE_PATH = SDCARD + "/snapshot/door/";
	public final static String DOOR_VIDEO_PATH = SDCARD + "/snapshot/door/video/";
	public final static String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
	public final static String MP4_PATH = DCIM + "/dahuatech/";
	/**
	 * These two suffixes tie a recording to its cover picture: swapping VIDEO_END for PHOTO_END in
	 * a video path gives the picture's path.
	 */
	public final static String PHOTO_END = ".jpg";
	public final static String VIDEO_END = ".dav";

	/**
	 * Replaced on every get call, so FileUtils scans and MediaStore lookups use whichever context
	 * was passed last.
	 */
	private static Context mContext;
	private static LocalFileManager instance;
	/**
	 * Static and shared by all callers: only the exact value "DOOR" selects the door folders, and
	 * any other value selects the default ones.
	 */
	public static String mModule = "";
	/**
	 * Photo paths grouped under the key that FileUtils.getPathName derives from a path. FileUtils
	 * fills it during photo scans, and deletePhotos removes entries.
	 */
	private HashMap<String, ArrayList<String>> mHashMap = new HashMap<String, ArrayList<String>>();
	/**
	 * The selection methods address mPhotoPaths and mPhotoThumbs with the same index, so the two
	 * lists are read as parallel, in the same order.
	 */
	private ArrayList<String> mPhotoPaths = new ArrayList<String>();
	private ArrayList<String> mPhotoThumbs = new ArrayList<String>();
	private ArrayList<String> mVideoPaths = new ArrayList<String>();
	private ArrayList<String> mVideoPicPaths = new ArrayList<String>();
	private ArrayList<String> mVideoPicThumbs = new ArrayList<String>();

	/**
	 * Lazily creates the single instance. It is synchronized so two threads cannot both create
	 * one, and every call also swaps in the given context.
	 */
	public static synchronized LocalFileManager get(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new LocalFileManager();
		}

		return instance;
	}

	public void setModule(String module) {
		mModule = module;
	}

	/**
	 * Rescans videos first, then photos; either half can also be called on its own.
	 */
	public void updateData() {
		updateVideoData();
		updatePhotoData();
	}

	/**
	 * Clears the three video lists before scanning so a rescan does not append duplicates, then
	 * FileUtils fills them from the module's video folder using .dav for recordings and .jpg for
	 * covers.
	 */
	public void updateVideoData() {
		mVideoPaths.clear();
		mVideoPicPaths.clear();
		mVideoPicThumbs.clear();
		if (mModule.equals("DOOR")) {
			FileUtils.getFilePath(mContext, DOOR_VIDEO_PATH, mVideoPaths, mVideoPicPaths, mVideoPicThumbs, VIDEO_END, PHOTO_END);
		} else {
			FileUtils.getFilePath(mContext, VIDEO_PATH, mVideoPaths, mVideoPicPaths, mVideoPicThumbs, VIDEO_END, PHOTO_END);
		}
	}

	/**
	 * Only the path and thumbnail lists are cleared here; the group map is passed to FileUtils as
	 * it is.
	 */
	public void updatePhotoData() {
		mPhotoPaths.clear();
		mPhotoThumbs.clear();

		if (mModule.equals("DOOR")) {
			FileUtils.getFilePath(mContext, DOOR_IMAGE_PATH, mPhotoPaths, mPhotoThumbs, mHashMap, PHOTO_END);
		} else {
			FileUtils.getFilePath(mContext, IMAGE_PATH, mPhotoPaths, mPhotoThumbs, mHashMap, PHOTO_END);
		}
	}

	public ArrayList<String> getVideoThumbPaths() {
		return mVideoPicThumbs;
	}


	public String getPhotoPath(int pos) {
		return mPhotoPaths.get(pos);
	}

	public ArrayList<String> getPhotoPaths() {
		return mPhotoPaths;
	}

	public ArrayList<String> getPhotoThumbsPath() {
		return mPhotoThumbs;
	}

	public ArrayList<String> getPhotoSelectPaths(String name) {
		return mHashMap.get(name);
	}

	public ArrayList<String> getVideoPaths() {
		return mVideoPaths;
	}

	public ArrayList<String> getVideoPicPaths() {
		return mVideoPicPaths;
	}

	/**
	 * BitSet.size() is the set's bit capacity (a multiple of 64), not its highest set bit, so a
	 * 64-bit set passes for any list of up to 64 paths. Indices are walked from last to first, so
	 * with bits 1 and 3 set over paths A, B, C, D the result is [D, B].
	 */
	public ArrayList<String> getSelectedPhotos(BitSet selectSet) {
		if (selectSet.size() < mPhotoPaths.size()) {
			throw new IllegalStateException("exception compare selected state size & path list size");
		}

		ArrayList<String> path = new ArrayList<String>();
		for (int i = mPhotoPaths.size() - 1; i >= 0; i--) {
			if (selectSet.get(i)) {
				path.add(mPhotoPaths.get(i));
			}
		}

		return path;
	}

	/**
	 * Uses the same walk as getSelectedPhotos, so for one selection set the two results pair up
	 * entry by entry.
	 */
	public ArrayList<String> getSelectedPhotoThumbs(BitSet selectSet) {
		if (selectSet.size() < mPhotoThumbs.size()) {
			throw new IllegalStateException("exception compare selected state size & path list size");
		}

		ArrayList<String> path = new ArrayList<String>();
		for (int i = mPhotoThumbs.size() - 1; i >= 0; i--) {
			if (selectSet.get(i)) {
				path.add(mPhotoThumbs.get(i));
			}
		}

		return path;
	}

	public ArrayList<String> getSelectedVideos(BitSet selectSet) {
		if (selectSet.size() < mVideoPaths.size()) {
			throw new IllegalStateException("exception compare selected state size & path list size");
		}

		ArrayList<String> path = new ArrayList<String>();
		for (int i = mVideoPaths.size() - 1; i >= 0; i--) {
			if (selectSet.get(i)) {
				path.add(mVideoPaths.get(i));
			}
		}

		return path;
	}

	/**
	 * Each recording's cover is removed too, for example a.dav maps to a.jpg, and the cover's
	 * thumbnail entry is looked up through MediaStore before removal. List entries are removed
	 * even when the files no longer exist.
	 */
	public void deleteVideos(ArrayList<String> urls) {
		for (String url : urls) {
			File file = new File(url);
			File thumb = new File(url.replace(VIDEO_END, PHOTO_END));
			mVideoPaths.remove(url);
			mVideoPicPaths.remove(url.replace(VIDEO_END, PHOTO_END));
			mVideoPicThumbs.remove(getThumbPath(mContext, url.replace(VIDEO_END, PHOTO_END)));
			if (file.exists()) {
				file.delete();
			}
			if (thumb.exists()) {
				thumb.delete();
			}
		}
	}

	/**
	 * Makes two MediaStore lookups: the image row whose DATA equals the path gives an _ID, then
	 * the thumbnail row with that IMAGE_ID gives the thumbnail's file path. If a lookup finds
	 * nothing, the input path is returned; when no image row matches, the second query still runs
	 * with id -1.
	 */
	private String getThumbPath(Context context, String path) {
		String thumb = path;
		int thumbNailsId = -1;
		String whereClauseId = MediaStore.Images.Media.DATA + " = ?";
		ContentResolver cr = context.getContentResolver();
		Cursor cursorId = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, whereClauseId, new String[] { path }, null);

		if (cursorId != null) {
			if (cursorId.moveToFirst()) {
				thumbNailsId = cursorId.getInt(cursorId.getColumnIndex(MediaStore.Images.Media._ID));
			}
			cursorId.close();

			String whereClauseThumb = MediaStore.Images.Thumbnails.IMAGE_ID + " = ?";
			Cursor cursorThumb = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Thumbnails.DATA }, whereClauseThumb, new String[] { String.valueOf(thumbNailsId) }, null);
			if (cursorThumb != null) {
				if (cursorThumb.moveToFirst()) {
					thumb = cursorThumb.getString(cursorThumb.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				}
				cursorThumb.close();
			}
		}

		return thumb;
	}

	public void exportVideos(BitSet selectSet) {
	}

	/**
	 * urls and thumbUrls are read pairwise by index, so thumbUrls needs at least as many entries.
	 * A path whose file no longer exists stays in every list.
	 */
	public void deletePhotos(ArrayList<String> urls, ArrayList<String> thumbUrls) {
		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			String thumbUrl = thumbUrls.get(i);
			File file = new File(url);

			if (file.exists()) {
				mPhotoPaths.remove(url);
				file.delete();
				// The group key is derived from the path itself, so the photo leaves the same
				// group that getPhotoSelectPaths returns.
				String name = FileUtils.getPathName(url);
				mHashMap.get(name).remove(url);
				mPhotoThumbs.remove(thumbUrl);
			}

		}

	}

	/**
	 * The name is the module's photo folder plus a timestamp with one-second resolution, in the
	 * form yyyyMMddHHmmss.jpg, so two snapshots taken within the same second get the same path.
	 */
	public static String createSnapPath() {
		return mModule.equals("DOOR") ? DOOR_IMAGE_PATH + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + PHOTO_END
				: IMAGE_PATH + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + PHOTO_END;
	}

	/**
	 * Index 0 is the recording and index 1 its cover. Both share one timestamp, so deleteVideos
	 * can find the cover by swapping the suffix.
	 */
	public static String[] createRecordPath() {
		String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String[] paths = new String[2];
		if (mModule.equals("DOOR")) {
			paths[0] = DOOR_VIDEO_PATH + date + VIDEO_END;
			paths[1] = DOOR_VIDEO_PATH + date + PHOTO_END;
		} else {
			paths[0] = VIDEO_PATH + date + VIDEO_END;
			paths[1] = VIDEO_PATH + date + PHOTO_END;
		}
		return paths;
	}

}
