/*
 * Shows the stored push alarm messages for one alarm type as a list, opens a message's detail
 * screen on tap, and deletes one message on long press or every message of the current type from
 * the title bar. PushMessageManager supplies the messages as "::"-separated strings. initData
 * parses them into maps, sorts them by push id, counts the unread ones and reports that count to
 * the activity. A row tap marks its message read in the "pushMessage" SharedPreferences under its
 * push id, then does one of three things: storage alarms only refresh the list, AlarmLocal alarms
 * first query the device's alarm input config, and other alarms open PushEventsTabFragment
 * directly. The alarm type popup is built in onCreate because onCreateChildView reads the selected
 * type from it. Face detection rows show a cached thumbnail or start a download task for one.
 */
package com.mm.android.direct.gdmsspad.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.alarmmotion.GetAlarmInfoTask;
import com.mm.buss.push.DownFacePictureTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushMessageManager;
import com.mm.logic.utility.ErrorHelper;
import com.mm.logic.utility.SDCardUtil;
import com.mm.logic.utility.StringUtility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class PushMessageFragment extends BaseFragment {
	/**
	 * Log tag used only by the face thumbnail logging in MessageAdapter.
	 */
	private final static String TAG = "DownFacePictureTask";
	/**
	 * One map per message, rebuilt in place by initData and read by MessageAdapter. Its keys are
	 * alarmKey, alarmShowType, alarmKeyType, alarmDevice, alarmTime, channelNum, deviceId,
	 * alarmMsg, alarmPushType, alarmId and alarmRead.
	 */
	private List<Map<String, String>> mMessages;
	private ImageView mCenterView;
	private MessageAdapter mAdapter = null;
	private View mEmptyView;
	private ListView mListView;
	private ProgressDialog mProgressDialog;
	private CommonTitle mTitle;
	private Activity mActivity;
	/**
	 * Number of parsed messages whose read flag is "0". It is recomputed on every initData call
	 * and sent to the activity.
	 */
	private int mNewEventNum;
	/**
	 * Selected filter, whose key type is "all", "FaceDetection", "VideoMotion" or "other". It is
	 * set in initAlarmTypeWindow, so onCreate must run before any list load.
	 */
	private AlarmTypeItem mCurrentAlarmItem;
	private AlarmTypePopWindow mPopupWindow;
	/**
	 * SharedPreferences file holding each raw message under its push id key. Marking a message
	 * read and deleting it both edit it directly.
	 */
	private static final String PREFERENCE = "pushMessage";
	/**
	 * Root folder for face pictures. Each alarm id gets its own subfolder below it.
	 */
	private String mFacePicturePath;
    /**
     * Holds the last decoded face thumbnail and is overwritten by every face row drawn.
     */
    private Bitmap mBitmap;
    /**
     * Set only by the AlarmLocal tap path, but passed to every detail screen opened. It holds the
     * result of the last AlarmLocal lookup, or null if none has run yet.
     */
    private int[] mLinkChannelNums;
    /**
     * Forwarded to the detail screen. It is set from the display size when the view is created and
     * from the new orientation on each configuration change.
     */
    private boolean is_port = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Must run here, before onCreateChildView, because that method reads mCurrentAlarmItem to
		// load the first list.
		initAlarmTypeWindow();
	}

	/**
	 * Splits each raw message on "::". Field 0 is the device name, 1 the device id, 2 the
	 * zero-based channel, 3 the alarm type key, 4 the time, 6 the push type, 7 the push id and 8
	 * the read flag. For example "Door::12::0::VideoMotion::T::x::1::42::0" gives channel "1",
	 * push type "1", id "42" and an unread entry.
	 */
	private void initData(ArrayList<String> alermMessages) {

		// The existing list is cleared rather than replaced, so the same list object is kept
		// across reloads.
		if (mMessages == null) {
			mMessages = new ArrayList<Map<String, String>>();
		} else {
			mMessages.clear();
		}
		mNewEventNum = 0;
		for (int i = 0; i < alermMessages.size(); i++) {
			String msg = alermMessages.get(i);
			String[] pushMsg = msg.split("::");
			String strDevName = pushMsg[0];
			String strKeyAlarmType = pushMsg[3];
			String strShowAlarmType = StringUtility.getAlarmStringByType(mActivity.getApplicationContext(), strKeyAlarmType);
			String strDateTime = pushMsg[4];
			// The shown channel is one-based. This parse is outside the try, so a non-numeric
			// field 2 throws out of initData.
			String strChnNum = String.valueOf(Integer.parseInt(pushMsg[2]) + 1);
			String strPushType = "0";
			String strPushId = "0";
			String strPushRead = "0";
			// If trailing fields are missing, the values read before the failure are kept and the
			// rest stay "0". A message without field 7 therefore gets id "0" and counts as unread.
			try {
				strPushId = pushMsg[7];			
				// Unanswered call alarms take push type 3 and keep their read flag in field 10
				// instead of field 8.
				if(strKeyAlarmType.equals("NoAnswerCall") || strKeyAlarmType.equals("CallNoAnswered")) {
					strPushType = String.valueOf(3);
					strPushRead = pushMsg[10];
				} else {
				    strPushType = pushMsg[6];
				    strPushRead = pushMsg[8];
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, String> showMap = new HashMap<String, String>();
			showMap.put("alarmKey", strPushId);
			showMap.put("alarmShowType", strShowAlarmType);
			showMap.put("alarmKeyType", strKeyAlarmType);
			// Storage alarms carry no channel, so only the device name is shown. AlarmNet channels
			// are labelled as remote alarm inputs, and all other channels as normal channels.
			if (pushMsg[3].equals("StorageNotExist") || pushMsg[3].equals("StorageLowSpace") || pushMsg[3].equals("StorageFailure")) {
				showMap.put("alarmDevice", strDevName);
			} else {
				if(pushMsg[3].equals("AlarmNet")) {
			        showMap.put("alarmDevice", strDevName + " - "+ getString(R.string.remote_alarm_in) + " " + strChnNum);
				} else {
				    showMap.put("alarmDevice", strDevName + " - " + getString(R.string.remote_chn_num) + " " + strChnNum);
				}
			}
			showMap.put("alarmTime", strDateTime);
			showMap.put("channelNum", strChnNum);
			showMap.put("deviceId", pushMsg[1]);
			showMap.put("alarmMsg", msg);
			showMap.put("alarmPushType", strPushType);
			showMap.put("alarmId", strPushId);	
			showMap.put("alarmRead", strPushRead);
			mMessages.add(showMap);
			// Only the exact flag "0" counts as new, and any other value counts as read.
			if (strPushRead.equals("0")) {
				mNewEventNum++;
			}
		}
	
		sort(mMessages);
		Bundle bundle = new Bundle();
		bundle.putInt("newMessageNum", mNewEventNum);
		// The unread count goes to the main fragment's activity under the key "newMessageNum",
		// once per load.
		sendToActivity(AppDefine.EventId.EVENT_PUSH_NEW_MESSAGE_NUM, bundle, R.id.main_fragment);

	}

	@Override
	public View onCreateChildView(LayoutInflater layoutInflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater
				.inflate(R.layout.push_message_fragment_layout, container,
						false);

		mFacePicturePath = SDCardUtil.getFacePicturePath(getActivity());
		// Must come before initViewElement, because the adapter created there reads mMessages, and
		// before showEmptyView, which needs mMessages to exist.
		initData(PushMessageManager.instance(mActivity).getMsgsByAlarmType(mCurrentAlarmItem.getKeyType()));
		
		initViewElement(view);

		// Runs after initViewElement, so a message passed in the arguments can open its detail
		// screen straight away.
		checkPush();
		
		showEmptyView(mMessages.isEmpty());
		
		// Portrait only when the height is strictly greater than the width, so a square display
		// counts as landscape.
		if(getActivity().getWindowManager().getDefaultDisplay().getHeight() > getActivity().getWindowManager().getDefaultDisplay().getWidth()) {
        	is_port = true;
        } else {
        	is_port = false;
        }

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume reports is_port as false to the activity, whatever the current orientation.
		Bundle bundle = new Bundle();
    	bundle.putBoolean("is_port", false);
    	sendToActivity(AppDefine.EventId.EVENT_CONFIG_CHANGE, bundle, R.id.main_fragment);
	}

	/**
	 * Depends on initViewElement having found both views.
	 */
	private void showEmptyView(boolean isShow) {
		if (isShow) {
		    mListView.setVisibility(View.GONE);
		    mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles a message passed in the fragment arguments under "msg" and "pushType". Storage
	 * alarms are ignored. For other alarms the arguments are cleared after opening, so a later
	 * view creation finds no message and does not reopen it.
	 */
	private void checkPush() {
		
		Bundle bundle = getArguments();
		if (bundle != null) {
		    String msg = bundle.getString("msg");
		    int pushType = bundle.getInt("pushType");
		    if(msg != null) {
		        // Field 3 is the alarm type. A message with fewer than four fields throws here.
		        String alarmType = msg.split("::")[3];
		        if (alarmType.equals("StorageNotExist") || alarmType.equals("StorageLowSpace") || alarmType.equals("StorageFailure")) {
			
		        } else {
			        checkPushEvent(msg, pushType);
		            bundle.clear();
		        }
		    }
		}	
	}
	
	/**
	 * Push type 0 needs mounted external storage and free space as judged by
	 * UIUtility.checkSDCard, and otherwise only a toast is shown. Type 1 needs only mounted
	 * storage. Every other type opens without checks.
	 */
	private void checkPushEvent(String pushMessage, int pushType) {
		switch (pushType) {
		case 0: {		
			// 读取sd卡的内容失败，提示无存储介质
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				showToast(R.string.pb_sdcard_not_exist);
			}
			// 空间不足
			else if (UIUtility.checkSDCard()) {
			    openPushTabActivity(pushMessage, pushType);
			} else {
				showToast(R.string.common_msg_sdcard_full);
			}
			
			break;
		}
		case 1: {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				openPushTabActivity(pushMessage, pushType);
			} else {
				showToast(R.string.pb_sdcard_not_exist);
			}
			break;
		}
		case 2: 
		case 3: {
			openPushTabActivity(pushMessage, pushType);
			break;
		}

		default:{
			openPushTabActivity(pushMessage, pushType);
			break;
		}
		}
		
	}

    /**
     * Bubble sort in descending order of the alarmKey parsed as an int. Each pass moves the
     * smallest remaining key to the end, for example keys 3,7,5 become 7,3,5 and then 7,5,3. Equal
     * keys are not swapped, and a non-numeric key throws NumberFormatException.
     */
    private void sort(List<Map<String, String>> mMessages2) {

        Map<String, String> tempMap = null;      
        for (int i = 0; i < mMessages2.size(); i++) {
            for (int j = 0; j < mMessages2.size() - i - 1; j++) {
                int pushMsgKey1 = Integer.parseInt(mMessages2.get(j).get("alarmKey"));
                int pushMsgKey2 = Integer.parseInt(mMessages2.get(j + 1).get("alarmKey"));
                if(pushMsgKey1 < pushMsgKey2) {
                    tempMap = mMessages2.get(j);
                    mMessages2.set(j, mMessages2.get(j + 1));
                    mMessages2.set(j + 1, tempMap);
                }
            }
        }
        
    }
    
	/**
	 * Builds the title and list and wires the tap and long-press handlers. The handlers rely on
	 * getView storing the raw message as the push_id view's hint and the push type as its text.
	 */
	private void initViewElement(View view) {
		initTitle(view);
		mEmptyView = view.findViewById(R.id.empty_layout);

		mListView = (ListView) view.findViewById(R.id.event_list);
		
		mAdapter = new MessageAdapter(mActivity);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Ignores a repeated tap on the same view id that arrives too soon after the last
				// one.
				if (UIUtility.isFastDoubleClick(itemView.getId())) {
					return;
				}

				// Assumes the row root is a RelativeLayout whose first child is the push_id
				// TextView filled in getView.
				RelativeLayout pushIDLayout = (RelativeLayout) itemView;
				
				TextView pushIdView = (TextView) pushIDLayout.getChildAt(0);
				
				String msg = pushIdView.getHint().toString();
				
				try {
					// Marks the message read by replacing everything after the last "::" with "1",
					// so the read flag must be the last field. For example "...::42::0" is stored
					// as "...::42::1" under key "42". A message without field 7 throws here and
					// falls through to the generic open below.
					SharedPreferences prefsDelete = mActivity.getSharedPreferences(PREFERENCE, 0);
	    			String [] pushMsg = msg.split("::");
				    String strPushId = pushMsg[7];
				    
				    // mark the message as read
				    String newMsg = msg.substring(0,
				            msg.lastIndexOf("::"))
				            + "::1";
		    		SharedPreferences.Editor editor= prefsDelete.edit();
	    			editor.putString(strPushId, newMsg);
	    			editor.commit();
					
					// Storage alarms have no detail screen, so the tap only refreshes the list to
					// show the read state.
					String alarmType = pushMsg[3];
					if (alarmType.equals("StorageNotExist") || alarmType.equals("StorageLowSpace") || alarmType.equals("StorageFailure")) {
						refreshList();
						return;
					} else {
					    // AlarmLocal alarms first fetch the alarm input config to learn which
					    // channels record. The method returns early so the generic open below does
					    // not also run, and the detail screen opens from the callback.
					    if (alarmType.equals("AlarmLocal")) {
						    showProgressDialog(R.string.common_msg_wait, false);

					        final Device device = DeviceManager.instance().getDeviceByID(Integer.parseInt(pushMsg[1]));
					        GetAlarmInfoTask task = new GetAlarmInfoTask(device, Integer.valueOf(pushMsg[2]), new GetAlarmInfoTask.OnGetAlarmInfoListener() {
							
						        @Override
						        public void onGetAlarmInfoResult(
								    int result, CFG_ALARMIN_INFO mAlarmInfo) {
							        hindProgressDialog();
				
							        if (result != 0) {
				
								        showToast(ErrorHelper.getError(result, getActivity()));
				
							        } else {
							    	    // The record mask is turned into a list of linked channel
							    	    // numbers.
							    	    mLinkChannelNums = StringUtility.getUseFulChns(mAlarmInfo.stuEventHandler.dwRecordMask);
							    	    for (int i = 0; i < mLinkChannelNums.length; i++) {
									        LogHelper.i("nxw_alarm", "channelNum:" + mLinkChannelNums[i], null);
								        }
				
						        	    // With no linked channels, the alarm's own channel is
						        	    // used, clamped to the last channel index. For example,
						        	    // channel field 5 on a device with 4 channels gives 3.
						        	    if (mLinkChannelNums.length == 0) {
								            mLinkChannelNums = new int[1];
								        
								            int channelsSize = ChannelManager.instance().getChannelCountByDid(device.getId());
								            if(Integer.valueOf(pushMsg[2]) >= channelsSize) {
								        	    mLinkChannelNums[0] = channelsSize - 1;
								            } else {
								        	    mLinkChannelNums[0] = Integer.valueOf(pushMsg[2]);
								            }
							        	}

								        // The push type is read from the row text when the
								        // callback runs, not when the row is tapped.
								        int pushType = Integer.parseInt(pushIdView.getText().toString());
								        openPushTabActivity(msg, pushType);
							
							        }
							    
						        }
				
					        });
					    
					        task.execute();
					    
						    return;
					    }
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// Generic path: the push type defaults to 0 if the row text is not a number, and
				// the list is reloaded so the read state is updated before the screen switches.
				int pushType = 0;
				try {
					pushType = Integer.parseInt(pushIdView.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
								
				refreshList();
				openPushTabActivity(msg, pushType);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Returning true consumes the long press, so the tap handler does not also run.
				deleteMessage(position);
				
				return true;
			}
				
		});
	}

	/**
	 * Packs the push type, raw message, orientation and linked channels into the detail fragment's
	 * arguments and shows it in the right pane.
	 */
	private void openPushTabActivity(String pushMessage, int pushType) {
	    PushEventsTabFragment pushEventTabFragment = new PushEventsTabFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("pushType", pushType);
		bundle.putString("msg", pushMessage);
		bundle.putBoolean("is_port", is_port);
		bundle.putIntArray("linkChannelNums", mLinkChannelNums);
	    pushEventTabFragment.setArguments(bundle);
	    switchContent(pushEventTabFragment);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	is_port = true;
	    } else {
	    	is_port = false;
	    }
	    
	    // Keeps the popup width at two thirds of the new display width.
	    updateAlarmTypeWindowSize();
	}

	/**
	 * Width is two thirds of the display width, for example 1200 px gives 800. A popup that is
	 * already showing is updated at once, and otherwise the new width applies when it is next
	 * shown.
	 */
	private void updateAlarmTypeWindowSize() {
		Display  dis = mActivity.getWindowManager().getDefaultDisplay();  
        int width = (int) (dis.getWidth() * 2 / 3.0);
		mPopupWindow.setWidth(width);
		if (mPopupWindow.isShowing()) {
        	mPopupWindow.update(width, getResources().getDimensionPixelOffset(R.dimen.alarmtype_list_height));
        }
	}

	/**
	 * The row's alarmKey is its push id, which is also its preference key. The confirmation
	 * listener removes that key, deletes the message's image folders when a stored string exists,
	 * and then reloads the list.
	 */
	private void deleteMessage(int position) {

		final String key = mMessages.get(position).get("alarmKey")
				.toString();

		showConfirmAndCancelDialog(mActivity,
				R.string.common_msg_del_confirm,
				new MyAlertDialog.OnClickListener() {

					@Override
					public void onClick(MyAlertDialog dialog,
							int btnType) {
						SharedPreferences prefsDelete = mActivity
								.getSharedPreferences(
										PREFERENCE,
										0);
						// If the key has no stored string, no folders are deleted, but the key is
						// still removed and the list reloaded.
						String deleteMsg = prefsDelete.getString(key, null);
						if (deleteMsg != null) {
							String[] delelePushMsg = deleteMsg
									.split("::");
							String deleteDateTime = delelePushMsg[4];
							// Push image folders are named by field 5; face folders by the preference key.
							String pushId = delelePushMsg[5];
							
							// Keeps the last package segment with its leading dot, for example
							// "a.b.c" gives ".c", so images live under "sdcard/.c/pushImage/".
							String path = mActivity.getPackageName();
							path = path.substring(path.lastIndexOf("."));	
							
							// The "pushId" value from the "demoDevice" preferences is one folder
							// level. If it is absent, string concatenation writes the segment
							// "null".
							String isInit = mActivity.getSharedPreferences("demoDevice", 0).getString("pushId", null);
							String alarmTime = UIUtility.getTimeByString(deleteDateTime, "yyyy-MM-dd HH:mm:ss");
							
							String filePath = "sdcard/"+ path +"/pushImage/" + isInit + "/" + pushId + "/" + alarmTime + "/";
							
							UIUtility.DeleteFolder(filePath);
							
							String facePath = mFacePicturePath + key + "/";
							UIUtility.DeleteFolder(facePath);
						}

						SharedPreferences.Editor remover = prefsDelete
								.edit();
						remover.remove(key);
						remover.commit();
						refreshList();
						showEmptyView(mMessages.isEmpty());
						dialog.cancel();
					}
				});
	}

	/**
	 * The right icon clears all messages of the current type, and the center icon opens the alarm
	 * type popup below the title.
	 */
	private void initTitle(View view) {
		mTitle = (CommonTitle) view.findViewById(R.id.title_layout);
		mTitle.setTheme(1);
		mTitle.setLeftVisibility(View.INVISIBLE);
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightIcon(R.drawable.common_title_deleteall);

		mTitle.setRightListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences prefsDelete = mActivity.getSharedPreferences(PREFERENCE, 0);
				Map<String, ?> pushMap = prefsDelete.getAll();
				// Emptiness is judged on the whole preference store, not on the filtered list.
				if(pushMap.isEmpty()) {
					showToast(R.string.push_no_data);
				} else {
					showConfirmAndCancelDialog(
							mActivity,
							R.string.common_msg_del_allpush_confirm,
							deleClearAllDialog);
				}
			}
		});
        
		mTitle.setRightExVisibility(View.INVISIBLE);
		mTitle.setDividerVisibility(View.GONE);

		mTitle.setTitleText(mCurrentAlarmItem.getShowType());
		
		mCenterView = (ImageView) view
				.findViewById(R.id.title_center_image);
		mCenterView
				.setImageResource(R.drawable.alarm_message_select);
		mTitle.setCenterIconVisibility(View.VISIBLE);
		mTitle.setCenterListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				mCenterView.setSelected(true);
				mPopupWindow.showAsDropDown(mTitle, 0, 0);
			}
		});

	}

	/**
	 * Shows a non-cancelable progress dialog and deletes on a background thread. The stored
	 * messages of the current type are removed, then the whole pushImage folder, and the face
	 * folder only for the "FaceDetection" or "all" filters. The list and empty view are updated
	 * back on the UI thread.
	 */
	private MyAlertDialog.OnClickListener deleClearAllDialog = new MyAlertDialog.OnClickListener() {

		@Override
		public void onClick(MyAlertDialog dialog, int btnType) {

			mProgressDialog = ProgressDialog
					.show(mActivity, mActivity
							.getString(R.string.common_msg_wait),
							mActivity.getString(R.string.common_msg_wait));
			mProgressDialog.setCancelable(false);

			new Thread() {
				@Override
				public void run() {

					PushMessageManager.instance(mActivity).detMsgsByAlarmType(mCurrentAlarmItem.getKeyType());
					
					String path = mActivity.getPackageName();
					path = path.substring(path.lastIndexOf("."));
					String filePath = "sdcard/"+ path +"/pushImage/";
					UIUtility.DeleteFolder(filePath);
					
					if (mCurrentAlarmItem.getKeyType().equals("FaceDetection") ||
							mCurrentAlarmItem.getKeyType().equals("all")) {
					    SDCardUtil.deleteFolder(mFacePicturePath);	
					}

					dismissDialog();

					mActivity.setResult(0,
							null);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshList();
							showEmptyView(true);
						}
					});

				}
			}.start();
		}
	};

	/**
	 * The field is nulled after dismissal, so a repeated call does nothing.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Builds the four filters, with "all" as the default. Picking a filter updates the title,
	 * reloads the list and toggles the empty view.
	 */
	private void initAlarmTypeWindow() {

		ArrayList<AlarmTypeItem> items = new ArrayList<AlarmTypeItem>();
		AlarmTypeItem item = new AlarmTypeItem();
		item.setShowType(getString(R.string.push_all_alarm));
		item.setKeyType("all");
		items.add(item);
		
		item = new AlarmTypeItem();
		item.setShowType(StringUtility.getAlarmStringByType(getActivity(), "FaceDetection"));
		item.setKeyType("FaceDetection");
		items.add(item);
		
		item = new AlarmTypeItem();
		item.setShowType(StringUtility.getAlarmStringByType(getActivity(), "VideoMotion"));
		item.setKeyType("VideoMotion");
		items.add(item);
		
		item = new AlarmTypeItem();
		item.setShowType(getString(R.string.push_other_alarm));
		item.setKeyType("other");
		items.add(item);
		
		mCurrentAlarmItem = items.get(0);

		Display  dis = mActivity.getWindowManager().getDefaultDisplay();  
        int width = (int) (dis.getWidth() * 2 / 3.0); 
		// The popup is two thirds of the display width wide, and its height comes from the
		// alarmtype_list_height dimension.
		mPopupWindow = new AlarmTypePopWindow(getActivity(), items, width, getResources().getDimensionPixelOffset(R.dimen.alarmtype_list_height));
		mPopupWindow
				.setAlarmTypeListPopListener(new AlarmTypePopWindow.AlarmTypeListPopListener() {

					@Override
					public void onDismiss() {
						// Undoes the selected state set on the center icon when the popup was
						// opened.
						mCenterView.setSelected(false);
					}

					@Override
					public void onClick(AlarmTypeItem info) {
						mCurrentAlarmItem = info;
						mTitle.setTitleText(info.getShowType());
						refreshList();
						showEmptyView(mMessages.isEmpty());
					}
				});
	}

	/**
	 * Reloads from PushMessageManager for the current filter, which also recounts unread messages
	 * and reports the count to the activity, then redraws the rows.
	 */
	private void refreshList() {
		
		initData(PushMessageManager.instance(getActivity()).getMsgsByAlarmType(mCurrentAlarmItem.getKeyType()));
		mAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Caches a row's child views so getView does not look them up again for recycled rows.
	 */
	class ViewHolder {
		TextView AlarmName;
		TextView AlarmType;
		TextView AlarmTime;
		TextView AlarmMsg;
		ImageView AlarmIcon;
		ImageView AlarmFace;
	}

	/**
	 * Binds mMessages to rows and receives the face download results.
	 */
	private class MessageAdapter extends BaseAdapter implements DownFacePictureTask.OnDownLoadFacePicListener {

		private LayoutInflater mInflater;

		public MessageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns zero before the first initData call has created the list.
			return mMessages == null ? 0 : mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the view supplied by ListView
			// is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.push_message_item, null);

				holder.AlarmMsg = (TextView) convertView
						.findViewById(R.id.push_id);
				holder.AlarmName = (TextView) convertView
						.findViewById(R.id.push_device);
				holder.AlarmTime = (TextView) convertView
						.findViewById(R.id.push_time);
				holder.AlarmType = (TextView) convertView
						.findViewById(R.id.push_type_name);
				holder.AlarmIcon = (ImageView) convertView
						.findViewById(R.id.push_state);
				holder.AlarmFace = (ImageView) convertView.findViewById(R.id.push_img);

				convertView.setTag(holder);
			} else {

				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			String alarmDevice = mMessages.get(position)
					.get("alarmDevice").toString();
			String alarmTime = mMessages.get(position).get("alarmTime")
					.toString();
			String strAlarmShowType = mMessages.get(position)
					.get("alarmShowType").toString();
			
			String strKeyAlarmType = mMessages.get(position).get("alarmKeyType").toString();
			
			String strAlarmRead = mMessages.get(position).get("alarmRead").toString();

			String strAlarmId = mMessages.get(position).get("alarmId").toString();
			final String strDeviceId = mMessages.get(position).get("deviceId").toString();
			final String strChannelNum = mMessages.get(position).get("channelNum").toString();

			// Read messages are drawn grey with the read icon, and any other flag is drawn white
			// with the new-message icon.
			if (strAlarmRead.equals("1")) {
				holder.AlarmIcon.setImageResource(R.drawable.push_message_s);
				holder.AlarmName.setTextColor(Color.rgb(198, 198, 198));
				holder.AlarmTime.setTextColor(Color.rgb(198, 198, 198));
				holder.AlarmType.setTextColor(Color.rgb(198, 198, 198));
			} else {
				holder.AlarmIcon.setImageResource(R.drawable.push_newmessage_s);
				holder.AlarmName.setTextColor(Color.rgb(255, 255, 255));
				holder.AlarmTime.setTextColor(Color.rgb(255, 255, 255));
				holder.AlarmType.setTextColor(Color.rgb(255, 255, 255));
			}

			String strMsg = mMessages.get(position).get("alarmMsg")
					.toString();
			String strPushType = mMessages.get(position)
					.get("alarmPushType").toString();

			// the hint carries the raw message and the text the push type, read back on click
			holder.AlarmMsg.setHint(strMsg);
			holder.AlarmMsg.setText(strPushType);
			holder.AlarmName.setText(alarmDevice);
			holder.AlarmTime.setText(alarmTime);
			holder.AlarmType.setText(strAlarmShowType);

			// Hidden first because a recycled row may still show a face from an earlier message.
			holder.AlarmFace.setVisibility(View.INVISIBLE);
			
			if (strKeyAlarmType.equals("FaceDetection") ) {
				holder.AlarmFace.setVisibility(View.VISIBLE);
				holder.AlarmFace.setImageResource(R.drawable.eventlist_face);

				String strPosition = String.valueOf(position);
				// The image view is tagged with its row position, which is also passed to the
				// download task.
				holder.AlarmFace.setTag(strPosition);

				// The face file name is the alarm time reformatted from "yyyy-MM-dd HH:mm:ss" to
				// fourteen digits in the form yyyyMMddHHmmss.
				SimpleDateFormat s_datefmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Date date = null;
                try {
					date=s_datefmt.parse(alarmTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
                Calendar cal=Calendar.getInstance();
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);
				String strTime = String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);

				// Each alarm id has its own folder holding the full picture and a copy with the
				// "thumb.jpg" suffix.
				String strPath = mFacePicturePath + strAlarmId + "/";

				final String facePicPath = strPath + strTime + ".jpg";
				final String facePicThumbPath = strPath + strTime + "thumb.jpg";

				File thumbFile = new File(facePicThumbPath);
				// A cached thumbnail is decoded and scaled to 64x64. If no thumbnail exists, a
				// download starts with the zero-based channel, since subtracting one undoes the +1
				// added in initData.
				if (thumbFile.exists()) {
					mBitmap = BitmapFactory.decodeFile(facePicThumbPath, null);
					if (mBitmap != null) {
					    LogHelper.d(TAG, "alarmId：" + strAlarmId + ",本地缩略图已存在，直接显示" + mBitmap.getWidth() + "," + mBitmap.getHeight(), null);
					    mBitmap = Bitmap.createScaledBitmap(mBitmap, 64, 64, false);	
					    holder.AlarmFace.setImageBitmap(mBitmap);
					}
				} else {
					Integer devID = Integer.parseInt(strDeviceId);
					Device device = DeviceManager.instance().getDeviceByID(devID);
					try {
				            DownFacePictureTask task = new DownFacePictureTask(holder.AlarmFace, device, Integer.parseInt(strChannelNum) - 1, strPosition, strPath, facePicPath, facePicThumbPath, alarmTime, this);
				            task.execute();
					} catch (RejectedExecutionException e) {
					    e.printStackTrace();
			    	}
				}
			}

			return convertView;
		}

		@Override
		public void OnDownLoadFacePic(int result, String facePicPath, String facePicThumbPath) {
			if (result == 0) {
				LogHelper.d(TAG, "下载图片成功", null);
			} else if (result == -1) {
				LogHelper.d(TAG, "图片已存在，不重复下载", null);
			} else {
				LogHelper.d(TAG, "下载图片失败：" + result, null);
			}
		}
	}

	@Override
	public void handleMessege(Message msg) {
		// Message 23 reloads the list and toggles the empty view.
		if (msg.what == 23) {
			refreshList();
			showEmptyView(mMessages.isEmpty());
		}
	}

	/**
	 * The back stack entry makes Back return to this list. commitAllowingStateLoss lets the switch
	 * go ahead even after the activity has saved its state.
	 */
	private void switchContent(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.right_fragment, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

}
