/*
 * Asks the device, through EncodeConfigServer, for the encode capabilities and video standard that
 * match a given configuration. It then hands the code, the channel and those same objects to one
 * listener. The configuration is the caller's own object, not a copy, while capabilities and
 * standard start empty for each task.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

/**
 * 获取设备编码能力
 */
public class GetEncodeCapsTask extends BaseTask {
	/** 监听结果回调 **/
	private OnGetEncodeCapsResultListener mListener;
	/** 通道编号 */
	private int mChannelNum;
	/** 编码配置信息 */
	private CFG_ENCODE_INFO mEncodeInfo;
	/** 能力集 */
	private EncodeCapabilities mEncodeCapabilities;
	/** 制式 */
	private VideoStandar mVideoStandar;
	
	
	
	public GetEncodeCapsTask(Device loginDevice,int channelNum,CFG_ENCODE_INFO encodeInfo,
			OnGetEncodeCapsResultListener listener) {
		super();
		this.mChannelNum =channelNum;
		this.mLoginDevice = loginDevice;
		this.mEncodeInfo = encodeInfo;
		this.mEncodeCapabilities = new EncodeCapabilities();
		this.mVideoStandar = new VideoStandar();
		this.mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnGetEncodeCapsResult(result, mChannelNum,
					mEncodeInfo, mEncodeCapabilities, mVideoStandar);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... args) {
		
		// The login handle's handle field selects the device. The standard, configuration and
		// capability objects passed here are the same ones onPostExecute gives the listener.
		return EncodeConfigServer.instance().getEncodeCaps(loginHandle.handle,
				mChannelNum, mVideoStandar, mEncodeInfo,
				mEncodeCapabilities);
	}
	public interface OnGetEncodeCapsResultListener {
		public abstract void OnGetEncodeCapsResult(int result, int channelNum,
												   CFG_ENCODE_INFO encodeInfo,
												   EncodeCapabilities capabilities,
												   VideoStandar videoStandar);
	}

}
