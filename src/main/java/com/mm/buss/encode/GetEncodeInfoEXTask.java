/*
 * Reads a channel's encode configuration, then its capabilities and video standard, and also the
 * device's channel names. All of them are reported with the result code to one listener. Each task
 * creates its own result objects, so tasks share no state.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.chennelname.ChannelNameServer;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

/**
 * 
 * @note 获取设备扩展编码
 * 
 *
 */
public class GetEncodeInfoEXTask extends BaseTask {
	/** 监听结果回调 **/
	private OnGetEncodeInfoEXResultListener mListener;
	/** 通道编号 */
	private int mChannelNum;
	/** 编码配置信息 */
	private CFG_ENCODE_INFO mEncodeInfo;
	/** 能力集 */
	private EncodeCapabilities mEncodeCapabilities;
	/** 制式 */
	private VideoStandar mVideoStandar;
	/** 通道名集合 **/
	private ArrayList<String> mChannelNames;

	public GetEncodeInfoEXTask(Device loginDevice, int channelNum,
			OnGetEncodeInfoEXResultListener listener) {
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
			mListener.OnGetEncodeInfoEXResult(result, mChannelNum, mEncodeInfo,
					mEncodeCapabilities, mVideoStandar, mChannelNames);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... args) {

		// 查询通道名称
		mChannelNames = new ArrayList<String>();
		// Channel names are fetched first, with channel -1, and that call's own result is not
		// checked, so the returned code reflects only the encode calls. mChannelNames stays null
		// until doTask runs.
		ChannelNameServer.instance().getChannelNames(loginHandle, -1,
				mChannelNames);
		int result = EncodeConfigServer.instance().getEncodeInfo(
				loginHandle.handle, mChannelNum, mEncodeInfo);
		// Capabilities are queried only after the configuration read returns 0, and the
		// configuration just read is passed into that call. A nonzero code is returned as is,
		// leaving the capability and standard objects empty.
		if (result != 0) {
			return result;
		} else {
			return EncodeConfigServer.instance().getEncodeCaps(
					loginHandle.handle, mChannelNum, mVideoStandar,
					mEncodeInfo, mEncodeCapabilities);
		}
	}

	public interface OnGetEncodeInfoEXResultListener {
		public abstract void OnGetEncodeInfoEXResult(int result,
				int channelNum, CFG_ENCODE_INFO encodeInfo,
				EncodeCapabilities capabilities, VideoStandar videoStandar,
				ArrayList<String> channelNames);
	}

}
