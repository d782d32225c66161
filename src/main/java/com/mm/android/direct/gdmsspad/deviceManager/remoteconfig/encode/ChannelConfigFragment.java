/*
 * Edits the video encode settings of one device channel, for either its main or its sub stream.
 * Settings come from the EncodeManager singleton and are drawn by insertView from the first entry
 * of the chosen stream. Picker and channel-chooser fragments are pushed on top and report back
 * through gotoSpinnerResult and setChoseChannelResult, and each change is handed to EncodeManager.
 * The save button validates the bit rate and channel name, then calls setEncodeConfigEX. Results
 * come back through the EncodeCallback methods, which refresh the UI or reset it through
 * clesrView.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.encode;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.commonSpinner.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.encode.EncodeManager;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements EncodeManager.EncodeCallback so that initData can register this fragment as the
 * receiver of read and save results.
 */
public class ChannelConfigFragment extends BaseFragment implements View.OnClickListener, EncodeManager.EncodeCallback{
	//下一页面返回值
	private int mCurChannel = 0;				//当前通道号
	/**
	 * Selects stuMainStream/mainFormat when true and stuExtraStream/extraFormat when false;
	 * setTabChanged flips it and insertView rewrites it.
	 */
	private boolean mIsMain = false;			//是否是主码流
	/**
	 * Set to true once a save request is sent and cleared in onSetEncodeConfigEX, so that repeated
	 * taps on save are ignored while a request is pending.
	 */
	private boolean mIsDialogShow = false;		//当前有弹出框出现，不做验证
	//通道选项
	private View mChannelLayout;
	private TextView mChannelText;				//此名称为文本框UI
	/**
	 * Rebuilt by getChannelNames with one entry per channel name, so both lists share the same
	 * indices.
	 */
	private List<String> mChannelTitles = new ArrayList<String>();		//通道名称（"通道1"、"通道2"、"通道3"）
	/**
	 * First taken from the arguments and then replaced with the list read back from
	 * ChannelManager; setTabChanged also writes the edited text into it.
	 */
	private List<String> mChannelNames;			//此名称为用户设置的通道名称
	private EditText mChannelNameText;			//通道名称设置
	
	private TextView mMainTabView;				//标签
	private TextView mSubTabView;				//标签
	
	private View mEncodeModeLayout;				//编码模式
	private TextView mEncodeModeText;			//编码模式
	private ImageView mVideoCheckBox;			//视频使能按钮
	private ImageView mAudioCheckBux;			//音频使能按钮
	
	private View mResolutionLayout;				//分辨率
	private TextView mResolutionText;			//分辨率
	
	private View mFrameRateLayout;				//帧率
	private TextView mFrameRateText;			//帧率
	
	private View mBitRateControlLayout;			//码流控制
	private TextView mBitRateControlText;		//码流控制
	
	private View mQualityLayout;				//质量
	private TextView mQualityText;				//质量
	
	private View mBitRateLayout;				//位率
	private EditText mBitRatText;				//位率
	
	private View mVideoLayout;	                    // 视频使能

	//数据部分
	private int mCurEncodeTypeIndex;			//当前编码类型
	private int mCurResolutionIndex;			//当前分辨率类型
	/**
	 * Equals the frame rate minus one, because mFrameRateList starts at 1.
	 */
	private int mCurFrameRateIndex;				//当前帧率类型
	/**
	 * Used as a direct index into mBitRateTypeList, which holds a single entry for MJPEG.
	 */
	private int mCurBitRateTypeIndex;			//当前码流控制类型
	private int mCurQualityIndex;				//当前质量类型
	
	private List<String> mResolutionList = new ArrayList<String>();		//分辨率类型//可供选择
	/**
	 * Filled by insertView with 1..FPSMax.
	 */
	private List<Integer> mFrameRateList = new ArrayList<Integer>();		//帧率类型//可供选择
	private List<String> mEncodeTypeList = new ArrayList<String>();		//编码类型//可供选择
	/**
	 * Replaced in insertView by either the full resource array or a one-element list for MJPEG.
	 */
	private List<String> mBitRateTypeList = new ArrayList<String>();		//码流控制类型//可供选择
	private List<String> mQualityList = new ArrayList<String>();			//质量类型//可供选择
	private Device mDevice;
	/**
	 * Null means no usable configuration; the pickers, the toggles, the tab switch and save all do
	 * nothing while it is null.
	 */
	private CFG_ENCODE_INFO mEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	/**
	 * The fragment that opened this one; exit calls its setCallback only when it is a
	 * TeleConfigListFragment.
	 */
	private Fragment mFragment;
	
