/*
 * Keeps one process-wide copy of a channel's encode configuration and relays device requests to
 * EncodeConfigModule, with this manager passed as the listener. Each result is forwarded to the
 * single registered EncodeCallback. Two copies are held: mEncodeInfo, which the callback and
 * getters see, and mTempEncodeInfo, a working copy. Compression, resolution and frame-rate edits
 * change only the working copy and then request capabilities for that candidate. Bit rate, enable
 * flags, rate control and quality are written to both copies at once. A successful get must come
 * before any update, because updates read the stored copies and the video standard.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.db.Device;
import com.mm.logic.utility.CloneUtils;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

/**
 * 
 * @说明:编码管理类
 */
public class EncodeManager implements GetEncodeInfoTask.OnGetEncodeInfoResultListener, // 拿到编码配置结果回调
		GetEncodeInfoEXTask.OnGetEncodeInfoEXResultListener,// 拿到编码配置扩展结果回调
		SetEncodeInfoWithNameTask.OnSetEncodeInfoEXResultListener,// 拿到编码设置扩展结果回调
		SetEncodeInfoTask.OnSetEncodeInfoResultListener, // 拿到编码设置结果回调
		GetEncodeCapsTask.OnGetEncodeCapsResultListener
// 拿到编码能力结果回调

{

	/**
	 * 
	 * @说明:编码配置回调接口
	 */
	public interface EncodeCallback {
		/** 拿到编配置回调 **/
		public abstract void onGetEncodeConfig(int result,
				CFG_ENCODE_INFO encodeinfo, EncodeCapabilities capabilities,
				VideoStandar videoStandard);

		/** 拿到编配置扩展回调 **/
		public abstract void onGetEncodeConfigEX(int result,
				CFG_ENCODE_INFO encodeinfo, EncodeCapabilities capabilities,
				VideoStandar videoStandard, ArrayList<String> channelNames);

		/** 设置编码回复 **/
		public abstract void onSetEncodeConfig(int result);

		/** 设置编码扩展回复 **/
		public abstract void onSetEncodeConfigEX(int result);
	}

	/**
	 * Single shared instance, created lazily by instance() and dropped again by unInit().
	 */
	private static EncodeManager mManager;

	public static synchronized EncodeManager instance() {
		if (mManager == null) {
			mManager = new EncodeManager();
		}
		return mManager;
	}

	/**
	 * Only one callback is kept, and a new one replaces the previous. While it is null, results
	 * are neither stored nor forwarded.
	 */
	private EncodeCallback mCallback;
	private CFG_ENCODE_INFO mEncodeInfo;
	/**
	 * Working copy that candidate edits go into before capabilities are rechecked. On a failed
	 * result it is cloned back into mEncodeInfo.
	 */
	private CFG_ENCODE_INFO mTempEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	private VideoStandar mVideoStandard;

	/**
	 * 反初始化
	 */
	public void unInit() {
		mEncodeInfo = null;
		mTempEncodeInfo = null;
		mEncodeCapabilities = null;
		mVideoStandard = null;
		mCallback = null;
		// Clearing the static reference makes the next instance() build a fresh manager with no
		// state.
		mManager = null;
	}

	public void setCallback(EncodeCallback callback) {
		this.mCallback = callback;
	}

	public CFG_ENCODE_INFO getEncodeInfo() {
		return mEncodeInfo;
	}

	public EncodeCapabilities getEncodeCapabilities() {
		return mEncodeCapabilities;
	}

	public void getEncodeConfig(Device loginDevice, int channelNum) {
		EncodeConfigModule.instance().getEncodeConfig(loginDevice, channelNum,
				this);
	}

	public void getEncodeConfigEx(Device loginDevice, int channelNum) {
		EncodeConfigModule.instance().getEncodeConfigEX(loginDevice,
				channelNum, this);
	}

	public void setEncodeConfigEX(Device device, int channelNum,String newChannelName ,CFG_ENCODE_INFO encodeInfo){
		EncodeConfigModule.instance().setEncodeConfigEX(device, channelNum, encodeInfo ,newChannelName, this);
	}
	
	public void setEncodeConfig(Device device,int channelNum,CFG_ENCODE_INFO encodeInfo){
		EncodeConfigModule.instance().setEncodeConfig(device, channelNum, encodeInfo, this);
	}
	
	/**
	 * 更新输出类型
	 * @param device
	 * @param channelNum
	 * @param isMainStreamType
	 * @param encodeCompression
	 */
	public void updateEncodeType(Device device, int channelNum,boolean isMainStreamType,String encodeCompression){
		// Looks the name up in ECNAME and stores its position as emCompression. If the name is
		// also in MODEPROFILE, compression becomes 7, abProfile is set and the profile is
		// one-based, so the entry at position 0 gives emProfile 1. A name in neither table leaves
		// the format untouched, yet capabilities are still requested.
		CFG_VIDEO_FORMAT streamTypeStructor = getVideoFormatByStreamType(isMainStreamType, mTempEncodeInfo);
		int index = 0;
		for(int i = 0;i<LocalConfigCapUtil.ECNAME.length;i++){
			if(LocalConfigCapUtil.ECNAME[i].equals(encodeCompression)){
				index = i;
				streamTypeStructor.emCompression = index;
				break;
			}
		}
		for(int i = 0;i<LocalConfigCapUtil.MODEPROFILE.length;i++){
			if(LocalConfigCapUtil.MODEPROFILE[i].equals(encodeCompression)){
				streamTypeStructor.emCompression = 7;
				streamTypeStructor.abProfile = true;
				streamTypeStructor.emProfile = i + 1;
				break;
			}
		}		
		// Passing the working copy makes the capability request use the edited values rather than
		// the last reported ones.
		EncodeConfigModule.instance().getEncodeCaps(device, channelNum, mTempEncodeInfo, this);
	}
	
	public void updateResolution(Device device, int channelNum,boolean isMainStreamType,String resolution){
		CFG_VIDEO_FORMAT streamTypeStructor = getVideoFormatByStreamType(isMainStreamType, mTempEncodeInfo);
		// GetWidthHeight turns the resolution name into a two-element array, width first, using
		// the standard stored by the last successful get. mVideoStandard is null before that and
		// after unInit.
		int[] width_height = ResolutionTransform.GetWidthHeight(resolution,mVideoStandard.videoStandar);
		streamTypeStructor.nWidth = width_height[0];
		streamTypeStructor.nHeight = width_height[1];
		EncodeConfigModule.instance().getEncodeCaps(device, channelNum, mTempEncodeInfo, this);
	}
	
	public void updateFrameRate(Device device,int channelNum,boolean isMainStreamType,int frameRate){
		CFG_VIDEO_FORMAT streamTypeStructor = getVideoFormatByStreamType(isMainStreamType, mTempEncodeInfo);
		streamTypeStructor.nFrameRate = frameRate;
		EncodeConfigModule.instance().getEncodeCaps(device, channelNum, mTempEncodeInfo, this);
	}

	public void updateBitRate(boolean isMainStreamType,int bitrate){
		// Unlike the edits above, this writes to both copies and sends nothing to the device, so
		// getEncodeInfo() shows the change at once.
		CFG_VIDEO_FORMAT streamTypeStructor = getVideoFormatByStreamType(isMainStreamType, mEncodeInfo);
		CFG_VIDEO_FORMAT streamTypeStructorTemp = getVideoFormatByStreamType(isMainStreamType, mTempEncodeInfo);
		streamTypeStructor.nBitRate = bitrate;
		streamTypeStructorTemp.nBitRate = bitrate;
	}
	
	public void updateVideoEnable(boolean isMainStream,boolean enable){
		CFG_VIDEOENC_OPT streamTypeStruction = getVideoEncOptionByStreamType(isMainStream, mEncodeInfo);
		CFG_VIDEOENC_OPT streamTypeStructionTemp = getVideoEncOptionByStreamType(isMainStream, mTempEncodeInfo);
		streamTypeStruction.bVideoEnable = enable;
		streamTypeStructionTemp.bVideoEnable = enable;
		// Turning video off also turns audio off in both copies, while turning it on leaves audio
		// as it was.
		if(!enable){
			streamTypeStruction.bAudioEnable = false;
			streamTypeStructionTemp.bAudioEnable = false;
		}
	}
	
	public void updateAudioEnable(boolean isMainStream,boolean enable){
		CFG_VIDEOENC_OPT streamTypeStruction = getVideoEncOptionByStreamType(isMainStream, mEncodeInfo);
		CFG_VIDEOENC_OPT streamTypeStructionTemp = getVideoEncOptionByStreamType(isMainStream, mTempEncodeInfo);
		streamTypeStruction.bAudioEnable = enable;
		streamTypeStructionTemp.bAudioEnable = enable;
	}
	
	public void updateBitRateControl(boolean isMainStream,int index){
		CFG_VIDEO_FORMAT streamTypeStruction = getVideoFormatByStreamType(isMainStream, mEncodeInfo);
		CFG_VIDEO_FORMAT streamTypeStructionTemp = getVideoFormatByStreamType(isMainStream, mTempEncodeInfo);
		streamTypeStruction.emBitRateControl = index;
		streamTypeStructionTemp.emBitRateControl = index;
	}
	
	public void updateQuality(boolean isMainStream,int index){
		CFG_VIDEO_FORMAT streamTypeStruction = getVideoFormatByStreamType(isMainStream, mEncodeInfo);
		CFG_VIDEO_FORMAT streamTypeStructionTemp = getVideoFormatByStreamType(isMainStream, mTempEncodeInfo);
		// Quality is stored one above the given list position, so index 0 becomes emImageQuality 1
		// and index 3 becomes 4.
		streamTypeStruction.emImageQuality = index + 1;
		streamTypeStructionTemp.emImageQuality = index + 1;
	}
	
	/**
	 * 根据主、辅码流得到结构体CFG_VIDEO_FORMAT
	 * 
	 * @param isMainStreamType
	 *            （主、辅码流）
	 * @param encodeInfo
	 *            （编码配置信息）
	 * @return CFG_VIDEO_FORMAT
	 */
	private CFG_VIDEO_FORMAT getVideoFormatByStreamType(
			boolean isMainStreamType, CFG_ENCODE_INFO encodeInfo) {
		// Only the first entry of the main or extra stream array is used. The returned object is
		// the one inside encodeInfo, so writes through it change that configuration directly.
		CFG_VIDEO_FORMAT streamTypeStructor;
		if (isMainStreamType) {
			streamTypeStructor = encodeInfo.stuMainStream[0].stuVideoFormat;
		} else {
			streamTypeStructor = encodeInfo.stuExtraStream[0].stuVideoFormat;
		}
		return streamTypeStructor;
	}

	/**
	 * 根据码流类型,从配置信息中获取对应码流的CFG_VIDEOENC_OPT结构体
	 *
	 * @param encodeInfo 配置信息
	 * @param isMainStreamType 码流类型
	 * @return CFG_VIDEOENC_OPT 返回码流结构体
	 */
	private CFG_VIDEOENC_OPT getVideoEncOptionByStreamType(boolean isMainStreamType , CFG_ENCODE_INFO encodeInfo) {
		// Same rule as the video format lookup: the first array entry is returned by reference, so
		// enable flags set through it land in encodeInfo.
		CFG_VIDEOENC_OPT streamTypeStruction;
		if (isMainStreamType) {
			streamTypeStruction = encodeInfo.stuMainStream[0];
		} else {
			streamTypeStruction = encodeInfo.stuExtraStream[0];
		}
		return streamTypeStruction;
	}
	
	@Override
	public void OnGetEncodeInfoResult(int result, int chennelNum,
			CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities,
			VideoStandar videoStandar) {
		// On success the result is cloned twice, once for each copy, and the capabilities and
		// standard are replaced. On failure they stay as they were and mEncodeInfo is recloned
		// from the working copy. The callback gets the stored fields, not this method's arguments.
		if (mCallback != null) {
			if (result == 0) {
				mEncodeInfo = CloneUtils.clone(encodeInfo);
				mTempEncodeInfo = CloneUtils.clone(encodeInfo);
				mEncodeCapabilities = capabilities;
				mVideoStandard = videoStandar;
			}else{
				mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
			}
			mCallback.onGetEncodeConfig(result, mEncodeInfo,
					mEncodeCapabilities, mVideoStandard);
		}
	}

	@Override
	public void OnGetEncodeInfoEXResult(int result, int chennelNum,
			CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities,
			VideoStandar videoStandar, ArrayList<String> channelNames) {
		// Same handling as the plain get, plus the channel names, which are passed on without
		// being stored.
		if (mCallback != null) {
			if (result == 0) {
				mEncodeInfo = CloneUtils.clone(encodeInfo);
				mTempEncodeInfo = CloneUtils.clone(encodeInfo);
				mEncodeCapabilities = capabilities;
				mVideoStandard = videoStandar;
			}else{
				mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
			}
			mCallback.onGetEncodeConfigEX(result, mEncodeInfo,
					mEncodeCapabilities, mVideoStandard, channelNames);
		}
	}

	@Override
	public void OnSetEncodeInfoEXResult(int result) {
		// Set results carry only a code and change no stored state.
		if (mCallback != null) {
			mCallback.onSetEncodeConfigEX(result);
		}
	}

	@Override
	public void OnSetEncodeInfoResult(int result) {
		if(mCallback != null){
			mCallback.onSetEncodeConfig(result);
		}
	}

	@Override
	public void OnGetEncodeCapsResult(int result, int channelNum,
			CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities,
			VideoStandar videoStandar) {
		// A capability check after an edit is reported through onGetEncodeConfig, the same method
		// as a plain get, so the callback cannot tell the two apart by method.
		if (mCallback != null) {
			if (result == 0) {
				mEncodeInfo = CloneUtils.clone(encodeInfo);
				mTempEncodeInfo = CloneUtils.clone(encodeInfo);
				mEncodeCapabilities = capabilities;
				mVideoStandard = videoStandar;
			}else{
				mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
			}
			mCallback.onGetEncodeConfig(result, mEncodeInfo,
					mEncodeCapabilities, mVideoStandard);
		}
	}

}
