/*
 * Converts each file in a list of recordings into a destination directory by passing it to
 * ConvertInterface.ConvertDavToMp4, then reports overall progress and a final result code to an
 * ExportListener. doInBackground first records every file's size in mFileSizeList and mTotalSize,
 * then converts the files one by one. As each file converts, the converter calls
 * MyConvertListener, which reads the running byte count and index shared with that loop to work
 * out a size-weighted percentage, and records errors in flags. onCancelled or onPostExecute turns
 * those flags into one of the RESULT constants.
 */
package com.mm.buss.dav2mp4;

import android.os.AsyncTask;

import com.mm.Component.ConvertInterface;
import com.mm.Component.ConvertListener;
import com.mm.android.dahua.utility.LogHelper;

import java.io.File;
import java.util.ArrayList;

public class ExportVideoTask extends AsyncTask<Integer, Integer, Integer> {
	public final static int RESULT_SUCCESS = 0;
	public final static int RESULT_SD_FULL = 1;
	public final static int RESULT_CANCEL = 2;
	public final static int RESULT_NOT_SUPPORT = 3;
	
	private ArrayList<Long> mFileSizeList = new ArrayList<Long>();
	private double mTotalSize;
	private double mConveredBytes;
	private int mCurIndex;
	
	private ArrayList<String> mPaths;
	private String mDstPath;
	private ConvertInterface mConvert;
	private ConvertListener mConvertListener;
	private ExportListener mListener;
	
	private int mTotalCount;
	private int mFailedCount;
	private boolean mHasNotSupFile = false;//是否包含不支持的录像文件
	/**
	 * Set from the converter callback and read in onCancelled to tell a full card apart from a
	 * user cancel.
	 */
	private volatile boolean mSdFull = false;
		
	public ExportVideoTask(ArrayList<String> paths, String dstPath, ExportListener listener) {
		mPaths = paths;
		mDstPath = dstPath;
		mConvert = new ConvertInterface();
		mConvertListener = new MyConvertListener();
		mListener = listener;
		
		mTotalCount = mPaths.size();
		mFailedCount = 0;
	}
	
	/**
	 * Cancelling makes the loop stop before the next file and sends the result to onCancelled.
	 * ConvertPause is also sent to the converter.
	 */
	public void cancelTask() {
		cancel(true);	
		mConvert.ConvertPause();
	}
	
	@Override
	protected Integer doInBackground(Integer... args) {
		
		mConveredBytes = 0;
		mCurIndex = 0;
				
		File dir = new File(mDstPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
					
		for (String path : mPaths) {
			File srcFile = new File(path);
			if (srcFile.exists()) {
				// Missing files add nothing to the total. Their 0 entry keeps the index aligned
				// for the byte counting below.
				mTotalSize += srcFile.length();
				mFileSizeList.add(srcFile.length());
			} else {
				// 保持与路径列表下标一一对应
				mFileSizeList.add(0L);
			}
		}
		
		String name;
		for (String path : mPaths) {
			if (isCancelled()) break;
			// The output name is the text between the last '/' and the last '.', so "/rec/ch1.dav"
			// gives "ch1".
			name = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
			mConvert.ConvertDavToMp4(mConvertListener, path, mDstPath, name);
			// Advancing the base bytes and the index only after the call returns keeps
			// notifyPosition weighting the file that is being converted.
			mConveredBytes += mFileSizeList.get(mCurIndex);
			mCurIndex++;
		}
		
		return null;
	}

	@Override
	protected void onCancelled(Integer result) {
		// notifyError sets mSdFull before it cancels, so a full card is reported as RESULT_SD_FULL
		// instead of RESULT_CANCEL.
		mListener.onExportResult(mSdFull ? RESULT_SD_FULL : RESULT_CANCEL, mTotalCount, mFailedCount);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (mHasNotSupFile) {
			mListener.onExportResult(RESULT_NOT_SUPPORT, mTotalCount, mFailedCount);
		} else {
			mListener.onExportResult(RESULT_SUCCESS, mTotalCount, mFailedCount);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (!isCancelled()) {
			mListener.onExportProgress(progress[0]);
		}
	}
	
	public interface ExportListener {
		public void onExportProgress(float progress);
		public void onExportResult(int result, int total, int fail);
	}
	
	private class MyConvertListener extends ConvertListener {
		@Override
		public void notifyPosition(int process) {
			LogHelper.d("feidan", "process= "+process, null);
			LogHelper.d("feidan", "curFileSize= "+mFileSizeList.get(mCurIndex), null);
			// Long times int is integer arithmetic. With sizes 100 and 300 (total 400), the second
			// file at 50 gives 100 + 300*50/100 = 250, and then (int)(250/400*100) = 62.
			double mCurrentBytes = mConveredBytes + mFileSizeList.get(mCurIndex) * process / 100;
			
			int curProgress = (int) (mCurrentBytes / mTotalSize * 100);
			LogHelper.d("feidan", "mCurrentBytes= "+mCurrentBytes+"   mTotalSize="+mTotalSize, null);
			LogHelper.d("feidan", "curProgress= "+curProgress, null);
			publishProgress(curProgress);
		}
		
		@Override
		public void notifyError(int errorCode) {
			// Code 7 also cancels the task, so no further files start. Code 2 only flags the run.
			// Codes 5 and 6 count a failure and conversion continues. Any other code is ignored.
			switch(errorCode) {
			case 7:
				mSdFull = true;
				cancel(true);
				break;
			case 2:
				mHasNotSupFile = true;
				break;
			case 5:
			case 6:
				mFailedCount++;
				break;
			default:
				break;
			}
		}

	}
}
