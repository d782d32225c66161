/*
 * Fetches one face-detection picture from a device and stores a 64x64 thumbnail of it. doTask
 * returns early if the thumbnail file already exists. Otherwise it searches a three-second window
 * from mStartTime, downloads the last match to mFacePicPath, and blocks on mEvent until invoke
 * reports completion or ten seconds pass. It then decodes and scales the picture into mBitmap and
 * saves it as the thumbnail. onPostExecute passes the result code and both paths to the listener,
 * and it shows mBitmap only if the ImageView still carries mTag.
 */
package com.mm.buss.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_INFO;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_PARAM;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.Event;
import com.mm.logic.R;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.SDCardUtil;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DownFacePictureTask extends BaseTask implements
		CB_fDownLoadPosCallBack{

	private static final String TAG = "DownFacePictureTask";
	/**
	 * The completion flag shared by the download callback and the wait in doTask; it starts unset.
	 */
	private Event					mEvent				= new Event(false);
	/**
	 * Returned by DownloadByRecordFile; zero means the download did not start. It is passed to
	 * StopDownload once the wait ends.
	 */
	private long					mPlayHandle;
    // 下载成功
    public static final int DOWNLOAD_SUCCESS = 0;
    // 下载失败
    public static final int DOWNLOAD_FAILED = -2;
    // 下载文件不存在
    public static final int DOWNLOAD_NORECORD = -3;
    // 文件已存在
    public static final int DOWNLOAD_EXSITS = -1;
    /**
     * One options object serves both the bounds-only decode and the real decode, so the
     * inSampleSize set in between carries over.
     */
    private BitmapFactory.Options mOptions;
    private Bitmap mBitmap;
    /**
     * Compared with the ImageView tag, so that a view rebound to another item in the meantime is
     * not overwritten.
     */
    private String mTag;
    private int mChannelNum;
    private String mBasePath;
    private String mFacePicPath;
    private String mFacePicThumbPath;
    private String mStartTime;
    private ImageView mImageView;
    
	/**
	 * Receives one of the DOWNLOAD_* codes together with the full picture path and the thumbnail
	 * path.
	 */
	public interface OnDownLoadFacePicListener {
		void OnDownLoadFacePic(int resultCode, String bigSnapPicPath,
				String thumbPicPath);
	}

	private OnDownLoadFacePicListener	mListener;

	public DownFacePictureTask(ImageView iv,Device device, int channelNum,String tag,String basePath,String facePicPath,
			String facePicThumbPath,String startTime, OnDownLoadFacePicListener listener) {
		this.mImageView = iv;
		mLoginDevice = device;
		this.mChannelNum = channelNum;
		this.mTag = tag;
		this.mBasePath = basePath;
		this.mFacePicThumbPath = facePicThumbPath;
		this.mFacePicPath = facePicPath;
		this.mStartTime = startTime;
		mListener = listener;
        this.mOptions = new BitmapFactory.Options();
        this.mOptions.inSampleSize = 1;
		// The base directory is created up front so that the download and the thumbnail save have
		// somewhere to write; failure is only logged and construction goes on.
		if (FileUtils.createFilePath(null, this.mBasePath)) {
			LogHelper.d(TAG, "创建路径成功：" + this.mBasePath, null);
		} else {
			LogHelper.d(TAG, "创建路径失败", null);
		}
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		if(mListener!=null){
			mListener.OnDownLoadFacePic(resultCode, mFacePicPath, mFacePicThumbPath);
		}	
		// On DOWNLOAD_EXSITS the view is left as it is. On any other failure it gets the
		// placeholder face drawable.
		if(mImageView.getTag().equals(mTag)){
			if (resultCode == DOWNLOAD_SUCCESS) {
				mImageView.setImageBitmap(mBitmap);
			} else if (resultCode != DOWNLOAD_EXSITS) {
			    mImageView.setImageResource(R.drawable.eventlist_face);
			}
		}	
	}

	@Override
	public void invoke(long lPlayHandle,int dwTotalSize,int dwDownLoadSize)
	{
		// A size of -1 marks the end of the download; every other call is progress and is ignored.
		if (dwDownLoadSize == -1)
		{
			LogHelper.d(TAG, "下载图片完成，通知下载完成", null);
			// The flag is set under the lock doTask waits on. If this runs before the wait starts,
			// doTask sees bSet and does not wait.
			synchronized (this.mEvent)
			{
				this.mEvent.setEvent();
				this.mEvent.notify();
			}
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandler, String... params) {
        // The class-wide lock lets only one instance search and download at a time, so no other
        // task can race the existence check below.
        synchronized (DownFacePictureTask.class) {
            // 判断是否存在文件
            // 已经存在缩略图，退出下载，不重复下载缩略图，直接使用
            File fileExsits = new File(mFacePicThumbPath);
            if (fileExsits.exists()) {
            	LogHelper.d(TAG, "已有缩略图，不重复下载，任务结束", null);
                return DOWNLOAD_EXSITS;
            }
            // 查询 
            MEDIAFILE_FACE_DETECTION_PARAM  inParam=new MEDIAFILE_FACE_DETECTION_PARAM();      
            //开始时间
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);  
    		Date   d = null;  
        	try {
    			d = f.parse(mStartTime);
    		} catch (ParseException e1) {
    			e1.printStackTrace();
    		}
        	Calendar cal = Calendar.getInstance();  
        	cal.setTime(d);  
            // The end of the search window is three seconds after the start, e.g. a start of
            // 12:00:00 searches 12:00:00 to 12:00:03.
            cal.add(Calendar.SECOND , 3); 
            
            NET_TIME startTime = TimeUtils.String2NetTime(mStartTime,"yyyy-MM-dd HH:mm:ss");
            NET_TIME endTime = TimeUtils.Calendar2NetTime(cal);
            inParam.stuStartTime=startTime;
            inParam.stuEndTime=endTime;
            inParam.nChannelID=this.mChannelNum;
            inParam.emPicType=2;
            inParam.bDetailEnable=false;
            // 文件类型 6：人脸检测图片
            long nHandle=INetSDK.FindFileEx(loginHandler.handle,6,inParam,5*1000);
            // A zero handle means the search itself failed, and the task returns DOWNLOAD_FAILED.
            if(nHandle!=0){
                // At most five results are fetched. Each slot is constructed first, so no element
                // is null when the SDK call receives the array.
                MEDIAFILE_FACE_DETECTION_INFO[] outParam = new MEDIAFILE_FACE_DETECTION_INFO[5];
                for (int i = 0; i < outParam.length; i++) {
                	outParam[i] = new MEDIAFILE_FACE_DETECTION_INFO();
                }
                int iFileCount=INetSDK.FindNextFileEx(nHandle,6,outParam,5*1000);
                LogHelper.d(TAG, "查询成功，查询到图片数量为"+iFileCount, null);
               //动态调用关闭查询句柄		                
                LogHelper.d(TAG, "关闭查询句柄", null);
                // The search handle is closed right after the single fetch because the results are
                // already held in outParam.
                INetSDK.FindCloseEx(nHandle);
	            if(iFileCount>0){
	                // The last returned record is used, e.g. iFileCount 3 picks outParam[2].
	                MEDIAFILE_FACE_DETECTION_INFO outTempParam = outParam[iFileCount - 1];
	                NET_RECORDFILE_INFO inParam2=new NET_RECORDFILE_INFO();
	                inParam2.ch=outTempParam.ch;
	                inParam2.nRecordFileType=4;
	                inParam2.starttime = outTempParam.starttime;
	                inParam2.endtime = outTempParam.endtime;
	                inParam2.size = outTempParam.size;
	                // nPicIndex is split over two byte fields: bits 8 to 15 and the low byte, e.g.
	                // 0x0102 gives 0x01 and 0x02.
	                inParam2.bImportantRecID=(byte) (outTempParam.nPicIndex >> 8); //按位取最高位
	                inParam2.bHint =(byte) (outTempParam.nPicIndex);      
	                // Copies the path byte by byte into chars; filename must be at least as long
	                // as szFilePath, or this throws.
	                for(int i=0;i<outTempParam.szFilePath.length;i++)
	                {
	                   inParam2.filename[i]=(char) outTempParam.szFilePath[i];
	                }
	                inParam2.starttime=outTempParam.starttime;
	                inParam2.driveno=(byte)outTempParam.bDriveNo;
	                inParam2.startcluster=outTempParam.nCluster;
	        		LogHelper.d(TAG, "开始下载图片，路径为：" + mFacePicPath, null);
	                // Passing this as the callback routes completion to invoke, which releases the
	                // wait below.
	                mPlayHandle=INetSDK.DownloadByRecordFile(loginHandler.handle, inParam2, mFacePicPath,this);
	                if(0==mPlayHandle){
	                	// Masking with 0xffff logs only the low 16 bits of the SDK error code.
	                	LogHelper.d(TAG, "Download picture failed:"+(INetSDK.GetLastError() & 0xffff ), null);
	                    //失败的情况删除多余的文件
	                    File deleteF = new File(this.mFacePicPath);
	                    if (deleteF.exists()) {
	                        deleteF.delete();
	                    }
	                    return DOWNLOAD_FAILED;
	                }else{
		                try
		                {
		                    synchronized (this.mEvent)
		                    {
		                       // wait releases the lock so that invoke can enter and notify. If
		                       // bSet is still false after 10000 ms, the branch below treats it as
		                       // a timeout.
		                       if (!this.mEvent.bSet) {
		                           this.mEvent.wait(10000);
		                       }
		                    }
		                } catch (InterruptedException e)
		                {
		                    e.printStackTrace();
		                }
	                	// The download is stopped on both outcomes, before the flag is read.
	                	INetSDK.StopDownload(mPlayHandle);
	                    if (mEvent.bSet == true) {
	                    	LogHelper.d(TAG, "下载图片成功", null);
	                        this.mEvent.resetEvent();
	    	        		LogHelper.d(TAG, "生成缩略图", null);
	                        try {
	                            // This pass reads only the dimensions, so outWidth is filled in
	                            // without decoding any pixels.
	                            mOptions.inJustDecodeBounds = true;
	                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
	                            if (mOptions.outWidth > 64) {
	                                // Integer division gives the sample step, e.g. a width of 640
	                                // gives 10 and a width of 100 gives 1. Widths of 64 or less
	                                // keep 1.
	                                mOptions.inSampleSize = mOptions.outWidth / 64;
	                            }
	                            mOptions.inJustDecodeBounds = false;
	                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
	                            if (mBitmap != null) {
	    	        				LogHelper.d(TAG, "生成缩略图成功", null);
	                                // Scaled to exactly 64x64 whatever the aspect ratio, then
	                                // written to the thumbnail path.
	                                mBitmap = Bitmap.createScaledBitmap(mBitmap, 64, 64, false);
	                                SDCardUtil.saveBitmapToSDCard(mBitmap, mFacePicThumbPath);
	                            }
	                        } catch (java.lang.OutOfMemoryError outofMemory) {
	                            // If decoding runs out of memory, it retries with a fixed sample
	                            // step of 10 and saves a smaller 50x50 thumbnail.
	                            mOptions.inSampleSize = 10;
	                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);

	                            if (mBitmap != null) {
	                                mBitmap = Bitmap.createScaledBitmap(mBitmap, 50, 50, false);
	                                SDCardUtil.saveBitmapToSDCard(mBitmap, mFacePicThumbPath);
	                            }
	                        }

	                        // Success is returned once the download has completed, whether or not
	                        // a thumbnail came out of the decode.
	                        return DOWNLOAD_SUCCESS;
	                    } else {
	                    	LogHelper.d(TAG, "等待超时，删除残缺图片：", null);
	                        // 等待超时，删除残缺图片
	                        File deleteF = new File(this.mFacePicPath);
	                        if (deleteF.exists()) {
	                            deleteF.delete();
	                        }
	                        return DOWNLOAD_FAILED;
	                    }
	                }
	            }else{
	            	// The search worked but found no pictures in the window.
	            	return DOWNLOAD_NORECORD;
	            }
            }else{
            	LogHelper.d(TAG, "查询图片失败 " + (INetSDK.GetLastError() & 0xffff ), null);
            	return DOWNLOAD_FAILED;
            }
        }
	}
}
