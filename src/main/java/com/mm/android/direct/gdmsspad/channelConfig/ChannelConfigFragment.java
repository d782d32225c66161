/*
 * Shows and edits one device channel's video encoding settings (encode type, video and audio
 * switches, resolution, frame rate, bit rate type, image quality, bit rate and channel name) for
 * either the main or the extra stream. The configuration and capabilities are read from the
 * EncodeManager singleton, and setDateToUI copies the shown stream's values into the views, each
 * spinner's current index and its option list. Tapping a row opens a CommonSpinnerFragment, whose
 * choice comes back through handleMessege as an event ID plus "position". Encode type, resolution
 * and frame rate are sent with the device and channel under a wait dialog; bit rate type, quality
 * and the switches only update EncodeManager's copy. Save checks the bit rate and name, then calls
 * setEncodeConfigEX, and onSetEncodeConfigEX stores the name locally.
 */
package com.mm.android.direct.gdmsspad.channelConfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.SpinnerAdapter;
import com.mm.android.direct.gdmsspad.adapter.SpinnerItem;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.devTitle.CommonTitle;
import com.mm.android.direct.gdmsspad.widget.devTitle.TitleClickListener;
import com.mm.buss.encode.EncodeManager;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.ErrorHelper;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;
import com.mm.widgets.edittext.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * 视频设置界面
 */
public class ChannelConfigFragment extends BaseFragment implements View.OnClickListener,EncodeManager.EncodeCallback{
	private CommonTitle mTitle;
	
	private ClearEditText mChannelNameEditTex;	         //通道名
	private View mMainTab;		                         //标准视频设置标签
	private View mExtraTab;		                         //额外视频设置标签
	private View mEncodeTypeLayout;		                 //视频编码布局	
	private TextView mEncodeTypeText;	                 //视频编码文本	
	private ImageView mVideoSwitch;		                 //视频开关	
	private ImageView mAudioSwitch;		                 //音频开关	
	private View mResolutionLayout;		                 //图像尺寸布局
	private TextView mResolutionText;	                 //图像尺寸文本	
	private View mFrameRateLayout;		                 //视频帧率布局
	private TextView mFrameRateText;	                 //视频帧率文本
	private View mBitRateTypeLayout;		             //码流类型布局
	private TextView mBitRateTypeText;	                 //码流类型文本
	private View mQualityLayout;		                 //图像质量布局
	private TextView mQualotyText;	                     //图像质量文本	
	private ClearEditText mBitRateEditTex;     //设备固定码流值
	
	private Device mLoginDevice;                   // 获取已经登录设备
	private int mChannelMun;                       //通道号
	private String mChannelName;                   //通道名
	/**
	 * Option lists for the spinners; setDateToUI points the encode type and resolution lists at
	 * the shown stream's capability lists and replaces the bit rate type list, while the frame
	 * rate list is cleared and refilled in place.
	 */
	private List<String> mEncodeTypeList = new ArrayList<String>();
	private List<String> mResolutionList = new ArrayList<String>();
	private List<String> mFrameRateList = new ArrayList<String>();
	private List<String> mBitRateTypeList = new ArrayList<String>();
	private List<String> mQualityList = new ArrayList<String>();	
	private CFG_ENCODE_INFO mEncodeInfo ;        //获取的配置信息
	private EncodeCapabilities mEncodeCapabilities;
	/**
	 * Positions of the current values in the lists above; goToSpinner uses them to tick the
	 * current item, and handleMessege ignores a pick equal to them.
	 */
	private int mCurEncodeTypeIndex;
	private int mCurResolutionIndex;
	private int mCurFrameRateIndex;
	private int mCurBitRateTypeIndex;
	private int mCurQualityIndex;

	/**
	 * Which stream the views show; it starts true, but initData calls setDateToUI(false), so the
	 * extra stream is shown after creation.
	 */
	private boolean mIsMain = true;                //界面当前采用的码流类型
	/**
	 * Set by goToSpinner so a second tap cannot open another spinner; onHiddenChanged clears it
	 * when this fragment is shown again.
	 */
	private boolean mIsGoingToSpinner = false;         //判断是否允许spinner

