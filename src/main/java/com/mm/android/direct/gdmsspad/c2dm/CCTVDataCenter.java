/*
 * Turns an incoming push alarm string into a stored message and a system notification.
 * parsePushMsg splits the text, matches it to a local device and push item, and sets
 * isVTOCallEvent and pushItem for the current message. packageAndsavePushMsg and showNotification
 * then read that state and the inherited msgHolder. Stored messages sit in one SharedPreferences
 * file under consecutive integer keys bounded by "first" and "last", and checkMsgNum trims that
 * queue from the oldest end.
 */
package com.mm.android.direct.gdmsspad.c2dm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.c2dm.BaseDataCenter;
import com.mm.buss.c2dm.PushMsgHolder;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.utility.StringUtility;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; msgHolder and mListener are inherited from BaseDataCenter and are
 * filled or used by the overrides below.
 */
public class CCTVDataCenter extends BaseDataCenter {

    /**
     * Preferences file that holds each message string under its sequence number, plus the integer
     * entries "first" and "last".
     */
    private static final String PREFERENCE = "pushMessage";

    /**
     * Compared against getAll().size(), which also counts the "first" and "last" entries, so with
     * both present trimming starts once 50 message strings are stored.
     */
    private static final int MESSAGECOUNT = 52;
    private static CCTVDataCenter cctvDataCenter;

    public static final int STATUS_NOT_LAUNCHED = 1;
    public static final int STATUS_FOREGROUND = 2;
    public static final int STATUS_BACKGROUND = 3;
    /**
     * Per-message flags rewritten by parsePushMsg; a VTO call event selects the longer stored
     * format and the NoAnswerCall extra.
     */
    private boolean isVTOCallEvent = false;
    private PushItem pushItem = null;

    private CCTVDataCenter() {
        LogHelper.d("C2DM", "CCTVDataCenter 构造方法",null);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized CCTVDataCenter instance() {
        if (cctvDataCenter == null) {
            cctvDataCenter = new CCTVDataCenter();
        }
        return cctvDataCenter;
    }

    @Override
    protected void checkMsgNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        // "first" is the oldest key that may still exist and "last" is the next key to be written;
        // both default to 0 on an empty file.
        int first = sp.getInt("first", 0);
        int last = sp.getInt("last", 0);
        SharedPreferences.Editor editor = sp.edit();
        Map<String, ?> msgMap = sp.getAll();
        // 超出数量上限时删除最早的一条消息
        if (msgMap.size() >= MESSAGECOUNT) {
            LogHelper.d("C2DM", "over count",null);
            // Skips gaps left by deleted keys, e.g. first=3 with keys 5 to 10 present ends at
            // first=5; if no key exists up to last, the loop stops at last+1.
            while (!msgMap.containsKey(String.valueOf(first))) {
                first++;
                if (first > last) {
                    break;
                }
            }
            
            String firstMsg = (String) msgMap.get(String.valueOf(first));
            // Null here means the scan ran past last without finding a message, so nothing is
            // removed and "first" is left unchanged.
            if (firstMsg != null) {
                editor.remove(String.valueOf(first));
                first++;
                // Stores the index just after the removed key as the new oldest position.
                editor.putInt("first", first);
                editor.commit();
            } else {
                LogHelper.d("C2DM", "delete push msg error",null);
            }
        }
    }
    
