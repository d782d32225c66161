/*
 * Shows a popup-sized editor for the resolution, frame rate and bit rate of one channel's main or
 * extra stream, using the encode configuration and capabilities held by EncodeManager.
 * upDateStreamLayout turns these into three option lists, each with the index of the current
 * value, and a tap on a row opens a CommonSpinnerFragment with that list. The chosen position
 * comes back through handleFragmentEvent. Resolution and frame rate changes go to EncodeManager
 * behind a wait dialog that only the callbacks hide, while a bit rate change only edits
 * mEncodeInfo locally. Saving sends the whole mEncodeInfo, and a successful save closes the
 * screen. EncodeManager results reach this activity only between onResume and onPause, when it is
 * the registered callback.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.SpinnerAdapter;
import com.mm.android.direct.gdmsspad.adapter.SpinnerItem;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.android.direct.gdmsspad.widget.devTitle.CommonTitle;
import com.mm.android.direct.gdmsspad.widget.devTitle.TitleClickListener;
import com.mm.buss.encode.EncodeManager;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;
import java.util.List;

public class StreamCustomActivity extends BaseFragmentActivity implements View.OnClickListener, IEventHandler, EncodeManager.EncodeCallback {
	private CommonTitle mTitle;
	private View mResolutionLayout;
	private View mFrameRateLayout;
	private View mBitRateLayout;

	private TextView mResolutionText;
	private TextView mFrameRateText;
	private TextView mBitRateText;

	private boolean mIsMain = true;
	private int mChannelNum;
	private CFG_ENCODE_INFO mEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	private Device mLoginDevice;

	private List<String> mResolutionList = new ArrayList<String>();
	private List<String> mFrameRateList = new ArrayList<String>();
	private List<String> mBitRateList = new ArrayList<String>();

	private int mCurResolutionIndex;
	private int mCurFrameRateIndex;
	private int mCurBitRateIndex;

	private String mCurTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stream_custom);
		// Sizes the window to the popup body dimensions rather than full screen.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
		p.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
		getWindow().setAttributes(p);
		// initData must run first, because getViewElement ends in upDateStreamLayout, which reads
		// mEncodeInfo and mEncodeCapabilities.
		initData();
		getViewElement();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and clearing the callback in onPause detaches this activity from
		// EncodeManager results while it is not in the foreground.
		EncodeManager.instance().setCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EncodeManager.instance().setCallback(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means the screen does not survive being hidden, and any unsaved bit
		// rate change is dropped.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		// A missing extra gives -1, which selects the extra stream.
		int streamType = getIntent().getIntExtra("streamType", -1);
		// stream type 2 is the main stream
		mIsMain = streamType == 2 ? true : false;

		int deviceId = getIntent().getIntExtra("deviceId", -1);
		mLoginDevice = DeviceManager.instance().getDeviceByID(deviceId);

		mChannelNum = getIntent().getIntExtra("channelNum", 0);

		// These are not fetched from the device here, so both must already be set in EncodeManager
		// before upDateStreamLayout dereferences them.
		mEncodeInfo = EncodeManager.instance().getEncodeInfo();
		mEncodeCapabilities = EncodeManager.instance().getEncodeCapabilities();
		if (mLoginDevice == null) {

		}
	}

	private void getViewElement() {
		mResolutionLayout = findViewById(R.id.stream_resolution_layout);
		mFrameRateLayout = findViewById(R.id.stream_feamrate_layout);
		mBitRateLayout = findViewById(R.id.stream_bitrate_layout);

		mResolutionText = (TextView) findViewById(R.id.stream_resolution_name);
		mFrameRateText = (TextView) findViewById(R.id.stream_feamrate_name);
		mBitRateText = (TextView) findViewById(R.id.stream_bitrate_name);

		mResolutionLayout.setOnClickListener(this);
		mFrameRateLayout.setOnClickListener(this);
		mBitRateLayout.setOnClickListener(this);

		initTitle();
		upDateStreamLayout();

	}

	private void initTitle() {
		mTitle = (CommonTitle) findViewById(R.id.common_title);
		mTitle.setTheme(3);
		mTitle.setTitleText(getString(R.string.preview_stream_define));
		mTitle.setLeftVisibility(View.VISIBLE);
		mTitle.setLeftIcon(R.drawable.common_title_close);
		mTitle.setLeftListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightIcon(R.drawable.common_title_save);
		mTitle.setRightListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				// Any local bit rate change is inside mEncodeInfo and is sent with it;
				// onSetEncodeConfig hides this dialog.
				showProgressDialog(getString(R.string.common_msg_wait), false);
				EncodeManager.instance().setEncodeConfig(mLoginDevice, mChannelNum, mEncodeInfo);
			}
		});
	}

	private void exit() {
		// Both the close button and a successful save report RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Only element 0 of the stream and format arrays is used.
	 */
	private void upDateStreamLayout() {
		CFG_VIDEOENC_OPT encodeOpt;
		EncodeCapOption formatOpt;
		if (mIsMain) {
			encodeOpt = mEncodeInfo.stuMainStream[0];
			formatOpt = mEncodeCapabilities.mainFormat[0];
		} else {
			encodeOpt = mEncodeInfo.stuExtraStream[0];
			formatOpt = mEncodeCapabilities.extraFormat[0];
		}
		// 分辨率
		mResolutionList = formatOpt.VideoResolutionTypes;
		int width = encodeOpt.stuVideoFormat.nWidth;
		int height = encodeOpt.stuVideoFormat.nHeight;
		String strImageSize = ResolutionTransform.getImageSizeStr(width, height);
		for (int i = 0; i < mResolutionList.size(); i++) {
			if (mResolutionList.get(i).equals(strImageSize)) {
				mCurResolutionIndex = i;
				break;
			}
		}
		mResolutionText.setText(strImageSize);

		// 帧率
		mFrameRateList.clear();
		// The list holds "1" to FPSMax, so a rate's index is rate - 1. With FPSMax 0 the list is
		// empty.
		int fpsMax = formatOpt.FPSMax;
		for (int i = 1; i <= fpsMax; i++) {
			mFrameRateList.add(String.valueOf(i));
		}
		// The cast drops any fractional part of the reported rate.
		int frameRateInfo = (int) encodeOpt.stuVideoFormat.nFrameRate;
		// 如果帧率超过能力集的最大值，使用最大值
		if (frameRateInfo > fpsMax) {
			frameRateInfo = fpsMax;
		}
		// Example: FPSMax 25 and a reported 30 clamp to 25, giving index 24. A reported 0 gives
		// index -1, which marks no spinner item as checked.
		mCurFrameRateIndex = frameRateInfo - 1;
		mFrameRateText.setText(String.valueOf(frameRateInfo));

		// 码率
		int infoBitRate = encodeOpt.stuVideoFormat.nBitRate;
		int maxBitRate = formatOpt.BitRateMax;
		int minBitRate = formatOpt.BitRateMin;
		// The bit rate is clamped into [BitRateMin, BitRateMax]. For example, min 64, max 8192 and
		// a reported 10000 give 8192.
		if (infoBitRate < minBitRate) {
			infoBitRate = minBitRate;
		}
		if (infoBitRate > maxBitRate) {
			infoBitRate = maxBitRate;
		}
		mBitRateList = LocalConfigCapUtil.getBitRateStrs(minBitRate, infoBitRate, maxBitRate);
		// This is -1 if the generated list has no entry equal to the clamped value, and then no
		// item is checked.
		mCurBitRateIndex = mBitRateList.indexOf(String.valueOf(infoBitRate));
		mBitRateText.setText(String.valueOf(infoBitRate));

	}

	private void updateResolution(int position) {
		showProgressDialog(getString(R.string.common_msg_wait), false);
		String imageSizeStr = mResolutionList.get(position);
		// The resolution is sent as the display string from the capability list, which
		// EncodeManager has to interpret.
		EncodeManager.instance().updateResolution(mLoginDevice, mChannelNum, mIsMain, imageSizeStr);
	}

	/**
	 * No device call and no dialog here. The value is only written into mEncodeInfo and takes
	 * effect when the save button sends it.
	 */
	private void updateBitRate(int position) {
		// 码率
		int bitRate;
		CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(mIsMain, mEncodeInfo);
		bitRate = Integer.valueOf(mBitRateList.get(position));
		// The returned object is the one nested inside mEncodeInfo, so this assignment changes
		// mEncodeInfo directly.
		videoFormat.nBitRate = bitRate;

		mCurBitRateIndex = position;
		mBitRateText.setText(mBitRateList.get(position));
	}

	private void updateFrameRate(int position) {
		// 帧率
		showProgressDialog(getString(R.string.common_msg_wait), false);
		// The list entry is parsed back into a number; it equals position + 1.
		int frameRate = Integer.valueOf(mFrameRateList.get(position));
		EncodeManager.instance().updateFrameRate(mLoginDevice, mChannelNum, mIsMain, frameRate);
	}

	private CFG_VIDEO_FORMAT getVideoFormatByStreamType(boolean isMainStream, CFG_ENCODE_INFO info) {
		CFG_VIDEO_FORMAT format;
		if (isMainStream) {
			format = info.stuMainStream[0].stuVideoFormat;
		} else {
			format = info.stuExtraStream[0].stuVideoFormat;
		}
		return format;
	}

	/**
	 * Each item carries its list index, so the position returned through handleFragmentEvent
	 * indexes the same list. eventId tells handleFragmentEvent which setting was changed.
	 */
	private void goToSpinner(List<String> list, int checkedPos, String title, int eventId) {
		List<SpinnerItem> itemData = new ArrayList<SpinnerItem>();
		for (int i = 0; i < list.size(); i++) {
			SpinnerItem item = new SpinnerItem(list.get(i), i);
			if (i == checkedPos) {
				item.isChecked = true;
			}
			itemData.add(item);
		}
		SpinnerAdapter adapter = new SpinnerAdapter(itemData, false, this);
		CommonSpinnerFragment fragment = CommonSpinnerFragment.createInstance(adapter);
		Bundle arg = CommonSpinnerFragment.getBundleByParams(title, false, eventId);
		arg.putInt("titleTheme", 3);
		fragment.setArguments(arg);
		switchContent(fragment);
	}

	private void switchContent(Fragment f) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.spinner_fragment, f);
		// Committing this way does not throw if state has already been saved; the change can then
		// be lost on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		int resID = v.getId();
		switch (resID) {
		case R.id.stream_resolution_layout:
			mCurTitle = getString(R.string.preview_resolution);
			goToSpinner(mResolutionList, mCurResolutionIndex, mCurTitle, AppDefine.EventId.EVENT_RESOLUTION_SPINNER);
			break;
		case R.id.stream_feamrate_layout:
			mCurTitle = getString(R.string.preview_feamrate);
			goToSpinner(mFrameRateList, mCurFrameRateIndex, mCurTitle, AppDefine.EventId.EVENT_FRAMERATE_SPINNER);
			break;
		case R.id.stream_bitrate_layout:
			mCurTitle = getString(R.string.preview_bitrate);
			goToSpinner(mBitRateList, mCurBitRateIndex, mCurTitle, AppDefine.EventId.EVENT_BITRATE_SPINNER);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleFragmentEvent(int eventId, Bundle data, int arg1) {
		// The position is only meaningful while the matching list is unchanged since the spinner
		// opened, because upDateStreamLayout rebuilds these lists.
		int position = data.getInt("position");
		switch (eventId) {
		case AppDefine.EventId.EVENT_RESOLUTION_SPINNER:
			updateResolution(position);
			break;
		case AppDefine.EventId.EVENT_FRAMERATE_SPINNER:
			updateFrameRate(position);
			break;
		case AppDefine.EventId.EVENT_BITRATE_SPINNER:
			updateBitRate(position);
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetEncodeConfig(int errorID, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities caps, VideoStandar videoStand) {
		// Once the activity is finishing, results are ignored and no UI is touched.
		if (!isFinishing()) {
			hideProgressDialog();
			// The configuration and capabilities are stored whatever errorID is; only the layout
			// refresh depends on success.
			mEncodeInfo = encodeInfo;
			mEncodeCapabilities = caps;
			if (errorID == 0) {
				upDateStreamLayout();
			} else {
				showToast(ErrorHelper.getError(20003, this));
			}
		}
	}

	@Override
	public void onSetEncodeConfig(int errorID) {
		if (!isFinishing()) {
			hideProgressDialog();
			if (errorID == 0) {
				showToast(getString(R.string.common_msg_save_cfg_success));
				// A successful save closes the popup at once.
				exit();
			} else {
				showToast(ErrorHelper.getError(20004, this));
			}
		}
	}

	@Override
	public void onGetEncodeConfigEX(int errorID, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities caps, VideoStandar videoStand, ArrayList<String> channelNames) {

	}

	@Override
	public void onSetEncodeConfigEX(int errorID) {

	}

}