	/**
	 * Each event ID maps to one spinner, and "position" is the picked item's index in that
	 * spinner's list; a pick equal to the current index does nothing, so no device request or wait
	 * dialog is started.
	 */
	@Override
	public void handleMessege(Message msg) {
		Bundle bundle = msg.getData();
		if(bundle != null){
			int position = bundle.getInt("position");
			switch (msg.what) {
				case AppDefine.EventId.EVENT_ENCODETYPE_SPINNER:
					if (position != mCurEncodeTypeIndex) {
						updateEncodeType(position);
					}
					break;
				case AppDefine.EventId.EVENT_RESOLUTION_SPINNER:
					if (position != mCurResolutionIndex) {
						updateResolution(position);
					}
					break;
				case AppDefine.EventId.EVENT_FRAMERATE_SPINNER:
					if (position != mCurFrameRateIndex) {
						updateFrameRate(position);
					}
					break;
				case AppDefine.EventId.EVENT_BITRATETYPE_SPINNER:
					if (position != mCurBitRateTypeIndex) {
						updateBitRateType(position);
					}
					break;
				case AppDefine.EventId.EVENT_QUALITY_SPINNER:
					if (position != mCurQualityIndex) {
						updateQuality(position);
					}
					break;
				default:
					break;
			}
		}
		
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViewElement must run before initData, because initData and setDateToUI write into
		// the views it looks up.
		View view = inflater.inflate(R.layout.channel_config_layout, container, false);
		initViewElement(view);
		initData();
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container,
									 Bundle savedInstanceState) {
		// The view is built in the overridden onCreateView, so this hook supplies none.
		return null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Coming back into view clears the guard set by goToSpinner, so the rows can open a
			// spinner again.
			mIsGoingToSpinner = false;
		}
		if(hidden){
			hindSoftKeyboard();
		}
	}
	
	@Override
	public void onResume() {
		// EncodeManager keeps one callback, so the visible fragment registers itself each time it
		// resumes.
		EncodeManager.instance().setCallback(this);
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Clearing the callback stops the singleton from calling back into a destroyed fragment.
		EncodeManager.instance().setCallback(null);
		super.onDestroy();
	}
	
	/**
	 * Looks up every view and sends each clickable row, tab and switch to onClick, which sorts
	 * them by view ID.
	 */
	private void initViewElement(View view){
		mChannelNameEditTex = (ClearEditText) view.findViewById(R.id.devicemanager_name_edittext);
		mMainTab = view.findViewById(R.id.devicemanager_main_btn);
		mExtraTab = view.findViewById(R.id.devicemanager_extra_btn);
		mEncodeTypeLayout = view.findViewById(R.id.devicemanager_encode_layout);
		mEncodeTypeText = (TextView) view.findViewById(R.id.devicemanager_encode_text);
		mVideoSwitch = (ImageView) view.findViewById(R.id.devicemanager_video_switch);
		mAudioSwitch = (ImageView) view.findViewById(R.id.devicemanager_audio_switch);
		mResolutionLayout = view.findViewById(R.id.devicemanager_resolution_layout);
		mResolutionText = (TextView) view.findViewById(R.id.devicemanager_resolution_text);
		mFrameRateLayout = view.findViewById(R.id.devicemanager_framerate_layout);
		mFrameRateText = (TextView) view.findViewById(R.id.devicemanager_framerate_text);
		mBitRateTypeLayout = view.findViewById(R.id.devicemanager_bitratetype_layout);
		mBitRateTypeText = (TextView) view.findViewById(R.id.devicemanager_bitratetype_text);
		mQualityLayout = view.findViewById(R.id.devicemanager_quality_layout);
		mQualotyText = (TextView) view.findViewById(R.id.devicemanager_quality_text);
		mBitRateEditTex = (ClearEditText) view.findViewById(R.id.devicemanager_biterate_edittext);
		
		mMainTab.setOnClickListener(this);
		mExtraTab.setOnClickListener(this);
		mEncodeTypeLayout.setOnClickListener(this);
		mVideoSwitch.setOnClickListener(this);
		mAudioSwitch.setOnClickListener(this);
		mResolutionLayout.setOnClickListener(this);
		mFrameRateLayout.setOnClickListener(this);
		mBitRateTypeLayout.setOnClickListener(this);
		mQualityLayout.setOnClickListener(this);
		
		mMainTab.setOnClickListener(this);
		mExtraTab.setOnClickListener(this);
		mEncodeTypeLayout.setOnClickListener(this);
		
		initTitle(view);
	}
	
	private void initTitle(View view)
	{
		mTitle = (CommonTitle)view.findViewById(R.id.common_title);
		// Back pops the back stack and also removes this fragment in its own transaction.
		mTitle.setLeftListener(new TitleClickListener() {	//返回
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				getFragmentManager().beginTransaction().remove(ChannelConfigFragment.this).commit();
			}
		});
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightExIcon(R.drawable.common_title_save);
		
		// Save checks the shown stream's bit rate first; validBitRate also copies a valid value
		// into EncodeManager, so setEncodeConfigEX receives it.
		mTitle.setRightListener(new TitleClickListener() {		//保存事件
			@Override
			public void onClick(View v) {
				String channelName = mChannelNameEditTex.getText().toString().trim();
				// The wait dialog shown here is hidden in onSetEncodeConfigEX, which also handles
				// the success or failure result.
				if(validBitRate(mIsMain) && validChannelName(channelName)){
					showProgressDialog(getString(R.string.common_msg_wait), false);
                    EncodeManager.instance().setEncodeConfigEX(mLoginDevice,mChannelMun,channelName,mEncodeInfo);

				}
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Without arguments, or with an unknown device ID, no data is loaded and the views stay
		// empty.
		Bundle bundle = getArguments();
		if(bundle != null){
			int loginDeviceId = bundle.getInt("deviceId");
			mChannelMun = bundle.getInt("channelNum");
			mChannelName = bundle.getString("channelName");
			// The configuration and capabilities are taken from what EncodeManager already holds;
			// setDateToUI reads into both without null checks, so they need to be present before
			// the fragment is created.
			mEncodeInfo = EncodeManager.instance().getEncodeInfo();
			mEncodeCapabilities = EncodeManager.instance().getEncodeCapabilities();
			/**获取登录设备*/
			mLoginDevice = DeviceManager.instance().getDeviceByID(loginDeviceId);
			if(mLoginDevice != null){
				mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
				mQualityList = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));	
				// The extra stream is drawn first, which also sets mIsMain to false.
				setDateToUI(false);
				mTitle.setTitleText(mChannelName);
			}
		}
	}
	
	/**
	 * 设置当前码流类型参数到界面
	 */
	private void setDateToUI(boolean isMain){
		/**初始化数据*/
		mChannelNameEditTex.setText(mChannelName);
		// Index 0 of the stream and capability arrays is the only entry this screen reads or
		// edits.
		CFG_VIDEOENC_OPT stuCurEncodeInfo = null;
		EncodeCapOption stuCurEncodeCapabilities = null;
		if(isMain){
			stuCurEncodeInfo = mEncodeInfo.stuMainStream[0];
			stuCurEncodeCapabilities = mEncodeCapabilities.mainFormat[0];
			mMainTab.setSelected(true);
			mExtraTab.setSelected(false);
			mIsMain = true;
		}else{
			stuCurEncodeInfo = mEncodeInfo.stuExtraStream[0];
			stuCurEncodeCapabilities = mEncodeCapabilities.extraFormat[0];
			mMainTab.setSelected(false);
			mExtraTab.setSelected(true);
			mIsMain = false;
		}
		
		mEncodeTypeList = stuCurEncodeCapabilities.VideoCompressionTypes;
		String strEncodeType = "";
		// ECNAME maps the compression enum to a display name; if that name is absent from the
		// capability list, strEncodeType stays empty and mCurEncodeTypeIndex keeps its previous
		// value.
		if(mEncodeTypeList.contains(LocalConfigCapUtil.ECNAME[stuCurEncodeInfo.stuVideoFormat.emCompression])){
			int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.ECNAME[stuCurEncodeInfo.stuVideoFormat.emCompression]);
			strEncodeType = mEncodeTypeList.get(index);
			mCurEncodeTypeIndex = index;
		}
		
		/**对H.264编码格式的处理*/
		if((strEncodeType.equals("") || strEncodeType.equals("H.264"))  && 
			stuCurEncodeInfo.stuVideoFormat.abProfile && 
			mEncodeTypeList.contains(LocalConfigCapUtil.MODEPROFILE[stuCurEncodeInfo.stuVideoFormat.emProfile-1])){
    			// For H.264, or an unmatched type, a set profile flag can replace the shown name
    			// with the profile name; emProfile is 1-based here, so emProfile 2 reads
    			// MODEPROFILE[1].
    			int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.MODEPROFILE[stuCurEncodeInfo.stuVideoFormat.emProfile-1]);
    			strEncodeType = mEncodeTypeList.get(index);
    			mCurEncodeTypeIndex = index;
		}
		
		mEncodeTypeText.setText(strEncodeType);
		// With video off, audio is shown off and cannot be tapped, whatever bAudioEnable holds.
		mVideoSwitch.setSelected(stuCurEncodeInfo.bVideoEnable);
		if(!stuCurEncodeInfo.bVideoEnable){
			mAudioSwitch.setSelected(false);
			mAudioSwitch.setEnabled(false);
		}else{
			mAudioSwitch.setSelected(stuCurEncodeInfo.bAudioEnable);
			mAudioSwitch.setEnabled(true);
		}
		
		mResolutionList = stuCurEncodeCapabilities.VideoResolutionTypes;
		int nWidth = stuCurEncodeInfo.stuVideoFormat.nWidth;
		int nHeight = stuCurEncodeInfo.stuVideoFormat.nHeight;
		String strResolution = ResolutionTransform.getImageSizeStr(nWidth, nHeight);
		// The resolution is matched by its formatted string; with no match the text still shows
		// the string, but mCurResolutionIndex keeps its previous value.
		for (int i = 0; i < mResolutionList.size(); i++) {
			if(mResolutionList.get(i).equals(strResolution)){
				mCurResolutionIndex = i;
				break;
			}
		}
	
		mResolutionText.setText(strResolution);
		
		/**帧率*/
		mFrameRateList.clear();
		// Frame rate choices run from 1 to FPSMax, so the value n sits at index n - 1.
		int maxFrameRate = stuCurEncodeCapabilities.FPSMax;
		for (int i = 1; i <=  maxFrameRate; i++) {
			mFrameRateList.add(String.valueOf(i));
		}
		
		int frameRate = (int)stuCurEncodeInfo.stuVideoFormat.nFrameRate;
		// A rate above the maximum is shown as the maximum, e.g. 30 with FPSMax 25 gives 25 at
		// index 24; a rate of 0 gives index -1, and no spinner item is ticked.
		frameRate = frameRate <= maxFrameRate ? frameRate : maxFrameRate;
		
		mCurFrameRateIndex = frameRate - 1;
		mFrameRateText.setText(String.valueOf(frameRate));
		
		/**码流类型*/
		int bitRateController = stuCurEncodeInfo.stuVideoFormat.emBitRateControl;
		// emBitRateControl is used directly as an index into the bit rate type array, so it needs
		// to fall within it.
		mCurBitRateTypeIndex = bitRateController;
		// MJPEG is offered only the first bit rate type, with the index forced to 0 and the
		// quality row hidden.
		if(strEncodeType.equals("MJPEG")){
			this.setQualiyEnable(false);
			mBitRateTypeList = Arrays.asList((getResources().getStringArray(R.array.remote_chn_bit_rate_type))[0]);
			mCurBitRateTypeIndex = 0;
		}else{
			this.setQualiyEnable(true);
			mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
		}
		/**对固定码流的底层数值的处理*/
		if(bitRateController == 0){
			// A control value of 0 (fixed bit rate, per the comment above) hides the quality row
			// on every encode type.
			this.setQualiyEnable(false);
		}
		mBitRateTypeText.setText(mBitRateTypeList.get(mCurBitRateTypeIndex));
	
		/**图像质量*/
		int quality = stuCurEncodeInfo.stuVideoFormat.emImageQuality - 1;
		// Quality is 1-based on the device and 0-based in the list, and it is clamped to the list;
		// e.g. 9 with six entries gives 8, then 5, and 0 gives -1, then 0.
		quality = quality > mQualityList.size() - 1 ? mQualityList.size() -1: quality;
		quality = quality < 0 ? 0: quality;
		
		mCurQualityIndex = quality;
		mQualotyText.setText(mQualityList.get(quality));
		
		/**码流*/
		int bitRate = stuCurEncodeInfo.stuVideoFormat.nBitRate;
		// The stored bit rate is clamped into the capability range before display, e.g. 10000 with
		// a range of 32 to 8192 shows 8192.
		int nMinBitRate = stuCurEncodeCapabilities.BitRateMin;
		int nMaxBitRate = stuCurEncodeCapabilities.BitRateMax;
		bitRate = bitRate < nMinBitRate ? nMinBitRate: bitRate;
		bitRate = bitRate > nMaxBitRate ? nMaxBitRate: bitRate;
		mBitRateEditTex.setText(String.valueOf(bitRate));
	}
	
	/**
	 * 切换码流类型界面设置
	 */
	private void setTabChanged(){
		if(mEncodeInfo != null ){
			// The edited name is saved into mChannelName because setDateToUI writes mChannelName
			// back into the edit box.
			mChannelName = mChannelNameEditTex.getText().toString().trim();
			if(validBitRate(mIsMain)){
				// The stream shown next is the opposite of the current one, whichever tab was
				// tapped, and the switch happens only if the current bit rate passes validation.
				setDateToUI(!mIsMain);
			}
		}
	}
	
	/**
	 * 码流的合法性检验
	 * @param isMain true-主码流参数;false-从码流参数
	 * @return false-码流设置非法;true-码流设置合法
	 */
	private boolean validBitRate(Boolean isMain){
		// Returns true only for a non-empty bit rate with configuration and capabilities present,
		// and, while the bit rate type row is visible, a number within the stream's range; a valid
		// number is also pushed into EncodeManager.
		String strTip = "";
		/**码流的合法性检验*/
		if(mBitRateEditTex.getText().toString() != null && mBitRateEditTex.getText().toString().trim().length() > 0){
			/**图像编码的合法性检验*/
			if(mEncodeCapabilities != null && mEncodeInfo != null){
				EncodeCapOption stuCurEncodeCapabilities;
				if(isMain){
					stuCurEncodeCapabilities = mEncodeCapabilities.mainFormat[0];
				}else{
					stuCurEncodeCapabilities = mEncodeCapabilities.extraFormat[0];
				}
				
				// While the bit rate type row is hidden, the range check is skipped and the method
				// returns true without updating EncodeManager.
				if(mBitRateTypeLayout.getVisibility() != View.GONE){
					try{
						int curBitRate = Integer.valueOf(mBitRateEditTex.getText().toString().trim());
						int nMinBitRate = stuCurEncodeCapabilities.BitRateMin;
						int nMaxBitRate = stuCurEncodeCapabilities.BitRateMax;
						strTip = getString(R.string.remote_chn_bit_rate_range) + " " + nMinBitRate + "~" + nMaxBitRate;
						if(curBitRate <= nMaxBitRate && curBitRate >= nMinBitRate){
							// EncodeManager gets the value for the stream in mIsMain, not for the
							// isMain argument; every call in this class passes mIsMain.
							EncodeManager.instance().updateBitRate(mIsMain, curBitRate);
						}else{
							showToast(strTip);
							mBitRateEditTex.requestFocus();
							return false;
						}
						
					}catch(Exception e){
						// Text that Integer.valueOf cannot parse, including a number too large for
						// an int, lands here.
						showToast(ErrorHelper.getError(20001, getActivity()));
						mBitRateEditTex.requestFocus();
						return false;
					}					
				}
			}else{
				// Missing configuration or capabilities fail without a toast.
				return false;
			}
		}else{
			showToast(getString(R.string.remote_chn_bit_rate_not_null));
			mBitRateEditTex.requestFocus();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Rejects an empty name, a name that UIUtility.stringFilter refuses, and a name over 64 UTF-8
	 * bytes; each failure shows a toast and focuses the name box.
	 */
	private boolean validChannelName(String channelNameString)
	{
		if(channelNameString == null || channelNameString.length()<= 0){
			showToast(getString(R.string.remote_chn_chn_name_null));	
			mChannelNameEditTex.requestFocus();
			return false;
		}else{		
			if(!UIUtility.stringFilter(channelNameString)){
				showToast(getString(R.string.common_name_invalid));
				mChannelNameEditTex.requestFocus();
				return false;
			}else{
				try {
					// The limit is in bytes, not characters: 22 CJK characters take 66 bytes and
					// are rejected, while 64 ASCII characters pass.
					byte[] byteArray = channelNameString.getBytes("utf-8");
					if(byteArray.length > 64){
						showToast(getString(R.string.remote_chn_chn_name_too_long));	
						mChannelNameEditTex.requestFocus();
						return false;
					}
				} catch (UnsupportedEncodingException e) {
					showToast(getString(R.string.common_msg_unknow_error));	
					mChannelNameEditTex.requestFocus();
					return false;
				}
			}

		}
		
		return true;
	}
	
	/**
	 * Toggles the video switch's selected state and records the new value in EncodeManager for the
	 * shown stream; nothing is sent to the device until save.
	 */
	private void updateVideoEnable(View view)
	{
		if(mEncodeInfo == null)	{ return ; }
		
		boolean videoEnable = true;
		if(view.isSelected()){
			videoEnable = false;
		}
		
		view.setSelected(videoEnable);
		// Turning video off also shows audio as off and locks it, but the audio flag held by
		// EncodeManager is not changed here; turning video on unlocks audio and leaves it
		// unselected.
		if(!videoEnable){
			mAudioSwitch.setSelected(false);
			mAudioSwitch.setEnabled(false);
		}else{
			mAudioSwitch.setEnabled(true);
		}
		
		EncodeManager.instance().updateVideoEnable(mIsMain, videoEnable);
	}
	
	/**
	 * Toggles the audio switch and records the new value in EncodeManager for the shown stream.
	 */
	private void updateAudioEnable(View view)
	{
		if(mEncodeInfo == null)	{ return ; }
		
		boolean audioEnable = true;
		if(view.isSelected()){
			audioEnable = false;
		}
		
		view.setSelected(audioEnable);
		EncodeManager.instance().updateAudioEnable(mIsMain, audioEnable);
	}
	
	/**
	 * This and the next two updates go to the device with the device and channel, behind a wait
	 * dialog that stays until a callback such as onGetEncodeConfig hides it; the current index
	 * changes only when setDateToUI redraws.
	 */
	private void updateEncodeType(int position) {
		showProgressDialog(getString(R.string.common_msg_wait),false);
		String encodeType = mEncodeTypeList.get(position);
		EncodeManager.instance().updateEncodeType(mLoginDevice,mChannelMun,mIsMain,encodeType);		
	}
		
	private void updateResolution(int position) {
		showProgressDialog(getString(R.string.common_msg_wait),false);
		String resolution = mResolutionList.get(position);
		EncodeManager.instance().updateResolution(mLoginDevice,mChannelMun,mIsMain,resolution);
	}
	
	private void updateFrameRate(int position) {
		showProgressDialog(getString(R.string.common_msg_wait), false);
		int frameRate = Integer.valueOf(mFrameRateList.get(position));
		EncodeManager.instance().updateFrameRate(mLoginDevice, mChannelMun, mIsMain, frameRate);
	}
	
	/**
	 * Applied at once without a device call: the index, EncodeManager's copy and the text are
	 * updated, and the first entry hides the quality row just as setDateToUI does.
	 */
	private void updateBitRateType(int position) {
		this.mCurBitRateTypeIndex = position;
		EncodeManager.instance().updateBitRateControl(mIsMain, position);
		mBitRateTypeText.setText(mBitRateTypeList.get(position));
		if(position == 0){
			this.setQualiyEnable(false);
		}else{
			this.setQualiyEnable(true);
		}
	}
	
	/**
	 * The row is GONE rather than INVISIBLE; validBitRate looks only at the bit rate type row, so
	 * hiding quality does not affect it.
	 */
	private void setQualiyEnable(boolean enable){
		if(!enable){
			mQualityLayout.setVisibility(View.GONE);
		}else{
			mQualityLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateQuality(int position) {
		// This is a local change only. EncodeManager.updateQuality adds back the +1 that
		// setDateToUI removes.
		this.mCurQualityIndex = position;
		// The picked 0-based position is passed on as it is, and the text uses the same position
		// in mQualityList.
		EncodeManager.instance().updateQuality(mIsMain, position);
		mQualotyText.setText(mQualityList.get(position));
	}
	
	/**
	 * Works in the parent fragment's child manager: it hides the fragment in right_fragment and
	 * adds the spinner to spinner_fragment, both under one back stack entry, so back brings the
	 * settings again.
	 */
	private void switchContent(Fragment o2) {
		FragmentManager fm = this.getParentFragment().getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment o1 = fm.findFragmentById(R.id.right_fragment);
		ft.hide(o1);
		ft.add(R.id.spinner_fragment, o2);
		ft.addToBackStack(null);
		// Committing with state loss allowed keeps a commit made after the state is saved from
		// throwing.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Each SpinnerItem keeps its list index, and eventID goes into the spinner's arguments, so
	 * handleMessege can tell which list a returned position belongs to.
	 */
	private void goToSpinner(List<String> allList ,int currentIndex, String title, int eventID) {
		if (mIsGoingToSpinner) {
			return;
		} else {
			mIsGoingToSpinner = true;
		}
		List<SpinnerItem> spinnerItemList = new ArrayList<SpinnerItem>();
		for (int i = 0; i < allList.size(); i++) {
			SpinnerItem spinnerItem = new SpinnerItem(allList.get(i), i);
			// At most one item is ticked; an index outside the list ticks none.
			if (i == currentIndex) {
				spinnerItem.isChecked = true;
			}
			spinnerItemList.add(spinnerItem);
		}
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(spinnerItemList, false, getActivity());
		CommonSpinnerFragment commonSpinnerFragment = CommonSpinnerFragment.createInstance(spinnerAdapter);
		Bundle bundle = CommonSpinnerFragment.getBundleByParams(title, false, eventID);
		commonSpinnerFragment.setArguments(bundle);
		switchContent(commonSpinnerFragment);
	}	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Taps that UIUtility.isFastDoubleClick reports for the same view ID are dropped before
		// any action runs.
		if(UIUtility.isFastDoubleClick(id)){
			return;
		}
		switch (id) {
			case R.id.devicemanager_main_btn:
			case R.id.devicemanager_extra_btn:
				// Both tabs go to the same toggle in setTabChanged.
				setTabChanged();
				break;
			case R.id.devicemanager_encode_layout:
				goToSpinner(mEncodeTypeList, mCurEncodeTypeIndex, 
							UIUtility.removeColon(getString(R.string.remote_chn_encode_type)), 
							AppDefine.EventId.EVENT_ENCODETYPE_SPINNER);
				break;
			case R.id.devicemanager_video_switch:
				updateVideoEnable(v);
				break;
			case R.id.devicemanager_audio_switch:
				updateAudioEnable(v);
				break;
			case R.id.devicemanager_resolution_layout:
				goToSpinner(mResolutionList, mCurResolutionIndex, 
						UIUtility.removeColon(getString(R.string.remote_chn_resolution)), 
						AppDefine.EventId.EVENT_RESOLUTION_SPINNER);
				break;
			case R.id.devicemanager_framerate_layout:
				goToSpinner(mFrameRateList, mCurFrameRateIndex, 
						UIUtility.removeColon(getString(R.string.remote_chn_frame_rate)), 
						AppDefine.EventId.EVENT_FRAMERATE_SPINNER);
				break;
			case R.id.devicemanager_bitratetype_layout:
				goToSpinner(mBitRateTypeList, mCurBitRateTypeIndex, 
						UIUtility.removeColon(getString(R.string.remote_chn_bit_rate_type)), 
						AppDefine.EventId.EVENT_BITRATETYPE_SPINNER);
				break;
			case R.id.devicemanager_quality_layout:
				goToSpinner(mQualityList, mCurQualityIndex, 
						UIUtility.removeColon(getString(R.string.remote_chn_img_quality)), 
						AppDefine.EventId.EVENT_QUALITY_SPINNER);
				break;
			default:
			    break;
		}
		
	}
   
	@Override
	public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo,EncodeCapabilities encodeCapabilities, VideoStandar videoStandar) {
	    // When the fragment is not visible, the result is dropped and mEncodeInfo keeps its older
	    // value; only the dialog is closed.
	    if(!isVisible()){
	        hindProgressDialog();
	        return ;
	    }
	    
	    // The new objects are stored even when result is not 0, but the views are redrawn only on
	    // success, with the stream that is already shown.
	    mEncodeInfo = encodeInfo;
	    mEncodeCapabilities = encodeCapabilities;
	    if(result == 0){
		        this.setDateToUI(mIsMain);
	    }else{
	        showToast(ErrorHelper.getError(20003, getActivity()));
	    }
	    hindProgressDialog();		
	}


	/**
	 * Left empty; saving goes through setEncodeConfigEX, whose result arrives in
	 * onSetEncodeConfigEX.
	 */
	@Override
	public void onSetEncodeConfig(int result) {
	    
	    
	}
	
	@Override
	public void onSetEncodeConfigEX(int result) {
		if(!isVisible()){
			hindProgressDialog();
			return ;
		}	

	    // On success the name is read again from the edit box and written to the local channel
	    // record under the device's ID and this channel number, then shown as the title.
	    if(result == 0){
    		mChannelName = mChannelNameEditTex.getText().toString().trim();
    		ChannelManager.instance().updateChannelName(mChannelName, mLoginDevice.getId(), mChannelMun);
    		mTitle.setTitleText(mChannelName);
    		showToast(R.string.common_msg_save_cfg_success);		    	
	    }else{
	        showToast(ErrorHelper.getError(20004, getActivity()));
	    }
	    hindProgressDialog();
	}

	
	/**
	 * Left empty; this screen takes its data from EncodeManager in initData and from
	 * onGetEncodeConfig.
	 */
	@Override
	public void onGetEncodeConfigEX(int result,
									CFG_ENCODE_INFO encodeInfo,
									EncodeCapabilities encodeCapabilities,
									VideoStandar videoStandar,
									ArrayList<String> remoteCustomTitle) {

	}
}