	/**
	 * The caller must still set arguments with "deviceId" and "channelNames" before the view is
	 * created, because initData reads both.
	 */
	public static Fragment getInstance(Fragment fragment){
		ChannelConfigFragment mFragment = new ChannelConfigFragment();
		mFragment.mFragment = fragment;
		return mFragment;
	}

	@Override
	public void handleMessege(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// initData must run first: getViewElement reads mDevice and ends with insertView, which
		// needs mEncodeInfo and the channel lists.
		initData();
		getViewElement(view);
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel_config, container, false);
		return view;
	}
	
	/**
	 * Tells the opening list fragment through setCallback, then pops this fragment off the back
	 * stack.
	 */
	private void exit(){
		if(mFragment != null && mFragment instanceof TeleConfigListFragment){
			((TeleConfigListFragment) mFragment).setCallback();
		}
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}
	
	/**
	 * Takes the configuration and capabilities that EncodeManager already holds instead of
	 * requesting them. If the "channelNames" argument is missing, the option lists and the
	 * callback registration are skipped.
	 */
	private void initData(){
		int id = getArguments().getInt("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(id);
		if(mDevice != null){
			mEncodeInfo = EncodeManager.instance().getEncodeInfo();
			mEncodeCapabilities = EncodeManager.instance().getEncodeCapabilities();
			mChannelNames = getArguments().getStringArrayList("channelNames");
			if(mChannelNames != null){
				// Non-empty names are written to ChannelManager first, so that getChannelNames
				// reads back the updated values.
				if(mChannelNames.size() > 0){
					//保存通道名称
					ChannelManager.instance().updateChannelNames(mDevice.getId(), mChannelNames.toArray(new String[mChannelNames.size()]));
				}
				getChannelNames();
				mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
				mQualityList = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));
				// From here on, onGetEncodeConfig and onSetEncodeConfigEX calls are delivered to
				// this fragment.
				EncodeManager.instance().setCallback(this);
			}
		}
	}
	
	private void getChannelNames(){
		mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(mDevice.getId());
		mChannelTitles.clear();
		for (int i = 0; i < mChannelNames.size(); i++) {
			// Locale.US keeps the digits ASCII; index 0 gives " 01", which is appended to the
			// channel label string.
			String s = String.format(Locale.US, " %02d", i + 1);
			mChannelTitles.add(i, getString(R.string.remote_chn_num) + s);
		}
	}
	
	//*****UI、交互部分*****//
	private void getViewElement(View view){
		TextView title_center = (TextView)view.findViewById(R.id.title_center);
		title_center.setText(mDevice.getDeviceName());
		
		ImageView title_left = (ImageView)view.findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_btn_back);
		title_left.setOnClickListener(this);
		ImageView title_right = (ImageView)view.findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(this);
		
		//通道选项
		mChannelLayout = view.findViewById(R.id.channel_lable);
		mChannelText = (TextView) view.findViewById(R.id.channel_text);
		mChannelNameText = (EditText) view.findViewById(R.id.channel_name_text);
		mChannelNameText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogHelper.i("info", "l:"+s.length(), null);
				// Reaching exactly 32 characters drops the last one, so typing stops at 31. The
				// setText call fires this watcher again with 31 characters, and neither branch
				// matches that.
				if (s.length() == 32) {
					CharSequence l = s.subSequence(0, s.length() - 1);
					mChannelNameText.setText(l);
					mChannelNameText.setSelection(l.length());
				}else if(s.length() > 32 && !s.toString().contains("...")) {
					CharSequence l = s.subSequence(0, 31);
					mChannelNameText.setText(l.toString() + "...");
					mChannelNameText.setSelection((l.toString()+"...").length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mChannelNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, the "..." marker is removed, so the user edits only the real text.
				if(hasFocus){
					String s = mChannelNameText.getText().toString();
					if(s.contains("...")){
						s = s.replace("...", "");
						mChannelNameText.setText(s);
						mChannelNameText.setSelection(s.length());
						mChannelNameText.setFocusable(true);
						mChannelNameText.setFocusableInTouchMode(true);  
						mChannelNameText.requestFocus();
						showInputMethod();
					}
				}
			}
		});
		// Keeps the name field from holding focus when the screen opens.
		mChannelNameText.clearFocus();
		
		//标签
		mMainTabView = (TextView) view.findViewById(R.id.tab_main);
		mSubTabView = (TextView) view.findViewById(R.id.tab_sub);
        
		// 视频选项
		mEncodeModeLayout = view.findViewById(R.id.encode_mode_lable);
		mEncodeModeText = (TextView) view.findViewById(R.id.encode_mode_text);
		mVideoCheckBox = (ImageView) view.findViewById(R.id.video_enable_btn);
		mAudioCheckBux = (ImageView) view.findViewById(R.id.audio_enable_btn);

		mResolutionLayout = view.findViewById(R.id.resolution_lable);
		mResolutionText = (TextView) view.findViewById(R.id.resolution_text);
		
		mFrameRateLayout = view.findViewById(R.id.framerate_lable);
		mFrameRateText = (TextView) view.findViewById(R.id.framerate_text);
		
		mBitRateControlLayout = view.findViewById(R.id.bitrate_control_lable);
		mBitRateControlText = (TextView) view.findViewById(R.id.bitrate_control_text);
		
		mQualityLayout = view.findViewById(R.id.quality_lable);
		mQualityText = (TextView) view.findViewById(R.id.quality_text);
		
		mBitRateLayout = view.findViewById(R.id.bitrate_lable);
		mBitRatText = (EditText) view.findViewById(R.id.bitrate_text);
		
		mVideoLayout = view.findViewById(R.id.video_enable_lable);

        // 事件响应
		mChannelLayout.setOnClickListener(this);
		mMainTabView.setOnClickListener(this);
		mSubTabView.setOnClickListener(this);
		mEncodeModeLayout.setOnClickListener(this);
		mVideoCheckBox.setOnClickListener(this);
		mAudioCheckBux.setOnClickListener(this);
		mResolutionLayout.setOnClickListener(this);
		mFrameRateLayout.setOnClickListener(this);
		mBitRateControlLayout.setOnClickListener(this);
		mQualityLayout.setOnClickListener(this);

		// The first display is the sub stream of channel 0, using the configuration cached in
		// initData.
		insertView(false, 0);
	}
	
