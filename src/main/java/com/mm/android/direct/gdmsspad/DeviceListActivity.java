/*
 * Shows a window-sized list of favorite groups and devices with their channels, lets the user pick
 * one channel, and returns it to the calling activity as a result. onCreate sizes the window, then
 * initData builds the element lists from the database managers, and only after that does
 * getViewElement wire the time selector, record-type buttons and adapter. The intent extra "type"
 * selects the mode: "playback_single" and "picture" add a start/end time selector checked by
 * changeDate and invalid, and playback also adds a record-type choice. Tapping a parent row
 * expands or collapses its channels, while tapping a channel sets the result and finishes. Saved
 * start and end times are read from the "dss_config" preferences and written back only in
 * playback_single mode.
 */
package com.mm.android.direct.gdmsspad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.gdmsspad.utility.TimeUtils;
import com.mm.buss.device.DeviceModule;
import com.mm.common.baseClass.BaseActivity;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.FavoriteView;
import com.mm.db.ViewChannel;
import com.mm.db.ViewChannelManager;
import com.mm.db.ViewManager;
import com.mm.logic.utility.UIUtility;
import com.mm.widgets.scrollview.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the time fields and the three record-type buttons, which
 * onClick dispatches by view id.
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener{
	
	/*列表类型*/
	private static final int DEVICEID = -2;//---设备列表
	private static final int FAVORITID = -3;//---收藏组列表
	private static final int TITLE = -4;//---标题
	private static final int GROUPPARENT = -5;//---收藏组内通道的父元素标记
	/**
	 * Rows currently displayed, in display order: the titles, groups and devices, plus the
	 * children of whichever parent is expanded. The adapter reads positions straight from this
	 * list.
	 */
	private ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
	private ListViewForScrollView mListView;
	/**
	 * Top-level rows only (both titles, each favorite group and each device), scanned on click to
	 * find the row that is already expanded.
	 */
	private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Every element built by initData, including all channel rows, in the order they will appear
	 * when their parent is expanded. Expansion copies children from here into mShowList.
	 */
	private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	private MyAdapter mAdapter;
	private ListElement mCurrentElement;
	
	/*录像类型*/
	private ImageView mNormalRecordBtn;
	private ImageView mAlarmRecordBtn;	
	private ImageView mMotionRecordBtn;
	
	/*入参*/
	private ArrayList<Integer> mOpendList;
	private String mType;
	
	/*回放、图片查找时间选择器变量*/
	private String mStartTime;
	private String mEndTime;
	private View mTimeSelectorLayout;
	private View mStartTimeLayout;
	private View mEndTimeLayout;
	private TextView mStartTimeText;
	private TextView mEndTimeText;
	private PopupWindow mTimePickerWindow;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	/**
	 * String resource id of the pending end-time error, or 0 when the range is valid. It is set by
	 * invalid, cleared by changeDate and the error dialog, and read when the picker closes.
	 */
	private int mDateError = 0;
	private int mMaxTimeSec = 10;//--可选的最大录像秒数
	private int mTimeSec = 10;//--默认时间跨度（分钟）
	/**
	 * Stays 0 unless the mode is "picture" or "playback_single". The time selector is only shown
	 * in those two modes, so invalid never uses the 0 value.
	 */
	private int mTimeError;//--录像秒数太大的提示信息

	

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.device_channel_list);
		setWindowsSize();
		initData(); 
		getViewElement();
	}
	
	/**
	 * Fits the activity window to the popup dimensions, clamping the height to the usable screen.
	 * For example, an 800 px display with a 50 px status bar leaves 750 px, so a 900 px dimension
	 * is reduced to 750 while the width is always the dimension value.
	 */
	private void setWindowsSize()
	{
		WindowManager wm  = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int wHeight = display.getHeight()-UIUtility.getStatusBarHeight(this);
		int dHeight = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		if (wHeight<=dHeight)
		{
			dHeight=wHeight;
		}
		lParams.height=dHeight;
		int dWidth = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
		lParams.width = dWidth;
		getWindow().setAttributes(lParams);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Drops all list data so the activity can be finished. The adapter is notified while mShowList
	 * is null, and getCount treats that as zero rows. The null checks let this run twice, once
	 * from a click and again from onDestroy.
	 */
	private void clear(){
		if(mShowList != null){
			mShowList.clear();
			mShowList = null;
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();				
			}
		}
		if(mAllList != null){
			mAllList.clear();
			mAllList = null;
		}
		if(mParentList != null){
			mParentList.clear();
			mParentList = null;
		}
		mCurrentElement = null;
		System.gc();
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		// The window is resized for the new orientation. In "emap" mode the activity instead
		// cancels and closes, so no selection survives the change.
		setWindowsSize();
		if ("emap".equals(mType)){
			setResult(RESULT_CANCELED);
			clear();			
			finish();	
			return;
		}
	}

	/**
	 * Reads the mode and the ids of already-open channels from the intent, then fills the three
	 * lists in the order favorites title, favorite groups, device title, then devices. Channel
	 * rows go only into mAllList, so at first the screen shows only top-level rows.
	 */
	private void initData() {
		mType = getIntent().getStringExtra("type");
		mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
		
		SharedPreferences sp = getSharedPreferences("dss_config", MODE_PRIVATE);
		// Saved times are loaded in every mode; initTimeSelector decides whether to use them.
		mStartTime = sp.getString("startTime", null);
		mEndTime = sp.getString("endTime", null);
		if("picture".equals(mType)){
			// Picture search allows at most 600 s between start and end. The default span applied
			// when the start changes is 9 minutes, which ends at :59 and stays within the limit.
			mMaxTimeSec = 600;
			mTimeSec = 9;
			mTimeError = R.string.pb_picture_time_invalid;
		}else if("playback_single".equals(mType)){
			// Playback allows up to one day (86400 s) and moves the end 60 minutes past a new
			// start. For example, a start of 10:00:00 gives an end of 11:00:59, a span of 3659 s.
			mMaxTimeSec = 86400;
			mTimeSec = 60;
			mTimeError = R.string.pb_time_invalid;
		}
		mShowList.clear();
		mAllList.clear();
		mParentList.clear();
		
		/*添加收藏组*/
		ListElement favoritTitleEle = new ListElement(TITLE, -1, getString(R.string.group_title), false, true, TITLE, null, 0, false, 1, 0, -1);
		mShowList.add(favoritTitleEle);
		mAllList.add(favoritTitleEle);
		mParentList.add(favoritTitleEle);
		List<FavoriteView> groups = ViewManager.instance().getViewsByType(0);
		for(FavoriteView group : groups){
			List<ViewChannel> channels = ViewChannelManager.instance().getChannelsByViewId(group.getId());
			// Groups with no channels get no row at all.
			if(channels.size() > 0){
				ListElement groupEle = new ListElement(group.getId(), -1, group.getName(), false, true, FAVORITID, null, 0, false, 1, 0, -1);
				mShowList.add(groupEle);
				mParentList.add(groupEle);
				mAllList.add(groupEle);
				List<ListElement> commonListElements = new ArrayList<ListElement>();
				for(ViewChannel favChannel : channels){
					Channel channel = ChannelManager.instance().getChannelByID(favChannel.getChannelId());
					if(channel != null){
						// Favorite channels are linked to their group by the group id and marked
						// with GROUPPARENT, which the adapter uses to show the device name under
						// them.
						ListElement channelEle = new ListElement(channel.getId(), channel.getNum(), channel.getName(), true, false, GROUPPARENT, group.getName(), 1, false, 1, 0, group.getId());
						/*favorite preview*/
						int previewno  = channel.getPreviewNo();
						// Channels with a preview number are added straight away and the rest are
						// appended after the loop. Under each parent, previewed channels therefore
						// come first, because expansion keeps mAllList order.
						if(previewno != -1){
							channelEle.setPreviewNum(previewno);
							mAllList.add(channelEle);
						}else{
							commonListElements.add(channelEle);
						}
					}
				}
				mAllList.addAll(commonListElements);
			}
		}
		
		/*添加设备组*/
		ListElement deviceTitleEle = new ListElement(TITLE, -1, getString(R.string.common_dev_list), false, true, TITLE, null, 0, false, 1, 0, -1);
		mShowList.add(deviceTitleEle);
		mAllList.add(deviceTitleEle);
		mParentList.add(deviceTitleEle);
		List<Device> devices = DeviceModule.instance().getAllDevice(0, this);
		for(Device device : devices){
			ListElement deviceEle = new ListElement(device.getId(), -1, device.getDeviceName(), false, true, DEVICEID, null, 0, false, 1, 0, -1);
			mShowList.add(deviceEle);
			mAllList.add(deviceEle);
			mParentList.add(deviceEle);
			List<Channel> channels = ChannelManager.instance().getNormalChannelsByDid(device.getId());
			List<ListElement> commonListElements = new ArrayList<ListElement>();
			for(Channel channel : channels){
				// Device channels take the device id as their parent value, and the click listener
				// matches on that value to find the device's children.
				ListElement channelEle = new ListElement(channel.getId(), channel.getNum(), channel.getName(), true, false, device.getId(), device.getDeviceName(), 1, false, 1, 0, -1);
				/*preview*/
				int previewno  = channel.getPreviewNo();
				if(previewno != -1){
					channelEle.setPreviewNum(previewno);
					mAllList.add(channelEle);
				}else{
					commonListElements.add(channelEle);
				}
			}
			mAllList.addAll(commonListElements);
		}
	}

	/**
	 * Order matters here. The time selector and record buttons read mType, which must already be
	 * set by initData, and the adapter reads mShowList, which initData fills.
	 */
	private void getViewElement() {
		initTimeSelector();
		initRecordTypeView();
		initScrollView();
		
		findViewById(R.id.title).setVisibility(View.VISIBLE);
		mListView = (ListViewForScrollView) findViewById(R.id.list_tree);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new DevcieItemClickListener());
		// Long press on a channel row (no children) calls createShortCut and returns true,
		// consuming the press. Long press on a title, group or device row returns false.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ListElement listElement = mShowList.get(position);
				boolean longClickable = false;
				if (!listElement.isMhasChild()){
					createShortCut(listElement);
					longClickable = true;
				}
				return longClickable;
			}
		});
	}

	/**
	 * The text shows minutes only, while the hint holds the full "yyyy-MM-dd HH:mm:ss" value. The
	 * picker and changeDate parse the hint, so it serves as the stored value for each field.
	 */
	private void initTimeSelector() {
		mTimeSelectorLayout = findViewById(R.id.playback_time_layout);
		mTimeSelectorLayout.setVisibility(View.VISIBLE);
		if("playback_single".equals(mType) || "picture".equals(mType)){
			mStartTimeLayout = findViewById(R.id.playback_starttime_edittext);
			mEndTimeLayout = findViewById(R.id.playback_finishtime_edittext);
			mStartTimeText = (TextView) findViewById(R.id.playback_starttime_text);
			mEndTimeText = (TextView) findViewById(R.id.playback_finishtime_text);
			String startTimeStr;
			String endTimeStr;
			if("picture".equals(mType)){
				// Picture mode always starts mTimeSec minutes back and ignores the saved
				// range. The end second is set to 59 so the current minute is included and the
				// start second is 0.
				Date nowDate = new Date();
				nowDate.setSeconds(59);
				endTimeStr = TimeUtils.Date2String(nowDate, "yyyy-MM-dd HH:mm");
				mEndTime = TimeUtils.Date2String(nowDate, "yyyy-MM-dd HH:mm:ss");
				nowDate = TimeUtils.addDate(nowDate, Calendar.MINUTE, -mTimeSec);
				nowDate.setSeconds(0);
				startTimeStr = TimeUtils.Date2String(nowDate, "yyyy-MM-dd HH:mm");
				mStartTime = TimeUtils.Date2String(nowDate, "yyyy-MM-dd HH:mm:ss");
			}else{
				// Playback reuses the saved range only when both ends were stored.
				if(mStartTime != null && mEndTime != null){
					Date startDate = TimeUtils.string2Date(mStartTime, "yyyy-MM-dd HH:mm:ss");
					Date endDate = TimeUtils.string2Date(mEndTime, "yyyy-MM-dd HH:mm:ss");
					startTimeStr = TimeUtils.Date2String(startDate, "yyyy-MM-dd HH:mm");
					endTimeStr = TimeUtils.Date2String(endDate, "yyyy-MM-dd HH:mm");
				}else{
					// With no saved range, playback defaults to the span from midnight today to
					// the end (:59) of the current minute.
					Date nowDate = new Date();
					nowDate.setSeconds(59);
					endTimeStr = TimeUtils.Date2String(nowDate, "yyyy-MM-dd HH:mm");
					mEndTime = TimeUtils.Date2String(nowDate, "yyyy-MM-dd HH:mm:ss");
					Date startDate = new Date();
					startDate.setHours(0);
					startDate.setMinutes(0);
					startDate.setSeconds(0);
					startTimeStr = TimeUtils.Date2String(startDate, "yyyy-MM-dd HH:mm");
					mStartTime = TimeUtils.Date2String(startDate, "yyyy-MM-dd HH:mm:ss");
				}
			}
			mStartTimeText.setText(startTimeStr);		
			mStartTimeText.setHint(mStartTime);
			mEndTimeText.setText(endTimeStr);
			mEndTimeText.setHint(mEndTime);
			mStartTimeLayout.setOnClickListener(this);
			mEndTimeLayout.setOnClickListener(this);
		}else{
			mTimeSelectorLayout.setVisibility(View.GONE);
		}
	}

	/*显示时间选择框*/
	private void showTimePickerPopWindow(final View textView){

		// The initial date and time come from the hint of the tapped field, so the picker opens at
		// the value currently shown.
		if ( textView instanceof TextView)
		{
			final int textID=textView.getId();
			Date date = TimeUtils.string2Date(((TextView) textView).getHint().toString().trim(), "yyyy-MM-dd HH:mm:ss");
			LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup ll= (ViewGroup) inflater.inflate(R.layout.playback_timepicker_layout, null);
			mDatePicker=(DatePicker) ll.findViewById(R.id.playback_date);
			mTimePicker=(TimePicker) ll.findViewById(R.id.playback_time);
			// The hour and minute are set before the change listener is attached, so filling the
			// picker does not call changeDate.
			mTimePicker.setIs24HourView(true);
			mTimePicker.setCurrentHour(date.getHours());
			mTimePicker.setCurrentMinute(date.getMinutes());
			mTimePickerWindow = new PopupWindow(ll, mListView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable is given together with focusable and outside-touchable, so a
			// touch outside closes the window and fires the dismiss listener below.
			mTimePickerWindow.setBackgroundDrawable(new BitmapDrawable());
			mTimePickerWindow.setFocusable(true);
			mTimePickerWindow.setOutsideTouchable(true);
			mTimePickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// On close, a pending end-time error shows a dialog. Confirming it restores
					// the end time stored in the tag when the picker opened and clears the error
					// state.
					if(mDateError != 0){
						showConfirmDialog(DeviceListActivity.this, mDateError, new MyAlertDialog.OnClickListener(){
							@Override
							public void onClick(MyAlertDialog dialog, int which){
								String endTimePro = (String) mEndTimeText.getTag();
								String finalDateStr = TimeUtils.Date2String(TimeUtils.string2Date(endTimePro, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm");
								mEndTimeText.setText(finalDateStr);
								mEndTimeText.setHint(endTimePro);
								mEndTimeText.setTextColor(getResources().getColor(R.color.common_list_text30_white));
								mEndTimeText.getPaint().setFlags(0);
								mEndTimeText.getPaint().setAntiAlias(true);
								mDateError = 0;		
								mEndTime = mEndTimeText.getHint().toString().trim();
							}
						});
					}
					mTimePickerWindow = null;
				}
			});

			// Date.getYear counts from 1900, so 1900 is added for the picker. Months are 0-based
			// in both APIs.
			mDatePicker.init(date.getYear()+1900, date.getMonth(), date.getDate(), new DatePicker.OnDateChangedListener(){
				public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					changeDate((TextView)textView,textID);
				}
			});

			mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					changeDate((TextView)textView,textID);
				}
			});

			if(!mTimePickerWindow.isShowing()) { 
				// Saves the end time as it was before editing, so an invalid edit can be rolled
				// back on dismiss.
				mEndTimeText.setTag(mEndTime);
				mTimePickerWindow.showAsDropDown((View)(textView.getParent().getParent()));
			}

		}
	}
	
	/**
	 * Rebuilds a Date from both pickers on every change. A start gets second 0 and an end gets
	 * second 59, so whole minutes are covered.
	 */
	private void changeDate(TextView textView,int textID){
		Date curDate=new Date(mDatePicker.getYear()-1900,mDatePicker.getMonth(),mDatePicker.getDayOfMonth());
		curDate.setHours(mTimePicker.getCurrentHour());
		curDate.setMinutes(mTimePicker.getCurrentMinute());
		if (textID==R.id.playback_starttime_text){
			curDate.setSeconds(0);
		}else{
			curDate.setSeconds(59);
		}
		String dateStr = TimeUtils.Date2String(curDate, "yyyy-MM-dd HH:mm");
		String date = TimeUtils.Date2String(curDate, "yyyy-MM-dd HH:mm:ss");
		textView.setText(dateStr);
		textView.setHint(date);
		
		// A new start always moves the end mTimeSec minutes later, which keeps the range valid, so
		// both times are stored and any error is cleared.
		if (textID==R.id.playback_starttime_text){
			Date curStartDate = curDate;
			Date curEndDate = TimeUtils.addDate(curStartDate, Calendar.MINUTE, mTimeSec);
			curEndDate.setSeconds(59);
			String endStr = TimeUtils.Date2String(curEndDate, "yyyy-MM-dd HH:mm");
			String end = TimeUtils.Date2String(curEndDate, "yyyy-MM-dd HH:mm:ss");
			mEndTimeText.setText(endStr);
			mEndTimeText.setHint(end);
			mDateError = 0;	
			mStartTime = mStartTimeText.getHint().toString().trim();
			mEndTime = mEndTimeText.getHint().toString().trim();
		}else{
			// A new end is only checked against the current start. mEndTime changes only if
			// invalid accepts it.
			Date curStartDate=TimeUtils.string2Date(mStartTimeText.getHint().toString().trim(), "yyyy-MM-dd HH:mm:ss");
			Date curEndDate = curDate;
			invalid(curStartDate,curEndDate);
		}
	}

	/**
	 * Rejects an end that is equal to or earlier than the start, or that lies more than
	 * mMaxTimeSec seconds after it. For example, in picture mode, 10:00:00 to 10:10:59 is 659 s,
	 * which exceeds 600 and sets mTimeError. The end text is struck through in red while the error
	 * stands.
	 */
	private void invalid(Date curStartDate, Date curEndDate) {
		if (mStartTimeText!=null&&mEndTimeText!=null){
			if (curStartDate.compareTo(curEndDate)>=0)
			{
				mEndTimeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线 
				mEndTimeText.getPaint().setAntiAlias(true);//设置画笔的锯齿效果 
				mEndTimeText.setTextColor(Color.RED);
				mDateError = R.string.pb_time_restrict;
			}else
			if (((curEndDate.getTime() - curStartDate.getTime())/1000) > mMaxTimeSec){
				mEndTimeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线 
				mEndTimeText.getPaint().setAntiAlias(true);//设置画笔的锯齿效果 
				mEndTimeText.setTextColor(Color.RED);
				mDateError = mTimeError;
			}else{
				mEndTimeText.setTextColor(getResources().getColor(R.color.common_list_text30_white));
				mEndTimeText.getPaint().setFlags(0);
				mEndTimeText.getPaint().setAntiAlias(true);
				mDateError = 0;
				mEndTime = mEndTimeText.getHint().toString().trim();
			}
		}
	}
	
	private void createShortCut(ListElement element) {
	}
	
	/*录像类型选择框*/
	private void initRecordTypeView() {
		View recordTypeView = findViewById(R.id.playback_type_layout);
		recordTypeView.setVisibility(View.VISIBLE);
		if("playback_single".equals(mType)){
			mNormalRecordBtn = (ImageView) findViewById(R.id.normal_checkbox);
			mAlarmRecordBtn = (ImageView) findViewById(R.id.alarm_checkbox);
			mMotionRecordBtn = (ImageView) findViewById(R.id.motion_checkbox);
			mNormalRecordBtn.setOnClickListener(this);
			mAlarmRecordBtn.setOnClickListener(this);
			mMotionRecordBtn.setOnClickListener(this);
		}else{
			recordTypeView.setVisibility(View.GONE);
		}
	}
	
	private void initScrollView(){
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.smoothScrollTo(0, 0);
	}
	
	/*获取用户选择的录像类型，-1代表没选择*/
	private int getRecordFileType(){
		// Checks the buttons in order and returns 0, 1 or 2 for the first selected one, or -1 if
		// none is selected. It is only called in "playback_single", the only mode where the
		// buttons are assigned.
		return mNormalRecordBtn.isSelected() ? 0 : mAlarmRecordBtn.isSelected() ? 1 : mMotionRecordBtn.isSelected() ? 2 : -1 ;
	}
   	
	@Override
	protected void onDestroy() {
		// The range is saved before clear runs, so the next playback session can reuse it.
		if("playback_single".equals(mType)){
			SharedPreferences tSharedPreferences = getSharedPreferences("dss_config", MODE_PRIVATE);
			SharedPreferences.Editor tEditor = tSharedPreferences.edit();
			tEditor.putString("startTime", mStartTime);
			tEditor.putString("endTime", mEndTime);
			tEditor.commit();
		}
		DBHelper.instance().close();
		clear();
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	class ViewHolder{
		TextView title;
		TextView secondTitle;
		ImageView checkIcon;
        ImageView leftIcon;
        ImageView maginIcon;
	}
	
	/*列表数据组织*/
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mCollapseIcon = R.drawable.cameralist_fold;/*折叠图标*/
		private int mExpandIcon = R.drawable.cameralist_unfold;/*展开图标*/
		private int mChannelIcon = R.drawable.cameralist_camera;/*通道图标*/
		
		public MyAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return (mShowList==null?0:mShowList.size());
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Every visual property is reset before the row type is applied, because a recycled view
		 * may still carry a title's or channel's settings. Title rows get 14 sp text, no icons and
		 * 32 dp height; all other rows get 48 dp height.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item,null);
				holder = new ViewHolder();
				holder.maginIcon = (ImageView) convertView.findViewById(R.id.device_magin);
				holder.leftIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.secondTitle = (TextView) convertView.findViewById(R.id.device_item_second_desc);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ListElement l = mShowList.get(position);
			convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
			holder.title.setText(l.getName());
        	holder.secondTitle.setVisibility(View.GONE);
        	holder.maginIcon.setVisibility(View.GONE);
        	holder.leftIcon.setVisibility(View.VISIBLE);
        	holder.checkIcon.setVisibility(View.VISIBLE);
        	holder.title.setTextSize(18);
        	// The text colour selector is parsed from XML on every call. Any parse failure leaves
        	// the previous colour, and the parser is closed in every case.
        	XmlResourceParser xrParser = getResources().getXml(R.color.camerlist_text_selector);
        	try{
        		ColorStateList cStateList = ColorStateList.createFromXml(getResources(), xrParser);
        		holder.title.setTextColor(cStateList);
        	}catch (Exception e){	}
        	finally { xrParser.close(); }
        	int left = getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
			convertView.setPadding(left, 0, 0, 0);

			if(l.getId() == TITLE){
				holder.leftIcon.setVisibility(View.GONE);
				holder.title.setText(l.getName());
				holder.title.setTextSize(14);
				holder.checkIcon.setVisibility(View.GONE);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UIUtility.dip2px(DeviceListActivity.this, 32));
				convertView.setLayoutParams(params);
			}else{
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UIUtility.dip2px(DeviceListActivity.this, 48));
				convertView.setLayoutParams(params);
				// Top-level rows show the unfold or fold icon according to their expanded state.
				// The check icon appears only in "multi" mode.
				if(!l.isMhasParent()){
					if(mType != null && mType.equals("multi")){
						holder.checkIcon.setVisibility(View.VISIBLE);
					}else{
						holder.checkIcon.setVisibility(View.GONE);
					}
					if (l.isExpanded()) {
						holder.leftIcon.setBackgroundResource(mExpandIcon);
					} else {
						holder.leftIcon.setBackgroundResource(mCollapseIcon);
					}
				}else{
					if(mType != null && mType.equals("multi")){
						holder.checkIcon.setVisibility(View.VISIBLE);
					}else{
						holder.checkIcon.setVisibility(View.GONE);
					}
					// A favorite channel also shows its device's name as a second line, with 3 dp
					// of extra vertical padding.
					if(l.getParent() == GROUPPARENT){
						convertView.setPadding(left, UIUtility.dip2px(DeviceListActivity.this, 3), 0, UIUtility.dip2px(DeviceListActivity.this, 3));
						holder.secondTitle.setVisibility(View.VISIBLE);
						String devName = DeviceManager.instance().getDeviceByChannelID(l.getId()).getDeviceName();
						holder.secondTitle.setText(devName);
					}
					holder.maginIcon.setVisibility(View.INVISIBLE);
					holder.leftIcon.setBackgroundResource(mChannelIcon);
				}
			}
			return convertView;
		}
		
	}
	
	/*列表点击事件*/
	class DevcieItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			// Title rows ignore clicks. pre records the first top-level row that was expanded
			// before this click, so it can be closed afterwards.
			mCurrentElement = mShowList.get(position);
			if(mCurrentElement.getId() != TITLE){
				ListElement pre = null;
				for(ListElement le : mParentList){
					if(le.isExpanded()){
						pre = le;
						break;
					}
				}
				/*页面逻辑处理*/
				if(!mCurrentElement.isMhasChild()){
					// In "multiopen" mode, a channel tap does nothing.
					if(mType != null && mType.equals("multiopen")){
						return;
					}
					// A channel that is already open shows a message and keeps the list open
					// instead of returning a result.
					for(Integer i : mOpendList){
						if(i == mCurrentElement.getId()){
							int resId = R.string.preview_chn_already_open;
							showConfirmDialog(DeviceListActivity.this, resId, null);
							return;
						}
					}
					Intent data = new Intent();
					data.putExtra("channelId", mCurrentElement.getId());	
					if("playback_single".equals(mType)){
						data.putExtra("startTime", mStartTime);
						data.putExtra("endTime", mEndTime);
						data.putExtra("recordType", getRecordFileType());
					}else if("picture".equals(mType)){
						data.putExtra("channelNum", mCurrentElement.getNum());
						data.putExtra("startTime", mStartTime);
						data.putExtra("endTime", mEndTime);
					}
					// Result code 100 carries the chosen channel. The times, record type and
					// (for pictures) channel number are only added for the modes that use them.
					setResult(AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE, data);	
					clear();			
					finish();	
					return;
				}else{
					// Collapsing removes the rows that follow this one while their level is deeper
					// than its own. For example, a device at level 0 with three channels at level
					// 1 loses the next three rows and stops at the next level-0 row.
					if(mCurrentElement.isExpanded()){
						mCurrentElement.setExpanded(false);
						ArrayList<ListElement> temp = new ArrayList<ListElement>();
						for(int i = position + 1; i < mShowList.size()&&mCurrentElement.getLevel()<mShowList.get(i).getLevel();i++){
							temp.add(mShowList.get(i));
						}
						mShowList.removeAll(temp);
						mAdapter.notifyDataSetChanged();
					}else{
						mCurrentElement.setExpanded(true);
						boolean isFavorite = false;
						if(mCurrentElement.getParent() == FAVORITID){
							isFavorite = true;
						}
						int level = mCurrentElement.getLevel();
						int nextLevel = level + 1;
						// Walks mAllList backwards and inserts each match at position + 1, which
						// keeps the original order. For children A, B and C, C is inserted first,
						// then B in front of it, then A. Index 0 is skipped, but it always holds
						// the favorites title.
						for(int i = mAllList.size() - 1; i > 0; i--){
							if(isFavorite && mCurrentElement.getId() == mAllList.get(i).getGroupId()){
								mAllList.get(i).setLevel(nextLevel);
								mAllList.get(i).setExpanded(false);
								mShowList.add(position + 1, mAllList.get(i));
							}else if(!isFavorite && mCurrentElement.getId() == mAllList.get(i).getParent()){
								mAllList.get(i).setLevel(nextLevel);
								mAllList.get(i).setExpanded(false);
								mShowList.add(position + 1, mAllList.get(i));
							}
						}
						mListView.smoothScrollToPositionFromTop(position, view.getTop());
					}
					// Only one top-level row stays open at a time. After another top-level row is
					// expanded or collapsed, the previously expanded one is closed. Its index is
					// looked up again because rows may have been inserted above it.
					if(pre != null && pre.isExpanded() && !pre.isMhasParent() && !mCurrentElement.isMhasParent() && pre != mCurrentElement){
						pre.setExpanded(false);
						int index = mShowList.indexOf(pre);
						ArrayList<ListElement> close = new ArrayList<ListElement>();
						for(int i = index + 1; i < mShowList.size()&&pre.getLevel()<mShowList.get(i).getLevel(); i++){
							close.add(mShowList.get(i));
						}
						mShowList.removeAll(close);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.playback_starttime_edittext:
			showTimePickerPopWindow(mStartTimeText);
			break;
		case R.id.playback_finishtime_edittext:
			showTimePickerPopWindow(mEndTimeText);
			break;
		// Each record-type button clears the other two and then toggles itself, so at most one is
		// selected, and tapping the selected one leaves none, which gives -1.
		case R.id.normal_checkbox:
			UIUtility.setSelected(false, mAlarmRecordBtn, mMotionRecordBtn);
			switchCheckBox(mNormalRecordBtn);
			break;
		case R.id.alarm_checkbox:
			UIUtility.setSelected(false, mNormalRecordBtn, mMotionRecordBtn);
			switchCheckBox(mAlarmRecordBtn);
			break;
		case R.id.motion_checkbox:
			UIUtility.setSelected(false, mNormalRecordBtn, mAlarmRecordBtn);
			switchCheckBox(mMotionRecordBtn);
			break;
		}
	}
	
	private void switchCheckBox(View view) {
		boolean isSelected = view.isSelected();
		UIUtility.setSelected(!isSelected, view);
	}

}