    @Override
    protected String packageAndsavePushMsg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        // The current "last" value becomes both the storage key and a field inside the message,
        // e.g. last=7 writes key "7" and saves last=8.
        int last = sp.getInt("last", 0);
        SharedPreferences.Editor editor = sp.edit();
		String str = null;
		//子母门铃发送推送的格式有所不一致
        if(isVTOCallEvent){
	        // VTO call messages carry 11 "::" fields, adding target and call ID before the
	        // trailing 0; other messages carry 9.
	        str = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId + "::" + msgHolder.mStrChnNum + "::" 
	                + msgHolder.mStrAlarmType + "::"  + msgHolder.mStrDateTime + "::" 
	                + pushItem.getId() + "::" + pushItem.getPushType() + "::" + last + "::" + msgHolder.mTarget+ "::" + msgHolder.mCallID + "::0";
        }else{
            str = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId + "::" + msgHolder.mStrChnNum + "::" 
                    + msgHolder.mStrAlarmType + "::"  + msgHolder.mStrDateTime + "::" 
                    + pushItem.getId() + "::" + pushItem.getPushType() + "::" + last + "::" + 0;
        }
		LogHelper.d("C2DM", "deal message : " + str,null);
        String lastKey = String.valueOf(last);
        editor.putString(lastKey, str);
        last++;
        // last equal to 1 means this was key "0", the first message in an empty queue, so "first"
        // is set to point at it.
        if (last == 1) {
            editor.putInt("first", 0);
        }
        editor.putInt("last", last);
        // commit writes synchronously, so the new "last" is on disk before the notification is
        // shown.
        editor.commit();
		return str;
    }

    @TargetApi(16)
    @Override
    protected void showNotification(Context context, String str) {
        // The title pairs the localized alarm name with the device name, which parsePushMsg
        // replaced with the local device name when a device matched.
        String alarmType = StringUtility.getAlarmStringByType(context, msgHolder.mStrAlarmType);
        String title = alarmType + "    " + msgHolder.mStrDevName;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        Notification.Builder builder = new Notification.Builder(context)
        .setTicker(title)
        .setDefaults(Notification.DEFAULT_SOUND)
        .setVibrate(new long[] {100, 250, 100, 500})
        .setAutoCancel(true);
        builder.setSmallIcon(R.drawable.small_base_icon);
        Intent intent = new Intent();
        // Extras read by MainActivity to open the message; "msg" is the full stored string from
        // packageAndsavePushMsg.
        intent.putExtra("type", true);
        intent.putExtra("msg", str);
        intent.putExtra("pushType", pushItem.getPushType());
        intent.putExtra("source", 9);
        if (isVTOCallEvent) {
            intent.putExtra("NoAnswerCall", true);
        }
        
        // Exactly one status extra is added, so MainActivity can tell whether the app was not
        // running, in front or behind.
        int status_num = isApplicationBackground(context);
        switch (status_num) {
        case STATUS_NOT_LAUNCHED:
            intent.putExtra("status_not_launched", true);
            LogHelper.i("nxw_state", "STATUS_NOT_LAUNCHED", null);
            break;
        case STATUS_FOREGROUND:
            intent.putExtra("status_foreground", true);
            LogHelper.i("nxw_state", "STATUS_FOREGROUND", null);
            break;
        case STATUS_BACKGROUND:
            intent.putExtra("status_background", true);
            LogHelper.i("nxw_state", "STATUS_BACKGROUND", null);
            break;

        default:
            break;
        }
        
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP reuses an
        // existing MainActivity and drops activities above it.
        intent.setClass(context, MainActivity.class);
        // 属性在两个Intent不同时，服务器信息显示的是相同的。
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = builder
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setContentText(msgHolder.mStrDateTime).build();
        // provide compatibility for Android 8.0 above
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            // the first argument must not be null
            NotificationChannel notificationChannel = new NotificationChannel(UIUtility.getAppName(context) + "Alarm", UIUtility.getAppName(context) + "Alarm", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            // you must specify the channel Id here.
            notification = builder.setChannelId(UIUtility.getAppName(context) + "Alarm").build();
        }
        // The ID stays the same for every alarm, so each new notification replaces the previous
        // one instead of stacking.
        notificationManager.notify(UIUtility.getAppNameId(context), notification);
        // The listener is told only after the notification has been posted.
        if (null != mListener) {
            mListener.onReceive();
        }
    }

    @Override
    protected PushMsgHolder parsePushMsg(String str) {
        // Reset for every message, because the packaging and notification steps read this flag
        // and the push item afterwards.
        isVTOCallEvent = false;
        pushItem = null;
        // Expected input is "name::uid::chn::type::time" with optional further "::" fields,
        // optionally followed by "::||" and a JSON object; fewer than five front fields throws
        // ArrayIndexOutOfBoundsException.
        PushMsgHolder holder = new PushMsgHolder();
        // The pipes are escaped, so the split happens on the literal "::||" and splits at most
        // into front text and JSON text for a well-formed message.
        String[] strTotal = str.split("::\\|\\|");
        String[] strFront = strTotal[0].split("::");
        holder.mStrDevName = strFront[0];
        holder.mStrUID = strFront[1];
        holder.mStrChnNum = strFront[2];
        holder.mStrAlarmType = strFront[3];
        holder.mStrDateTime = strFront[4];
        Device device = DeviceManager.instance().getDeviceByUID(holder.mStrUID);
        // Only type-0 devices are accepted; any other device or an unknown UID leaves mIsBelong
        // false.
        if (device != null && device.getType() == 0) {
            holder.mIsBelong = true;
            holder.mDeviceId = device.getId();
            holder.mStrDevName = device.getDeviceName();
            // With a JSON part, the call ID comes from EventDetail.CallId; NoAnswerCall still
            // takes its target from the sixth front field.
            if (strTotal.length == 2) {
                try {
                    JSONObject json = new JSONObject(strTotal[1]);
                    if (json != null) {
                        json = json.getJSONObject("EventDetail");
                        if (json != null) {
                            if (holder.mStrAlarmType.equals("NoAnswerCall")) {
                                isVTOCallEvent = true;
                                holder.mTarget = strFront[5];
                                holder.mCallID = json.getString("CallId");
                            } else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
                                isVTOCallEvent = true;
                                holder.mTarget = "NULL";
                                holder.mCallID = json.getString("CallId");
                            } else if (holder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
                                holder.mSenseMethod = json.getString("SenseMethod");
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing EventDetail or CallId key also lands here, rejecting the message
                    // even if isVTOCallEvent was already set.
                    holder.mIsBelong = false;
                    e.printStackTrace();
                    LogHelper.d("C2DM", "解析Json推送消息出错",null);
                }
            } else {
                // Without JSON, NoAnswerCall needs seven front fields (target, call ID) and
                // CallNoAnswered needs six.
                if (holder.mStrAlarmType.equals("NoAnswerCall")) {
                    isVTOCallEvent = true;
                    holder.mTarget = strFront[5];
                    holder.mCallID = strFront[6];
                } else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
                    isVTOCallEvent = true;
                    holder.mTarget = "NULL";
                    holder.mCallID = strFront[5];
                }
            }
            
            // 本地报警和网络报警按通道号和类型查找推送项
            if("AlarmLocal".equals(holder.mStrAlarmType)){
            	pushItem = PushManager.instance().getPushItemByChannelIDAndType(Integer.valueOf(holder.mStrChnNum), holder.mStrAlarmType);
            }else if("AlarmNet".equals(holder.mStrAlarmType)){
                pushItem = PushManager.instance().getPushItemByChannelIDAndType(Integer.valueOf(holder.mStrChnNum), holder.mStrAlarmType);
             }else{
                Channel ch = ChannelManager.instance().getChannelByDIDAndNum(
                        holder.mDeviceId, Integer.valueOf(holder.mStrChnNum));
                if (null != ch) {
                    pushItem = PushManager.instance().getPushItemByChannelIDAndType(ch.getId(), holder.mStrAlarmType);
                }
            }
            
			// A message with no matching push item is rejected, and pushItem stays null.
			if (null == pushItem) {
				holder.mIsBelong = false;
			}
        } else {
            holder.mIsBelong = false;
        }
        return holder;
    }

    private int getAPPStatus(Context context) {
        // 此方法用来判断当前应用的运行状态，后台还是前台
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        int appProcessesState = STATUS_NOT_LAUNCHED;
        if (null != appProcesses) {
            // The first process whose name ends with the package name decides the status.
            for (RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.endsWith(context.getPackageName())) {
                    LogHelper.d("C2DM",
                            "Door模块消息：判断程序状态：" + "processName："
                                    + appProcess.processName + ","+ "importance："
                                    + appProcess.importance, null);
                    // Only SERVICE and BACKGROUND importance count as background; any other value,
                    // such as VISIBLE, is reported as foreground.
                    if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE
                            || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                        appProcessesState = STATUS_BACKGROUND;
                    } else {
                        appProcessesState = STATUS_FOREGROUND;
                    }
                    break;
                }
            }
        }

        return appProcessesState;
    }
    
    /**
     * 用来判断当前应用的运行状态，后台还是前台
     * @param context
     */
    private int getAPPStatus2(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 20 tasks; get(0) assumes the list is not empty.
        List<RunningTaskInfo> mList = mActivityManager.getRunningTasks(20);
        RunningTaskInfo mTopTask = mList.get(0);
        int appProcessesState = STATUS_NOT_LAUNCHED;
        // If the top task belongs to this package the app is in front; otherwise any lower task
        // from this package means background.
        if (!mTopTask.topActivity.getPackageName().endsWith(context.getPackageName())) {
            // 未启动
            for (RunningTaskInfo runningTaskInfo : mList) {
                if (runningTaskInfo.topActivity.getPackageName().endsWith(context.getPackageName())) {
                    // 后台
                    appProcessesState = STATUS_BACKGROUND;
                    break;
                }
            }
        } else {
            // 前台
            appProcessesState = STATUS_FOREGROUND;
        }
        return appProcessesState;
    }

    /**
     * Returns STATUS_FOREGROUND when a foreground process holds this package, STATUS_BACKGROUND
     * when the main process of this package is listed, and STATUS_NOT_LAUNCHED otherwise.
     */
    private int isApplicationBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return STATUS_NOT_LAUNCHED;
        }
        List<RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        if (tasks == null) {
            return STATUS_NOT_LAUNCHED;
        }
        boolean found = false;
        // A foreground process returns at once when its pkgList contains this package, even if the
        // main process was listed earlier in the loop.
        for (RunningAppProcessInfo process : tasks) {
            // 前台应用
            if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : process.pkgList) {
                    // 处于前台的应用
                    if (activeProcess.equals(context.getPackageName())) {
                        return STATUS_FOREGROUND;
                    }
                }
            }
            // 记录是否找到当前应用的主进程
            if (process.processName.equals(context.getPackageName())) {
                found = true;
            }
        }
        // 当前应用是否处于后台
        return found ? STATUS_BACKGROUND : STATUS_NOT_LAUNCHED;
    }
}