/*****************************初始化界面************************************************/
	private void clesrView(){
		mEncodeInfo = null;
		mChannelNameText.setText(mChannelNames.get(mCurChannel));
        // 编码类型
        mEncodeTypeList.clear();
		mEncodeModeText.setText("");
        // 使能按钮
		mVideoCheckBox.setSelected(false);
		mAudioCheckBux.setSelected(false);
        // 分辨率
		mResolutionList.clear();
		mResolutionText.setText("");
        // 帧率
		mFrameRateList.clear();
		mFrameRateText.setText("");
		mBitRatText.setText("");
		Toast.makeText(getActivity(), getString(R.string.common_msg_get_cfg_failed), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Fills every control from mEncodeInfo and mEncodeCapabilities for the stream chosen by
	 * ismain; the channel comes from mCurChannel.
	 */
	private void insertView(boolean ismain, int channel){
		if(mEncodeInfo != null){
			mChannelText.setText(mChannelTitles.get(mCurChannel));
			mChannelNameText.setText(mChannelNames.get(mCurChannel));
			CFG_VIDEOENC_OPT stuInfo;
			EncodeCapOption option;
			if(ismain){
				mVideoLayout.setVisibility(View.GONE);
				stuInfo = mEncodeInfo.stuMainStream[0];
				option = mEncodeCapabilities.mainFormat[0];
				mMainTabView.setSelected(true);
				mSubTabView.setSelected(false);
				mIsMain = true;
			}else{
				mVideoLayout.setVisibility(View.VISIBLE);
				stuInfo = mEncodeInfo.stuExtraStream[0];
				option = mEncodeCapabilities.extraFormat[0];
				mMainTabView.setSelected(false);
				mSubTabView.setSelected(true);
				mIsMain = false;
			}
			
			//编码类型
			mEncodeTypeList = (ArrayList<String>) option.VideoCompressionTypes;
			String strType = "";
			// ECNAME is indexed by the device's compression value; if its name is not among the
			// capable types, strType stays empty.
			if(mEncodeTypeList.contains(LocalConfigCapUtil.ECNAME[stuInfo.stuVideoFormat.emCompression])){
				int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.ECNAME[stuInfo.stuVideoFormat.emCompression]);
				strType = mEncodeTypeList.get(index);
				mCurEncodeTypeIndex = index;
			}
			// For H.264 or an unmatched type, the profile name replaces the plain type when the
			// profile is flagged and listed. emProfile is used 1-based, so the index is
			// emProfile-1.
			if((strType.equals("")||strType.equals("H.264")) &&stuInfo.stuVideoFormat.abProfile && 
					mEncodeTypeList.contains(LocalConfigCapUtil.MODEPROFILE[stuInfo.stuVideoFormat.emProfile-1])){
				int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.MODEPROFILE[stuInfo.stuVideoFormat.emProfile-1]);
				strType = mEncodeTypeList.get(index);
				mCurEncodeTypeIndex = index;
			}
				
			mEncodeModeText.setText(strType);

			//视频使能
			mVideoCheckBox.setSelected(stuInfo.bVideoEnable);
			
			// With video disabled, audio is shown as off and cannot be toggled, which matches the
			// rule in updateVideoEnable.
			if (!stuInfo.bVideoEnable) {
				//音频使能
				mAudioCheckBux.setSelected(false);
				mAudioCheckBux.setEnabled(false);
			}else{
				//音频使能
				mAudioCheckBux.setSelected(stuInfo.bAudioEnable);
				mAudioCheckBux.setEnabled(true);
			}

			//分辨率
			mResolutionList = option.VideoResolutionTypes;
			int width = stuInfo.stuVideoFormat.nWidth;
			int height = stuInfo.stuVideoFormat.nHeight;
			// If the device resolution string is not in the capability list, index 0 is shown.
			String resolution = ResolutionTransform.getImageSizeStr(width, height);
			mCurResolutionIndex = 0;
			for(int i = 0; i < mResolutionList.size(); i++){
				if(mResolutionList.get(i).equals(resolution)){
					mCurResolutionIndex = i;
					break;
				}
			}
			mResolutionText.setText(mResolutionList.get(mCurResolutionIndex));
			
			//帧率
			mFrameRateList.clear();
			// For example, FPSMax 25 gives choices 1..25; a device rate of 30 is clamped to 25,
			// and the index becomes 24.
			int FPSMax = option.FPSMax;
			for(int i = 1; i <= FPSMax; i++){
				mFrameRateList.add(i);
			}
		
			int rate = (int) stuInfo.stuVideoFormat.nFrameRate;
			if(rate > FPSMax) {
				rate = FPSMax;
			}
			mCurFrameRateIndex = rate - 1;
			mFrameRateText.setText(String.valueOf(rate));
			
			//码流控制类型
			int ctrl = stuInfo.stuVideoFormat.emBitRateControl;
			mCurBitRateTypeIndex = ctrl;
			// MJPEG offers only the first control type and forces index 0. Index 0 hides the
			// quality row, so quality is shown only for other types with a nonzero control.
			if (strType.equals("MJPEG")) {
				setQualiyEnable(false);
				mBitRateTypeList = Arrays.asList(new String[]{getResources().getStringArray(R.array.remote_chn_bit_rate_type)[0]});
				mCurBitRateTypeIndex = 0;
			} else {
				setQualiyEnable(true);
				mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
			}
			if(mCurBitRateTypeIndex == 0){
				setQualiyEnable(false);
			}
			mBitRateControlText.setText(mBitRateTypeList.get(mCurBitRateTypeIndex));
			
			//质量
			int qlty = stuInfo.stuVideoFormat.emImageQuality - 1;
			mCurQualityIndex = qlty;
			if(qlty > mQualityList.size() - 1){
				qlty = mQualityList.size() - 1;
			}
			if(qlty < 0){
				qlty = 0;
			}
			mCurQualityIndex = qlty;
			mQualityText.setText(mQualityList.get(qlty));
			
			//位率
			int bitRate = stuInfo.stuVideoFormat.nBitRate;
			int mMinBitRate = option.BitRateMin;
			int mMaxBitRate = option.BitRateMax;
			if (bitRate < mMinBitRate) {
				bitRate = mMinBitRate;
			}
			if(bitRate > mMaxBitRate){
				bitRate = mMaxBitRate;
			}
			mBitRatText.setText(String.valueOf(bitRate));
		}else{
			clesrView();
		}
	}
	
	/**
	 * False hides the quality row and true shows it.
	 */
	private void setQualiyEnable(boolean isMjpg){
		if(!isMjpg){
			mQualityLayout.setVisibility(View.GONE);
		}else{
			mQualityLayout.setVisibility(View.VISIBLE);
		}
	}
	
