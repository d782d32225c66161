/*
 * Fetches an update descriptor XML in the background and parses it with VersionHandler into a list
 * of AppInfo entries. A copy at snapshot/gDMSSPackage.xml on mounted external storage is used if
 * present; otherwise the file is downloaded by GET from the fixed URL. doInBackground stores the
 * list in a field and returns 1 or 0. onPostExecute then runs on the UI thread and picks the first
 * entry whose system is "Android" and whose hardware equals the constructor's, then the first of
 * its packages whose type equals the constructor's type. The listener gets 1 with that package and
 * the entry's internal version, or 0 with null and 0.
 */
package com.mm.buss.versioncontrol;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class GetVersionInfoTask extends AsyncTask<String, Integer, Integer> {
	
	private static final String URL = "https://updates.example/gDMSSPackage.xml";
	
	private OnGetVersionInfoResultListener mListener;
	private String mType;
	private String mHardWare;
	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask runs these one after the
	 * other, so the field needs no locking.
	 */
	private List<AppInfo> mAppInfos;
	
	public GetVersionInfoTask(OnGetVersionInfoResultListener listener, String type, String hardware) {
		mListener = listener;
		mType = type;
		mHardWare = hardware;
	}
	
	/**
	 * Returns a path only when external storage is mounted and the file exists; otherwise it
	 * returns null, and doInBackground downloads the file instead.
	 */
	private String getLocalXML() {
        String localXmlPath = null;
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            String xmlPath = Environment.getExternalStorageDirectory().getPath() + "/snapshot/gDMSSPackage.xml";
            File xmlFile = new File(xmlPath);
            if (xmlFile.exists()) {
                localXmlPath = xmlPath;
            } 
        }

        return localXmlPath;
    }
	
	@Override
	protected Integer doInBackground(String... params) {
		// Stays 1 on a clean parse; each caught exception sets it to 0, and so does a null list
		// from the handler.
		int result = 1;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			VersionHandler handler = new VersionHandler();
			
			String filePath = getLocalXML();
			if (filePath == null) {
			    /** 创建一个URL对象 */
		        URL url = new URL(URL);
		        /** 创建一个HTTP链接 */
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        // inputStream starts as null so the finally block closes it only if getInputStream
		        // succeeded; disconnect runs in every case.
		        InputStream inputStream = null;
		        try {
		        /** 设置连接超时 */
		        conn.setConnectTimeout(5000);
		        conn.setRequestMethod("GET");
		        conn.connect();
		        inputStream = conn.getInputStream();
		        /** 使用SAX */
				saxParser.parse(inputStream, handler);
		        } finally {
				/** 关闭输入流 */
				if (inputStream != null) {
					inputStream.close();
				}
				conn.disconnect();
		        }
			} else {
			    FileInputStream fi = new FileInputStream(filePath);
			    try {
			        saxParser.parse(fi, handler);
			    } finally {
			        fi.close();
			    }
			}
			mAppInfos = handler.getList();
			result = mAppInfos == null ? 0 : 1;
		} catch (MalformedURLException e) {
			result = 0;
			e.printStackTrace();
		} catch (IOException e) {
			result = 0;
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			result = 0;
			e.printStackTrace();
		} catch (SAXException e) {
			result = 0;
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		int curVer = 0;
		// A failed fetch or parse is reported at once, with no package and version 0.
		if (result == 0 && mListener != null) {
			mListener.OnGetEncodeInfoResult(result, null, 0);
			return;
		}
		
		// The first matching entry wins; later entries for the same system and hardware are
		// ignored.
		List<Package> packages = null;
		for (AppInfo app : mAppInfos) {
			String sys = app.getSystem();
			String hardware = app.getHardWare();
			if ("Android".equals(sys) && mHardWare.equals(hardware)) {
				curVer = app.getInteralVer();
				packages = app.getPackages();
				break;
			}
		}
		
		// No matching entry, or a matching entry with no packages, is reported as result 0.
		if (packages == null || packages.size() == 0) {
			if (mListener != null) {
				mListener.OnGetEncodeInfoResult(0, null, 0);
			}
			return;
		}
		
		// Example: with hardware "Phone" and type "VerLite", an Android/Phone entry listing
		// VerPlus and VerLite packages sends result 1, the VerLite package and that entry's
		// interal_ver.
		for (Package tmp : packages) {
			if (mType.equals(tmp.getmType()) && mListener != null) {
				mListener.OnGetEncodeInfoResult(1, tmp, curVer);
				return;
			}
		}
		
		if (mListener != null) {
			mListener.OnGetEncodeInfoResult(0, null, 0);
		}
	}
	
	/**
	 * result is 1 only when pkg is non-null; curVer is the interal_ver of the matched entry and is
	 * 0 on failure.
	 */
	public interface OnGetVersionInfoResultListener {
		void OnGetEncodeInfoResult(int result, Package pkg, int curVer);
	}

}
