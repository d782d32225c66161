/*
 * Finds the recorded files of one channel for playback. doTask first checks that the logged-in
 * user holds the channel's Replay right. It then queries files with the device's playback stream
 * type and, if that finds nothing, once more with the other type. On success it also tries to
 * fetch and attach the channel's video key. onPostExecute hands the code, file list, stream type
 * actually used, key and attach handle to the listener.
 */
package com.mm.buss.queryrecord;

import com.company.NetSDK.CB_fAttachVK;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ATTACH_VK;
import com.company.NetSDK.NET_IN_GET_MEDIA_ENCRYPT_CAPS;
import com.company.NetSDK.NET_IN_GET_VKINFO;
import com.company.NetSDK.NET_OUT_ATTACH_VK;
import com.company.NetSDK.NET_OUT_GET_MEDIA_ENCRYPT_CAPS;
import com.company.NetSDK.NET_OUT_GET_VKINFO;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryRights;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QueryRecordFileTask extends BaseTask{

	private int mWindeoIndex;
	public Channel mChannel;
	private NET_TIME mStartTime;
	private NET_TIME mEndTime;
	private int mRecordType;
	private OnQueryRecordResultListener mListener;
	/**
	 * One list is shared by both queries and passed to the listener as is.
	 */
	private List<NET_RECORDFILE_INFO> mRecordfiles;
	private int mPlaybackStreamType;
	/**
	 * mVK and mAttachHandle keep their constructor values unless both the encryption-capability
	 * query and GetVK succeed.
	 */
	private String mVK;
	private long mAttachHandle;
	private CB_fAttachVK mAttachCallback;
	
	public QueryRecordFileTask(int windowIndex, Device loginDevice, Channel channel, NET_TIME startTime, NET_TIME endTime,
			int recordType, OnQueryRecordResultListener listener, CB_fAttachVK attachCallBack) {
		this.mWindeoIndex = windowIndex;
		this.mLoginDevice = loginDevice;
		this.mChannel = channel;
		this.mStartTime = startTime;
		this.mEndTime = endTime;
		this.mRecordType = recordType;
		this.mListener = listener;
		this.mRecordfiles = new ArrayList<NET_RECORDFILE_INFO>();
		this.mVK = "";
		this.mAttachHandle = -1;
		this.mAttachCallback = attachCallBack;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			// mRecordType is the type asked for, while mPlaybackStreamType is the stream type that
			// produced the files.
			mListener.onQueryRecordResult(result, mWindeoIndex, mLoginDevice, mChannel.getId(), mChannel.getNum(), mRecordfiles, mPlaybackStreamType, mRecordType, mVK, mAttachHandle);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		IN_QueryRights inRights = new IN_QueryRights();
		inRights.nUserName = mLoginDevice.getUserName();
		// Channel numbers are zero-based, while the right name is one-based with two digits:
		// channel 0 checks Replay_01 and channel 11 checks Replay_12.
		inRights.right = "Replay_" + String.format(Locale.US, "%02d", mChannel.getNum() + 1);
		
		OUT_QueryRights outRights = new OUT_QueryRights();
		boolean queryRet = CommonConfigServer.instance().queryRights(loginHandle.handle, inRights, outRights);
		// This error code is checked before the boolean result; when it matches, the SDK's last
		// error is returned instead of the fixed permission code.
		if(outRights.nErrorCode == -7777){
			return INetSDK.GetLastError();
		}else if(queryRet == false){
			// no playback permission for this channel
			return -2147483269;
		}else{
			// Starts from the device's configured playback stream type, which is changed below
			// only if the retry succeeds.
			mPlaybackStreamType =  mLoginDevice.getPlaybackType();
			INetSDK.SetDeviceMode(loginHandle.handle, 8, 0);
			INetSDK.SetDeviceMode(loginHandle.handle, 6, mLoginDevice.getPlaybackType());
			boolean ret = QueryRecodServer.instance().queryRecordFiles(mRecordfiles, loginHandle.handle, mChannel.getNum(), mStartTime, mEndTime, mRecordType);
			// On this path the list is always empty, because a false result has already cleared it
			// and otherwise its size is zero. The retry therefore never mixes the results of the
			// two stream types.
			if(!ret||mRecordfiles.size()==0){
				// retry with the other playback stream type
				int recordType = StreamTypeUtils.getAnotherPlaybackType(mLoginDevice.getPlaybackType());
				INetSDK.SetDeviceMode(loginHandle.handle, 6, recordType);
				if (QueryRecodServer.instance().queryRecordFiles(mRecordfiles, loginHandle.handle, mChannel.getNum(), mStartTime, mEndTime, mRecordType)) {
					if(mRecordfiles.size()==0){
						return -2147483624;
					}
					// Recorded so the listener gets the stream type that actually found files.
					mPlaybackStreamType = recordType;
				} else {
					return INetSDK.GetLastError();
				}
			}
			
			// The key lookup is best effort: if the capability query or GetVK fails, mVK and
			// mAttachHandle stay at their constructor values and the task still returns 0.
			NET_IN_GET_MEDIA_ENCRYPT_CAPS stIn = new NET_IN_GET_MEDIA_ENCRYPT_CAPS();
			stIn.nChannelOffset = mChannel.getNum();
			stIn.nChannelCount = 1;
			NET_OUT_GET_MEDIA_ENCRYPT_CAPS stOut = new NET_OUT_GET_MEDIA_ENCRYPT_CAPS(1);
			if (INetSDK.GetMediaEncryptCaps(loginHandle.handle, stIn, stOut, 5000)) {
				NET_IN_GET_VKINFO getIn = new NET_IN_GET_VKINFO();
				getIn.nChannelID = mChannel.getNum();
				NET_OUT_GET_VKINFO getOut = new NET_OUT_GET_VKINFO();
				if (INetSDK.GetVK(loginHandle.handle, getIn, getOut, 5000)) {
					mVK = StringUtility.getVk(getOut.stuVKInfo.szVKID, getOut.stuVKInfo.szVK);
					NET_IN_ATTACH_VK stAttachIn = new NET_IN_ATTACH_VK();
					stAttachIn.nChannelID = mChannel.getNum();
					// This is the callback given to the constructor; QueryRecoedModule passes
					// null.
					stAttachIn.cbAttachVK = mAttachCallback;
					NET_OUT_ATTACH_VK stAttachOut = new NET_OUT_ATTACH_VK();
					mAttachHandle = INetSDK.AttachVK(loginHandle.handle, stAttachIn, stAttachOut, 5000);
				}
			}
			return 0;
		}
	}
	
	public interface OnQueryRecordResultListener {
		void onQueryRecordResult(int result,int windowNum, Device loginDevice, int channelID, int channelNum, List<NET_RECORDFILE_INFO> recordfiles, int playbackStreamType, int recordType, String vk, long attachHandle);
	}
}