/**************************更改视频参数***************************************************/
	private void updateEncodeType(int index){
		// The progress dialog stays up until a callback such as onGetEncodeConfig hides it.
		showProgressDialog(R.string.common_msg_get_cfg, false);
		String encodeType = mEncodeTypeList.get(index);
		EncodeManager.instance().updateEncodeType(mDevice, mCurChannel, mIsMain, encodeType);
	}
	
	private void updateResolution(int index){
		showProgressDialog(R.string.common_msg_get_cfg, false);
		String resolution = mResolutionList.get(index);
		EncodeManager.instance().updateResolution(mDevice, mCurChannel, mIsMain, resolution);
	}
	
	private void updateFramerate(int index){
		showProgressDialog(R.string.common_msg_get_cfg, false);
		int framerate = mFrameRateList.get(index);
		EncodeManager.instance().updateFrameRate(mDevice, mCurChannel, mIsMain, framerate);
	}
	
	/**
	 * Unlike the type, resolution and frame rate updates, this one only changes EncodeManager's
	 * stored value and the UI, with no progress dialog. Index 0 hides quality.
	 */
	private void updateBitRateControl(int index){
		mCurBitRateTypeIndex = index;
		EncodeManager.instance().updateBitRateControl(mIsMain, index);
		
		//更改界面
		mBitRateControlText.setText(mBitRateTypeList.get(index));
		if(index == 0){
			setQualiyEnable(false);
		}else{
			setQualiyEnable(true);
		}
	}
	
	private void updateQuality(int index){
		mCurQualityIndex = index;
		// Passes the 0-based list index, not the 1-based value that insertView reads from the
		// device.
		EncodeManager.instance().updateQuality(mIsMain, index);
		
		//更改界面
		mQualityText.setText(mQualityList.get(index));
	}
	
	private void choseChannel(){
		String[] mChannelNamesStr = new String[mChannelTitles.size()];
		mChannelTitles.toArray(mChannelNamesStr);
		Bundle bundle = new Bundle();
		// Sends the current channel as the preselected one; the result comes back through
		// setChoseChannelResult.
		bundle.putInt("type", 100);
		bundle.putIntArray("usefulChannel", new int[]{mCurChannel});
		bundle.putStringArray("channelNames", mChannelNamesStr);
		Fragment fragment = ChannelChooseFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}
	
	/**
	 * 切换码流类型时调用此方法
	 */
	private void setTabChanged(){
		if(mEncodeInfo != null){
			// Saves the edited name before redrawing, because insertView overwrites the field from
			// mChannelNames.
			mChannelNames.set(mCurChannel, mChannelNameText.getText().toString().trim());
			// The bit rate entered for the current stream must be valid and stored before the
			// other stream is shown; otherwise the tab stays as it is.
			if(validBitRate(mIsMain)){
				validBitRate(mIsMain);
				mIsMain = !mIsMain;
				insertView(mIsMain, mCurChannel);
			}
		}
	}
	
	//验证编码位率
	private boolean validBitRate(Boolean mainSelected){
		boolean valid = true;
		if(mBitRatText.getText().toString() != null && mBitRatText.getText().toString().trim().length() > 0){
			if(mEncodeCapabilities != null && mEncodeInfo != null){
				EncodeCapOption option;
				if(mainSelected){
					option = mEncodeCapabilities.mainFormat[0];
				}else{
					option = mEncodeCapabilities.extraFormat[0];
				}
				if(mBitRateLayout.getVisibility() == View.GONE){
					return true;
				}else{
					try {
						int bitRate = Integer.valueOf(mBitRatText.getText().toString().trim());
						int min = option.BitRateMin;
						int max = option.BitRateMax;
						String msg = getString(R.string.remote_chn_bit_rate_range) + " " + min + "~" + max;
						if(bitRate <= max && bitRate >= min){
							EncodeManager.instance().updateBitRate(mIsMain, bitRate);
						}else{
							showToast(msg);
							mBitRatText.requestFocus();
							valid = false;
						}
					} catch (Exception e) {
						showToast(ErrorHelper.getError(20001, getActivity()));
						mBitRatText.requestFocus();
						valid = false;
					}
				}
			}else{
				// Without capabilities or a configuration there is nothing to check against, so
				// the value is rejected.
				valid = false;
			}
		}else{
			showToast(getString(R.string.remote_chn_bit_rate_not_null));
			mBitRatText.requestFocus();
			valid = false;
		}
		
		return valid;
	}
	
	//验证通道名
	private boolean validChannelName(){
		boolean valid = true;
		if(mChannelNameText.getText().toString() != null && mChannelNameText.getText().toString().trim().length() > 0){
			try {
				if(!UIUtility.stringFilter(mChannelNameText.getText().toString())){
					showToast(R.string.common_name_invalid);
					mChannelNameText.requestFocus();
					valid = false;
				}else{
					byte[] bte = mChannelNameText.getText().toString().trim().getBytes("utf-8");
					if(bte.length > 64){
						showToast(R.string.remote_chn_chn_name_too_long);
						mChannelNameText.requestFocus();
						valid = false;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			showToast(R.string.remote_chn_chn_name_null);
			mChannelNameText.requestFocus();
			valid = false;
		}
		
		return valid;
	}
	
	
	
	//是否启动视频
	private void updateVideoEnable(){
		if(mEncodeInfo != null){
			boolean select = true;
			if(mVideoCheckBox.isSelected()){
				select = false;
			}
			mVideoCheckBox.setSelected(select);
			
			if(!select){
				mAudioCheckBux.setSelected(false);
				mAudioCheckBux.setEnabled(false);
			}else{
				mAudioCheckBux.setEnabled(true);
			}
			EncodeManager.instance().updateVideoEnable(mIsMain, select);
		}
	}
	
	
	//是否启动音频
	private void updateAudioEnable(){
		if(mEncodeInfo != null){
			boolean select = true;
			if(mAudioCheckBux.isSelected()){
				select = false;
			}
			mAudioCheckBux.setSelected(select);
			EncodeManager.instance().updateAudioEnable(mIsMain, select);
		}
	}


	@Override
	public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCap,
								  VideoStandar videoStandar) {
		// If the fragment is gone, the dialog is still hidden but no views are touched.
		if(isDetached() || getActivity() == null) {
			hindProgressDialog();
			return;
		}
		// The values are stored even on failure, but clesrView then sets mEncodeInfo back to null.
		mEncodeInfo = encodeInfo;
		mEncodeCapabilities = encodeCap;
		if(result == 0){
			// Redraws the stream that is currently selected, so a channel change keeps the main or
			// sub choice.
			insertView(mIsMain, mCurChannel);
		}else{
			clesrView();
			showToast(ErrorHelper.getError(20003, getActivity()));
		}
		hindProgressDialog();
	}
	
	@Override
	public void onSetEncodeConfigEX(int result) {
		// Hidden before the attach check, so the dialog closes even when the fragment is detached.
		hindProgressDialog();
		if(isDetached() || getActivity() == null) {
			return;
		}
		if(result == 0){
			// After a successful save, the new name goes into the local channel store and the
			// titles and names are rebuilt from it.
			ChannelManager.instance().updateChannelName(mChannelNameText.getText().toString().trim(), mDevice.getId(), mCurChannel);
			getChannelNames();
			showToast(R.string.common_msg_save_cfg_success);
		}else if(result == -2147483623){
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, getActivity()));
		}else{
			showToast(ErrorHelper.getError(20004, getActivity()));
		}
		// Allows saving again; this is reached only while attached.
		mIsDialogShow = false;
	}

	@Override
	public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCap,
									VideoStandar videoStandar, ArrayList<String> channelNames) {

	}

	@Override
	public void onSetEncodeConfig(int result) {
		
	}
	
	/**
	 * Event ids match those set in gotoSpinner, and only the first selected index is used; unknown
	 * ids are ignored.
	 */
	public void gotoSpinnerResult(int eventId, ArrayList<Integer> selectedIds){
		int index = selectedIds.get(0);
		switch (eventId) {
		case 108:
			updateEncodeType(index);
			break;
		case 110:
			updateResolution(index);
			break;
		case 112:
			updateFramerate(index);
			break;
		case 114:
			updateBitRateControl(index);
			break;
		case 116:
			updateQuality(index);
			break;
		}
	}
	
	public void setChoseChannelResult(int type, int[] choosedList, int channel2){
		// The progress dialog stays up until onGetEncodeConfig runs after the configuration
		// request for the new channel.
		showProgressDialog(R.string.common_msg_get_cfg, false);
		mCurChannel = channel2;
		getChannelNames();
		mChannelText.setText(mChannelTitles.get(mCurChannel));
		mChannelNameText.setText(mChannelNames.get(mCurChannel));
		EncodeManager.instance().getEncodeConfig(mDevice, mCurChannel);
	}

	@Override
	public void onClick(View v) {
		// Both tab labels call setTabChanged, which flips mIsMain in either case.
		switch (v.getId()) {
		case R.id.channel_lable:
			choseChannel();
			break;
		case R.id.tab_main:
			setTabChanged();
			break;
		case R.id.tab_sub:
			setTabChanged();
			break;
		case R.id.encode_mode_lable:
		case R.id.resolution_lable:
		case R.id.framerate_lable:
		case R.id.bitrate_control_lable:
		case R.id.quality_lable:
			gotoSpinner(v.getId());
			break;
		case R.id.video_enable_btn:
			updateVideoEnable();
			break;
		case R.id.audio_enable_btn:
			updateAudioEnable();
			break;
		case R.id.title_left_image:
			exit();
			break;
		case R.id.title_right_image:
			//保存编码参数至设备
			if(!mIsDialogShow){
				if(mEncodeInfo != null){
					if(!validBitRate(mIsMain) || !validChannelName()){
						return;
					}else{
						mIsDialogShow = true;
						showProgressDialog(R.string.common_msg_save_cfg, false);
						EncodeManager.instance().setEncodeConfigEX(mDevice, mCurChannel, mChannelNameText.getText().toString().trim(), mEncodeInfo);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the picker titles, the preselected index and the event id that gotoSpinnerResult
	 * later switches on. Frame rates are converted to strings for display.
	 */
	private void gotoSpinner(int lableId){
		if(mEncodeInfo != null){
			ArrayList<String> titleList = new ArrayList<String>();
			ArrayList<Integer> mList = new ArrayList<Integer>();
			int eventId = 0;
			switch (lableId) {
			case R.id.encode_mode_lable:
				mList.add(mCurEncodeTypeIndex);
				titleList.addAll(mEncodeTypeList);
				eventId = 108;
				break;
			case R.id.resolution_lable:
				mList.add(mCurResolutionIndex);
				titleList.addAll(mResolutionList);
				eventId = 110;
				break;
			case R.id.framerate_lable:
				mList.add(mCurFrameRateIndex);
				ArrayList<String> frameRateList = new ArrayList<String>();
				for (Integer integer : mFrameRateList) {
					frameRateList.add(String.valueOf(integer));
				}
				titleList.addAll(frameRateList);
				eventId = 112;
				break;
			case R.id.bitrate_control_lable:
				mList.add(mCurBitRateTypeIndex);
				titleList.addAll(mBitRateTypeList);
				eventId = 114;
				break;
			case R.id.quality_lable:
				mList.add(mCurQualityIndex);
				titleList.addAll(mQualityList);
				eventId = 116;
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("item_titles", titleList);
			bundle.putIntegerArrayList("item_selected_ids", mList);
			bundle.putInt("eventId", eventId);
			Fragment fragment = CommonSpinnerFragment.getFragment(this);
			fragment.setArguments(bundle);
			addContent(fragment);
		}
	}
	
	/**
	 * Adds the fragment over R.id.right_fragment and records it on the back stack so that back
	 * returns here. commitAllowingStateLoss lets the commit go through even after the state has
	 * been saved.
	 */
	private void addContent(Fragment fragment){
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction= fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(ChannelConfigFragment.class.getName());
		fragmentTransaction.commitAllowingStateLoss();
	}
}
