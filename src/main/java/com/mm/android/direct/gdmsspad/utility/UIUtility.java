/*
 * Holds static helpers shared across screens: unit conversion, app start-up setup, toasts and a
 * progress dialog, file and folder creation or deletion, date and string formatting, and a device
 * check. Several helpers keep one static instance or one cached value for the whole process, so
 * calls from any screen share it: the toast, the progress dialog, the version string, the function
 * list and the last click time. createFilePath builds the snapshot folders at start-up and the
 * parent folders of saved pictures, and byteArray2String turns fixed-size byte buffers into
 * strings.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.config.ConfigManager;
import com.mm.android.direct.gdmsspad.config.OEMConfig;
import com.mm.android.direct.gdmsspad.param.IN_GetDevConfig;
import com.mm.android.direct.gdmsspad.param.OUT_GetDevConfig;
import com.mm.buss.oem.OEMMoudle;
import com.mm.logic.Logic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIUtility {
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: at density 1.5,
		// 11 dp gives 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way: at density 1.5, 25 px gives 16.67 + 0.5, truncated to 17.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Shared editing state for the whole process; initData puts every one of these fields back to
	 * its empty value.
	 */
	public static String mDesc = null;
	public static int mId = -1;

	public static int mCurrentId = -1;
	public static String mName = null;
	public static String mPathName = null;
	public static boolean mIsChangeBg = false;
	public static boolean mBEdit = false;

	public static void initData() {
		mDesc = null;
		mId = -1;
		mCurrentId = -1;
		mName = null;
		mPathName = null;
		mIsChangeBg = false;
		mBEdit = false;
	}

	/**
	 * Creates the two snapshot folders under external storage, runs the config XML parse, and then
	 * copies the OEMConfig values and two localized default names into the OEMMoudle singleton.
	 */
	public static void checkInit(Context context) {
		String strSdCardList = Environment.getExternalStorageDirectory().getPath() + "/snapshot/video/";
		// The trailing slash matters because createFilePath only creates segments that are
		// followed by "/".
		createFilePath(null, strSdCardList);

		String strChannelList = Environment.getExternalStorageDirectory().getPath() + "/snapshot/.chnthumb/";
		createFilePath(null, strChannelList);

		ParseXmlUtils.parseConfigXml(context);

		OEMMoudle.instance().setDemoDevices(OEMConfig.instance().getDemoDevices());
		OEMMoudle.instance().setIdentifier(OEMConfig.instance().getIdentifier());
		OEMMoudle.instance().setIsIdentifier(OEMConfig.instance().getIsIdentifier());
		OEMMoudle.instance().setIsSkipCheckPirate(OEMConfig.instance().getIsSkipCheckPirate());
		OEMMoudle.instance().setOemString(OEMConfig.instance().getOemString());
		OEMMoudle.instance().setDefaultChnName(context.getString(R.string.remote_chn_num));
		OEMMoudle.instance().setDefaultGroupName(context.getString(R.string.default_favorite));
		OEMMoudle.instance().setApiKey(OEMConfig.instance().getApiKey());
		OEMMoudle.instance().setSenderID(OEMConfig.instance().getSender_ID());
		Logic.setClientType(1);
	}

	/**
	 * A single toast is reused, so a new message replaces the text on screen instead of queuing
	 * another toast.
	 */
	private static Toast mToast = null;

	public static void showToast(final Activity activity, final int resId) {

		// The toast is touched only on the UI thread, so both overloads may be called from any
		// thread that holds the activity.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (null == mToast) {
					// The toast is built with the application context so that it can outlive the
					// activity that first showed it.
					mToast = Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_SHORT);
				}
				mToast.setText(resId);
				mToast.show();
			}
		});

	}

	public static void showToast(final Activity activity, final String msg) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (null == mToast) {
					mToast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
				}
				mToast.setText(msg);
				mToast.show();
			}
		});

	}

	private static String mVersion = null;

	/**
	 * The first literal comparison always holds, so the cached result is "plus" on every call
	 * after the first.
	 */
	public static String getVersion(Context context) {
		if (null != mVersion) {
			return mVersion;
		}
		if ("Plus".equals("Plus")) {
			mVersion = "plus";
		} else if ("Lite".equals("Plus")) {
			mVersion = "lite";
		}

		return mVersion;
	}

	public static int getAppNameId(Context context) {
		int nameId = 0;
		// The first condition is false and the second is true, so this returns the gDMSSPlus
		// string id.
		if ("Lite".equals("Plus")) {
			nameId = R.string.gDMSSLite;
		} else if ("Plus".equals("Plus")) {
			nameId = R.string.gDMSSPlus;
		}
		return nameId;

	}

	/**
	 * Creates one path segment per call and recurses on the rest. "a/b/" first creates "a" and
	 * then "a/b". A final segment with no trailing "/" is not created, because its recursive call
	 * finds no "/" and returns false. A single leading "/" is removed first. The return value only
	 * reflects the first segment, since the result of the recursive call is ignored.
	 */
	public static boolean createFilePath(File file, String path) {
		boolean bRet = false;
		int nIndex = path.indexOf("/");
		if (nIndex == -1) {
			return bRet;
		}
		if (nIndex == 0) {
			path = path.substring(nIndex + 1, path.length());
			nIndex = path.indexOf("/");
		}
		String sPath = path.substring(0, nIndex);
		File f = null;

		if (null == file) {
			f = new File(sPath);
		} else {
			f = new File(file.getPath() + "/" + sPath);
		}

		// An existing folder counts as success, so repeated calls do not fail.
		if (f.exists() || f.mkdir()) {

			if (nIndex < path.length() - 1) {
				String tempPath = path.substring(nIndex + 1, path.length());
				createFilePath(f, tempPath);
			}
			bRet = true;
		}
		return bRet;
	}

	public static boolean checkSDCard() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize(); // 获取单个数据块的大小(带宽)
		long blockCount = sf.getAvailableBlocks();// 空闲的数据块的数量
		// Free bytes are the block size times the count of blocks available to the app.
		long availCount = blockSize * blockCount;

		// 此处设置sdcard判断阈值，当前30M
		long nSdcardLimit = 30 * 1024 * 1024L;
		// Needs strictly more than 30 MiB (31457280 bytes) free.
		if (availCount > nSdcardLimit) {
			return true;
		}
		return false;
	}

	// 过滤设备
	public static boolean filtrateDevice(long handle) {
		boolean flag = false;
		IN_GetDevConfig inGetDevConfig = new IN_GetDevConfig();
		inGetDevConfig.nCommand = 1;
		inGetDevConfig.nChannelID = 0;
		OUT_GetDevConfig outGetDevConfig = new OUT_GetDevConfig();
		outGetDevConfig.outData = new Object[1];
		outGetDevConfig.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();

		ConfigManager.instance().getDevConfig(handle, inGetDevConfig, outGetDevConfig);
		int devType = ((SDKDEV_SYSTEM_ATTR_CFG) outGetDevConfig.outData[0]).byDevType;
		switch (devType) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 25:
		case 27:
		case 28:
		case 31:
		case 32:
		case 42:
		case 43:
		case 46:
			String oemStringTmp = OEMConfig.instance().getIdentifier();
			if ("KL".equals(oemStringTmp)) {
				break;
			}
			SDKDEV_VERSION_INFO softwareVersion = new SDKDEV_VERSION_INFO();
			// Blocks for up to 10000 ms while the device answers.
			boolean queryState = INetSDK.QueryDevState(handle, 15, softwareVersion, 10000);
			if (queryState) {
				String versionName = byteArray2String(softwareVersion.szSoftWareVersion);
				if (versionName.contains("KL")) {
					flag = true;
					break;
				} else if (!"DH".equals(oemStringTmp)) {
					boolean isIdentifier = Boolean.parseBoolean(OEMConfig.instance().getIsIdentifier());
					if (isIdentifier) {
						boolean indexOf = versionName.contains(oemStringTmp);
						flag = !indexOf;
					}
				}
			}

			break;
		case 26:
			flag = true;
			break;
		default:
			break;
		}

		return flag;
	}

	private static String[] mFunctionItems = null;

	@SuppressLint("NewApi")
	public static String[] getFunctionItems(Context context) {
		// The cached array is returned on later calls, so callers must not change its contents.
		if (null != mFunctionItems) {
			return mFunctionItems;
		}

		if ("Plus".equals("Plus")) {
			mFunctionItems = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		} else if ("Lite".equals("Plus")) {
			mFunctionItems = new String[] { "1", "2", "3", "4", "6", "8", "9" };

		}
		return mFunctionItems;
	}

	/**
	 * 字符串过滤法
	 */
	public static boolean stringFilter(String str) {
		// Returns true only when the string contains none of these ASCII or full-width punctuation
		// characters.
		String regEx = "[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return !m.find();
	}

	@SuppressLint("NewApi")
	public static void setEnabled(View view, boolean enable) {
		if (enable) {
			view.setEnabled(enable);
			view.clearAnimation();
		} else {
			// The zero duration with fill-after makes the view show at half opacity at once and
			// stay that way until clearAnimation runs in the enable branch.
			Animation aniAlp = new AlphaAnimation(1, 0.5f);
			aniAlp.setDuration(0);
			aniAlp.setInterpolator(new AccelerateDecelerateInterpolator());
			aniAlp.setFillEnabled(true);
			aniAlp.setFillAfter(true);
			view.startAnimation(aniAlp);
			view.setEnabled(enable);
		}

	}

	public static String getSDCardPath() {
		String path = Environment.getExternalStorageDirectory().getPath();
		return path;

	}

	public static String[] createRecordPath(String strPath) {

		// Both names share one timestamp in yyyyMMddHHmmss form, so the video file and its picture
		// pair up. strPath must already end with a separator.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String dateTime = sdf.format(date);

		String[] strFileNames = { strPath + dateTime + ".dav", strPath + dateTime + ".jpg", };

		return strFileNames;
	}

	public static String byteArray2String(byte[] bytes) {
		String retString = "";

		try {
			retString = new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// cut at char 0.
		int nPos = retString.indexOf(0);
		if (nPos != -1) {
			retString = retString.substring(0, nPos);
		}

		return retString;
	}

	private static ProgressDialog mProgressDialog = null;

	/**
	 * An empty msg falls back to the default text, and a null msg throws. The dialog is reused
	 * until it is hidden, keeping the context it was built with.
	 */
	public static void showProgressDialog(Context context, String msg, boolean canBack) {
		String strMsg = context.getString(R.string.common_msg_connecting);
		if (!msg.isEmpty()) {
			strMsg = msg;
		}
		if (null == mProgressDialog) {
			mProgressDialog = ProgressDialog.show(context, context.getString(R.string.common_msg_wait), strMsg);
		} else {
			mProgressDialog.setMessage(strMsg);
		}

		// Cancelability is set on every call, so a reused dialog takes the value of the latest
		// call.
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.show();
	}

	public static void hideProgressDialog() {
		if (null != mProgressDialog) {
			// Dismisses and drops the instance, so the next call builds one with its own context.
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Returns false when the path does not exist.
	 */
	public static boolean DeleteFolder(String sPath) {
		boolean flag = false;
		File file = new File(sPath);

		if (file.exists()) {
			if (file.isFile()) {
				flag = deleteFile(sPath);
			} else {
				flag = deleteDirectory(sPath);
			}
		}
		return flag;
	}

	private static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);

		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	private static boolean deleteDirectory(String sPath) {
		// The separator is added so that the folder path and its child paths are built the same
		// way.
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();

		// Deletes depth-first and stops at the first failure. Files that were already deleted stay
		// deleted, and the rest remain.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}

		if (!flag) {
			return false;
		}
		// The folder itself is deleted only after every child is gone, because a folder that is
		// not empty cannot be deleted.
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses the input with the given pattern in the US locale and prints it again as
	 * yyyyMMddHHmmss with zero padding.
	 */
	public static String getTimeByString(String dateTime, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		Date date = null;

		try {
			date = dateFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		// Calendar months count from 0, so January must be printed as 01.
		month += 1;

		int dateMonth = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		String retDateTime = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", year, month, dateMonth, hour, minute,
				second);
		return retDateTime;
	}

	/**
	 * 获取系统状态栏高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// Reads the status bar dimension id by reflection from the platform's internal
			// resource class, then turns it into pixels through the app resources. Any failure
			// returns 0.
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object obj = dimenClass.newInstance();
			Field statusBar = dimenClass.getField("status_bar_height");
			int sbar = Integer.parseInt(statusBar.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(sbar);
			return statusBarHeight;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public static boolean saveBitmapToSDCard(Bitmap bitmap, String sFileName) {
		// 视频抓图保存
		boolean bRet = false;
		String strState = Environment.getExternalStorageState(); // 判断sd卡是否存在
		// Nothing is written unless external storage is mounted, and in that case the method
		// returns false.
		if (strState.equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fOut = null;
			File file = null;
			try {
				// Keeps everything up to and including the last '/', which is the trailing-slash
				// form that createFilePath needs.
				String strDir = sFileName.substring(0, sFileName.lastIndexOf('/') + 1);
				// The result does not stop the write. A folder that could not be made shows up as
				// FileNotFoundException below.
				if (!createFilePath(null, strDir)) {
				}

				file = new File(sFileName);
				fOut = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting. A null bitmap or a failed compress
				// deletes the file, so no empty picture is left behind.
				if (null != bitmap && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
					bRet = true;
				} else {
					bRet = false;
					if (null != file) {
						file.delete();
					}
				}

			} catch (FileNotFoundException e) {
				if (null != file) {
					file.delete();
				}
				bRet = false;
				e.printStackTrace();
			} catch (Exception e) {
				if (null != file) {
					file.delete();
				}
				bRet = false;
				e.printStackTrace();
			} finally {
				// The stream is closed in every case, including after the file has been deleted.
				try {
					if (null != fOut) {
						fOut.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bRet;
	}

	/**
	 * Removes only a trailing colon: "abc:" becomes "abc", and "a:b" is left unchanged.
	 */
	public static String removeColon(String origin) {
		int colonIndex = origin.lastIndexOf(":");
		if (colonIndex == origin.length() - 1) {
			origin = origin.substring(0, origin.length() - 1);
		}
		return origin;

	}

	/**
	 * Adds a colon unless the last character already is one: "a:b" becomes "a:b:".
	 */
	public static String addColon(String origin) {
		int colonIndex = origin.lastIndexOf(":");
		if (colonIndex != origin.length() - 1) {
			origin += ":";
		}
		return origin;

	}

	/**
	 * One timestamp is shared by every caller and every id.
	 */
	private static long mLastClickTime = 0;

	public static boolean isFastDoubleClick(int id) {
		long time = System.currentTimeMillis();
		// Every call stores its own time, even a fast one, so clicks 400 ms apart keep reporting
		// true no matter how long the series lasts.
		if (time - mLastClickTime < 500) {
			mLastClickTime = time;
			LogHelper.d("fast", "快速点击", null);
			return true;
		}

		LogHelper.d("fast", "正常点击", null);
		mLastClickTime = time;
		return false;
	}

	/**
	 * Reads "app_name" from the application meta-data and returns "" if the package is not found.
	 */
	public static String getAppName(Context act) {
		String appName = "";
		try {
			ApplicationInfo actinfo = act.getPackageManager().getApplicationInfo(act.getPackageName(),
					PackageManager.GET_META_DATA);
			appName = actinfo.metaData.getString("app_name");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

}
