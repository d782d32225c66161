/*
 * Generates fake motion alarms for one chosen device every 500 ms and sends them through a
 * save-and-notify path. startPush stores the device id and schedules the first tick after 2 s;
 * each tick builds a text message, splits it into PushMsgHolder and the pushMsg array, saves a
 * packed form in the pushMessage preferences and posts a notification that opens MainActivity. The
 * stored id lets onCreate resume the loop after the service is recreated, and the static instance,
 * startPush and mListener are shared across the process.
 */
package com.mm.android.direct.gdmsspad;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.c2dm.C2DMReciveListenter;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushMessageManager;
import com.mm.logic.utility.StringUtility;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class PushTestService extends Service{
	private static final String TAG = "PushTestService";
	public static PushTestService instance = null;
	private static C2DMReciveListenter mListener = null;
	private static final String PREFERENCE = "pushMessage";
    private static final int MESSAGECOUNT = 52;
    
    // Filled by parsePushMsg on each tick and read by packageAndSavePushMsg at indexes 5 and 6 for
    // call events, so parsing must come before handlePushmsg.
    private String[] pushMsg = null;
    // Reset at the start of handlePushmsg, set while packing, and read by showNotification, so the
    // pack-then-notify order matters.
    private boolean isVTOCallEvent = false;
    public static boolean startPush = false;
    
    // -1 means no device; onCreate resumes only for values above 0.
    private int devID = -1;
    private int channelId = 0;
    private String type = "2";
    
    private int mPushId = 0; 
    
    private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Example: device name Cam, devID 3, channelId 0 and mPushId 7 give
			// <Cam>模拟推送7::3::0::VideoMotion::<time>::0::2::0::0.
			case 0x1001:
				if(startPush){
					String mMsg = "<" + DeviceManager.instance().getDeviceByID(devID).getDeviceName()
    						+ ">模拟推送" + mPushId
    						+ "::" + devID + "::" + channelId + "::VideoMotion::" 
    						+ getCurrentTime() 
    						+ "::" + 0 
    						+ "::" + type + "::0" + "::0";
					PushMsgHolder msgHolder = new PushMsgHolder();
					pushMsg = parsePushMsg(mMsg, msgHolder);
					
					PushItem pushItem = new PushItem();
					pushItem.setChannelId(channelId);
					pushItem.setDeviceId(devID);
					pushItem.setId(0);
					pushItem.setPushType(2);
					pushItem.setUid("");
					if(pushItem != null){
						handlePushmsg(PushTestService.this, pushItem, msgHolder);
					}
					
					mPushId++;
					// Re-posts itself every 500 ms; once startPush is false the next tick does
					// nothing and the chain ends.
					mHandler.sendEmptyMessageDelayed(0x1001, 500);
				}
				break;
			}
		}
    	
    };
    
	// Returns the running service stored by onCreate while one exists.
	public static PushTestService getInstance(){
		if(instance == null){
			instance = new PushTestService();
		}
		return instance;
	}
	
	public static void setReciveListener(C2DMReciveListenter listener) {
		mListener = listener;
	}

	@Override
	public IBinder onBind(Intent p_Intent) {
		return null;
	}
	
	/**
	 * 获取系统当前时间
	 */
	protected String getCurrentTime() {
	    long current = System.currentTimeMillis();
	    Date date =  new Date(current);
	    // Formats in the default time zone as yyyy-MM-dd HH:mm:ss; java.sql.Date is a
	    // java.util.Date, so SimpleDateFormat accepts it, and the single colons never clash with
	    // the :: separator.
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String time = sDateFormat.format(date);
	    return time;
	}  
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Restores the device chosen by startPush, so a recreated service carries on after 2 s;
		// the -1 stored by stopPush prevents that.
		devID =  getSharedPreferences("simlutePush", 0).getInt("deviceId", -1);
		if(devID > 0){
			startPush = true;
			mHandler.sendEmptyMessageDelayed(0x1001, 2 * 1000);
		}
		LogHelper.i(TAG, "PushTestService->onCreate,devID="+devID, null);
		
	}
	
	// Saves the id before scheduling, so it survives a restart; the first tick follows 2 s later.
	public void startPush(int did){
		LogHelper.i(TAG, "PushTestService->startPush,devID="+did, null);
		startPush = true;
		devID = did;
		SharedPreferences.Editor editor = getSharedPreferences("simlutePush", 0).edit();
		editor.putInt("deviceId", did);
		editor.commit();
		
		mHandler.sendEmptyMessageDelayed(0x1001, 2 * 1000);
	}
	
	// Leaves the queued tick in place; that tick finds startPush false and stops the chain.
	public void stopPush(){
		LogHelper.i(TAG, "PushTestService->stopPush", null);
		startPush = false;
		devID = -1;
		mPushId = 0;
		SharedPreferences.Editor editor = getSharedPreferences("simlutePush", 0).edit();
		editor.putInt("deviceId", devID);
		editor.commit();
	}

	// Fields split out of one push string; mDeviceId is taken from devID rather than from the
	// text.
	class PushMsgHolder {
		String mStrDevName;
		int mDeviceId;
		String mStrUID;
		String mStrChnNum;
		String mStrDateTime;
		String mStrAlarmType;
	}

	private void handlePushmsg(Context context, PushItem pushItem, PushMsgHolder p_PushMsgHolder) {
		isVTOCallEvent = false;
		int pushType = pushItem.getPushType();
		PushMessageManager.instance(context).checkMsgNum();
		
		// pack message and save to local storage.
		String msg = "";
		msg = packageAndSavePushMsg(context, p_PushMsgHolder, pushItem);

		// show notification
		showNotification(p_PushMsgHolder, pushType, msg);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.i(TAG, "PushTestService->onDestroy", null);
		mHandler.removeMessages(0x1001);
		startPush = false;
		if(instance != null){
			instance = null;
		}
	}

	// 拼接推送消息并保存到本地
	private String packageAndSavePushMsg(Context context, PushMsgHolder p_PushMsgHolder, PushItem pushItem) {
		// Messages are stored under keys 0, 1, 2 and so on, with last holding the next free key.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		int last = prefs.getInt("last",0);
		SharedPreferences.Editor editor = prefs.edit();
		
		String msg = "";
		
		// 被叫
		if (p_PushMsgHolder.mStrAlarmType.equals("NoAnswerCall")) {
			isVTOCallEvent = true;
			
			String caller = pushMsg[5];
			String id = pushMsg[6];
			msg = p_PushMsgHolder.mStrDevName + "::" + p_PushMsgHolder.mDeviceId + "::" + p_PushMsgHolder.mStrChnNum
					+ "::" + p_PushMsgHolder.mStrAlarmType + "::" + p_PushMsgHolder.mStrDateTime + "::" + pushItem.getId() +"::" + pushItem.getPushType() + "::" + last
					+ "::" + caller + "::" + id + "::" + 0;
		} else if(p_PushMsgHolder.mStrAlarmType.equals("CallNoAnswered")){
		//未接来电
			isVTOCallEvent = true;

			String caller = "0";
			String id = pushMsg[5];
			msg = p_PushMsgHolder.mStrDevName + "::" + p_PushMsgHolder.mDeviceId + "::" + p_PushMsgHolder.mStrChnNum
					+ "::" + p_PushMsgHolder.mStrAlarmType + "::" + p_PushMsgHolder.mStrDateTime + "::" + pushItem.getId() +"::" + pushItem.getPushType() + "::" + last
					+ "::" + caller + "::" + id + "::" + 0;
		}else{

			// Example: name <Cam>模拟推送7, device 3, channel 0, time T and last 4 give
			// <Cam>模拟推送7::3::0::VideoMotion::T::0::2::4::0, stored under key 4.
			msg = p_PushMsgHolder.mStrDevName + "::" + p_PushMsgHolder.mDeviceId + "::" + p_PushMsgHolder.mStrChnNum
					+ "::" + p_PushMsgHolder.mStrAlarmType + "::" + p_PushMsgHolder.mStrDateTime + "::" + pushItem.getId() +"::" + pushItem.getPushType() + "::" + last + "::" + 0;
		}
		LogHelper.d(TAG, "deal message : " + msg, null);
		
		String key = String.valueOf(last);
		editor.putString(key, msg);
		last += 1;
		// first is written only when the store was empty, that is when last went from 0 to 1.
		if(last == 1) {
			editor.putInt("first", 0);
		}
		editor.putInt("last", last);
		editor.commit();
		
		return msg;
	}
	
	// 将收到的推送消息解析为关键部分
	private String[] parsePushMsg(String p_strPushMsg, PushMsgHolder p_PushMsgHolder) {
		// In the simulated string, field 1 is the device id text, so mStrUID receives that; fields
		// 5 to 8 are 0, the type, 0 and 0.
		final String[] pushMsg = p_strPushMsg.split("::");
		
		p_PushMsgHolder.mStrDevName = pushMsg[0];
		p_PushMsgHolder.mDeviceId = devID;
		p_PushMsgHolder.mStrUID = pushMsg[1];
		p_PushMsgHolder.mStrChnNum = pushMsg[2];
		p_PushMsgHolder.mStrAlarmType = pushMsg[3];
		p_PushMsgHolder.mStrDateTime = pushMsg[4];
		return pushMsg;
	}
	
	// 显示告警消息通知栏
	private void showNotification(PushMsgHolder p_PushMsgHolder, int pushType, String msg) {
	
		// Title is the alarm text for the type, four spaces, then the device name.
		String strTitle = StringUtility.getAlarmStringByType(this, p_PushMsgHolder.mStrAlarmType)
				+ "    " + p_PushMsgHolder.mStrDevName;
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
        
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon).setTicker(strTitle).setWhen(System.currentTimeMillis())
                .setVibrate(new long[]{100, 250, 100, 500})
                .setDefaults(Notification.DEFAULT_SOUND);
        
        Intent i = new Intent();
        i.putExtra("type", true);
		i.putExtra("msg", msg);
		i.putExtra("pushType", pushType);
		if (isVTOCallEvent) i.putExtra("NoAnswerCall", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(this, MainActivity.class);
       
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any earlier matching
        // pending intent, so a tapped notification opens MainActivity with the latest msg.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi).setContentTitle(strTitle).setContentText(p_PushMsgHolder.mStrDateTime);
        // Notification channels are needed from API 26; creating one that already exists with this
        // id does not add a second.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            String channelId = UIUtility.getAppName(this) + "Alarm";
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId(channelId);
        }
        
        notificationManager.notify(UIUtility.getAppNameId(this), builder.build());
        
        // The listener hears about each push only after the notification has been posted.
        if(mListener != null){
        	mListener.onReceive();
        }
	}
}
