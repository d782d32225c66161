/*
 * Reads a channel's encode configuration, then the capabilities and video standard for it, and
 * reports the result code with these objects to one listener. It is the same two-step read as the
 * extended task, without channel names.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

/**
 * 
 * @note 获取设备编码
 * 
 *
 */
public class GetEncodeInfoTask extends BaseTask {
	/** 监听结果回调 **/
	private OnGetEncodeInfoResultListener mListener;
	/** 通道编号 */
	private int mChannelNum;
	/** 编码配置信息 */
	private CFG_ENCODE_INFO mEncodeInfo;
	/** 能力集 */
	private EncodeCapabilities mEncodeCapabilities;
	/** 制式 */
	private VideoStandar mVideoStandar;

	public GetEncodeInfoTask(Device loginDevice, int channelNum,
			OnGetEncodeInfoResultListener listener) {
		super();
		this.mChannelNum = channelNum;
		this.mLoginDevice = loginDevice;
		this.mListener = listener;
		this.mEncodeInfo = new CFG_ENCODE_INFO();
		this.mVideoStandar = new VideoStandar();
		this.mEncodeCapabilities = new EncodeCapabilities();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnGetEncodeInfoResult(result, mChannelNum, mEncodeInfo,
					mEncodeCapabilities, mVideoStandar);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... args) {
		int result = EncodeConfigServer.instance().getEncodeInfo(
				loginHandle.handle, mChannelNum, mEncodeInfo);
		// A nonzero code from the configuration read is returned as is, leaving capabilities and
		// standard empty. Only code 0 leads to the capability call, which receives the
		// configuration just read.
		if (result != 0) {
			return result;
		} else {
			return EncodeConfigServer.instance().getEncodeCaps(
					loginHandle.handle, mChannelNum, mVideoStandar,
					mEncodeInfo, mEncodeCapabilities);
		}
	}

	public interface OnGetEncodeInfoResultListener {
		public abstract void OnGetEncodeInfoResult(int result, int channelNum,
				CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities,
				VideoStandar videoStandar);
	}

}
