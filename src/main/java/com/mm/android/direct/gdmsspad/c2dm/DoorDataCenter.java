/*
 * Handles door-station push messages. parsePushMsg turns a raw push string into the inherited
 * msgHolder and sets isVTOCallEvent. packageAndsavePushMsg appends a formatted record to the
 * "door_pushMessages" preferences, and checkMsgNum drops the oldest record once that store is
 * full. showNotification either opens the call screen or posts a system notification. The
 * preferences file works as a numbered queue whose "first" and "last" keys bound the stored
 * indexes. isVTOCallEvent is written while parsing and read while showing, so a message must be
 * parsed before it is shown, and work on two messages must not interleave.
 */
package com.mm.android.direct.gdmsspad.c2dm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.MyApplication;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.door.DoorCallActivity;
import com.mm.android.direct.gdmsspad.door.DoorHandUpMessageEvent;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.c2dm.BaseDataCenter;
import com.mm.buss.c2dm.PushMsgHolder;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorDataCenter extends BaseDataCenter {
    /**
     * Lazily created by instance(); every caller of instance() shares this one object and its
     * isVTOCallEvent flag.
     */
    private static DoorDataCenter doorDataCenter;
    /**
     * Name of the preferences file holding the message queue: integer keys "first" and "last",
     * plus one string entry per message keyed by its decimal index.
     */
    public final static String DOOR_PUSH_MSG = "door_pushMessages";
    /**
     * Codes 0x01 to 0x03 are the results of isApplicationBackground, getAPPStatus and
     * getAPPStatus2, and the switches in showNotification branch on them.
     */
    public static final int STATUS_NOT_LAUNCHED = 0x01;
    public static final int STATUS_FOREGROUND = 0x02;
    public static final int STATUS_BACKGROUND = 0x03;
    /**
     * True only when the last parsed message was a NoAnswerCall or CallNoAnswered event for a
     * type-1 device that parsed without error. It is reset at the start of every parsePushMsg
     * call.
     */
    private boolean isVTOCallEvent = false;
    /**
     * Limit on the total entry count of the preferences file, which includes the "first" and
     * "last" keys, so about 50 message records fit before trimming starts.
     */
    private static final int MESSAGECOUNT = 52;
    /**
     * Synchronized so two threads calling it at once cannot each create an instance.
     */
    public static synchronized DoorDataCenter instance(){
        if(doorDataCenter==null) {
            doorDataCenter = new DoorDataCenter();
        }
        return doorDataCenter;
    }
    /**
     * Removes at most one record per call, so the store stays at its limit only if this runs
     * before each new record is saved.
     */
    @Override
    protected void checkMsgNum(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(DOOR_PUSH_MSG, Context.MODE_PRIVATE);//消息管理
        int nFirst = pref.getInt("first", 0);
        int nLast = pref.getInt("last", 0);

        Editor edit = pref.edit();
        // getAll gives the entry count used for the limit check and a lookup for the probe below.
        Map<String, ?> map = pref.getAll();
        if (map.size() >= MESSAGECOUNT) {
            LogHelper.d("C2DM", "door over count", null);
            // Scans up from "first" to the lowest index still present, skipping gaps left by
            // removed entries. Example: first=3 with key "3" missing and "4" present stops at 4.
            // If no index up to "last" exists, the scan ends one past "last".
            while (true) {
                if (map.containsKey(String.valueOf(nFirst))) {
                    break;
                }

                nFirst++;
                if (nFirst <= nLast) {
                    continue;
                }
                break;
            }

            String strTemp = (String) map.get(String.valueOf(nFirst));
            // When the scan found nothing, the lookup is null and nothing is removed or moved.
            if (strTemp != null) {
                edit.remove(String.valueOf(nFirst));
                // Advancing "first" past the removed index keeps the next trim from probing it
                // again. In the example, "4" is removed and first becomes 5.
                nFirst++;
                edit.putInt("first", nFirst);
                edit.commit();
            } else {
                LogHelper.d("C2DM", "door delete push msg error", null);
            }
        }
    }
    /**
     * Stores the current message under the index held in "last", then advances "last", and returns
     * the stored string.
     */
    @Override
    protected String packageAndsavePushMsg(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(DOOR_PUSH_MSG, Context.MODE_PRIVATE);//消息管理
        int nLast = pref.getInt("last", 0);
        Editor edit = pref.edit();
        // Events other than ProfileAlarmTransmit get the fixed label "call". For that alarm type,
        // the label is the localized text for the SenseMethod parsed from the JSON part.
        String strAlarmType = "call";
        if(msgHolder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
            strAlarmType = StringUtility.getAlarmStringByType(ctx, msgHolder.mSenseMethod);
        }

        // The record is eight "::"-separated fields: index, alarm type, label, device id, call id,
        // target, time, and a trailing 0. Example: with last=7, the record begins "7::".
        String strMsg = nLast + "::" + msgHolder.mStrAlarmType + "::" + strAlarmType
                + "::" + msgHolder.mDeviceId + "::" + msgHolder.mCallID + "::" + msgHolder.mTarget + "::" + msgHolder.mStrDateTime + "::0";
        LogHelper.d("C2DM", "deal message : " + strMsg, null);
        // The key equals the record's own leading index, so checkMsgNum can find and delete it by
        // number.
        String strIndex = String.valueOf(nLast);
        edit.putString(strIndex, strMsg);
        ++nLast;
        // nLast becomes 1 only when this is the first record ever saved with the counter at zero,
        // so "first" is initialised to 0 alongside it.
        if (nLast == 1) {
            edit.putInt("first", 0);
        }
        edit.putInt("last", nLast);
        edit.commit();

        return strMsg;
    }
    /**
     *
     * 消息逻辑处理：通知栏（前或后台，未启动） 对话框(前台)
     */
    @Override
    protected void showNotification(Context ctx, final String strMsg) {
        // Picks the reaction from the isVTOCallEvent flag set by parsePushMsg and from the app
        // state found by isApplicationBackground. Call events in the foreground open
        // DoorCallActivity at once. Every other case posts a notification that opens DoorActivity,
        // and only call events pass isCall=true to get the call sound.
        LogHelper.i("nxw_showNotification", "1", null);
        String title;
        String alarmString = msgHolder.mStrAlarmType;
        // For ProfileAlarmTransmit the title text comes from the sense method, not the alarm type.
        if(msgHolder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
            alarmString = msgHolder.mSenseMethod;
        }
        LogHelper.i("nxw_showNotification", "2", null);
        // The title is the localized alarm text, four spaces, then the device name. parsePushMsg
        // set that name from the device record when the UID matched.
        title = StringUtility.getAlarmStringByType(ctx, alarmString) + "    " + msgHolder.mStrDevName;
        if(isVTOCallEvent) {
            LogHelper.i("nxw_showNotification", "3", null);
            switch (isApplicationBackground(ctx)) {
                case STATUS_NOT_LAUNCHED:
                    LogHelper.i("nxw_showNotification", "4", null);
                    LogHelper.d("C2DM", "Door模块消息：程序未启动或者在后台，任务栏给出提示信息", null);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    broadcastIntent.putExtra("source", 10);
                    broadcastIntent.putExtra("type", true);
                    broadcastIntent.putExtra("msg", strMsg);
                    broadcastIntent.putExtra("NoAnswerCall", true);
                    // The not-launched call intent carries both status_not_launched and
                    // status_background, unlike the non-call not-launched branch below.
                    broadcastIntent.putExtra("status_not_launched", true);
                    broadcastIntent.putExtra("status_background", true);
                    broadcastIntent.setClass(ctx, DoorActivity.class);
                    setNotification(ctx, title, broadcastIntent,true);
                    break;
                case STATUS_FOREGROUND:
                    LogHelper.i("nxw_showNotification", "6", null);
                    LogHelper.d("C2DM", "Door模块消息：程序在前台，弹出接听界面", null);
                    broadcastIntent = new Intent();
                    // Here FLAG_ACTIVITY_CLEAR_TOP is not set, and the activity is started through
                    // the application context, which is why FLAG_ACTIVITY_NEW_TASK is required.
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    broadcastIntent.putExtra("source", 10);
                    broadcastIntent.putExtra("type", true);
                    broadcastIntent.putExtra("msg", strMsg);
                    broadcastIntent.putExtra("NoAnswerCall", true);
                    broadcastIntent.putExtra("status_foreground", true);
                    broadcastIntent.setClass(ctx, DoorCallActivity.class);
                    MyApplication.getInstance().startActivity(broadcastIntent);
                    break;
                case STATUS_BACKGROUND:
                    LogHelper.i("nxw_showNotification", "5", null);
                    LogHelper.d("C2DM", "Door模块消息：程序未启动或者在后台，任务栏给出提示信息", null);
                    broadcastIntent = new Intent();
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    broadcastIntent.putExtra("source", 10);
                    broadcastIntent.putExtra("type", true);
                    broadcastIntent.putExtra("msg", strMsg);
                    broadcastIntent.putExtra("NoAnswerCall", true);
                    broadcastIntent.putExtra("status_background", true);
                    broadcastIntent.setClass(ctx, DoorActivity.class);
                    setNotification(ctx, title, broadcastIntent,true);
                    break;
            }
        } else {
            switch (isApplicationBackground(ctx)) {
                case STATUS_NOT_LAUNCHED:
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    broadcastIntent.putExtra("source", 10);
                    broadcastIntent.putExtra("type", true);
                    broadcastIntent.putExtra("msg", strMsg);
                    broadcastIntent.putExtra("NoAnswerCall", false);
                    broadcastIntent.putExtra("status_not_launched", true);
                    broadcastIntent.setClass(ctx, DoorActivity.class);
                    setNotification(ctx, title, broadcastIntent, false);
                    break;
                case STATUS_FOREGROUND:
                    broadcastIntent = new Intent();
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    broadcastIntent.putExtra("source", 10);
                    broadcastIntent.putExtra("type", true);
                    broadcastIntent.putExtra("msg", strMsg);
                    broadcastIntent.putExtra("NoAnswerCall", false);
                    broadcastIntent.putExtra("status_foreground", true);
                    broadcastIntent.setClass(ctx, DoorActivity.class);
                    setNotification(ctx, title, broadcastIntent,false);
                    break;
                case STATUS_BACKGROUND:
                    broadcastIntent = new Intent();
                    broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    broadcastIntent.putExtra("source", 10);
                    broadcastIntent.putExtra("type", true);
                    broadcastIntent.putExtra("msg", strMsg);
                    broadcastIntent.putExtra("NoAnswerCall", false);
                    broadcastIntent.putExtra("status_background", true);
                    broadcastIntent.setClass(ctx, DoorActivity.class);
                    setNotification(ctx, title, broadcastIntent,false);
                    break;
            }
        }
        // The listener is notified after every branch, whether or not a notification was posted.
        if (mListener != null) {
            mListener.onReceive();
        }
    }

    /**
     * Splits the push string at the first "::||". The part before it holds "::"-separated fields
     * in order: device name, UID, channel, alarm type, time, then optional target and call id. The
     * optional part after it is JSON. Example: "gate::U1::0::CallNoAnswered::t::42" with no JSON
     * gives target "NULL" and call id "42", provided U1 is a type-1 device.
     */
    @Override
    protected PushMsgHolder parsePushMsg(String msgContent){
        isVTOCallEvent = false;
        PushMsgHolder holder = new PushMsgHolder();
        // The regex escapes the pipes, so it matches the literal text "::||".
        String[] arrayMsg = msgContent.split("::\\|\\|");
        // 解析推送消息
        String[] arrayOldExt = arrayMsg[0].split("::");
        holder.mStrDevName = arrayOldExt[0];
        holder.mStrUID = arrayOldExt[1];
        holder.mStrChnNum = arrayOldExt[2];
        holder.mStrAlarmType = arrayOldExt[3];
        holder.mStrDateTime = arrayOldExt[4];
        // 解析新的JSON消息
        // 首先判断设备是否命中
        Device device = DeviceManager.instance().getDeviceByUID(holder.mStrUID);
        // Only a known device of type 1 marks the message as belonging here. Its id and stored
        // name then replace the pushed name.
        if(device != null && device.getType() == 1) {
            holder.mIsBelong = true;
            holder.mDeviceId = device.getId();
            holder.mStrDevName = device.getDeviceName();
            // 获取PushTarget（如果存在的话）
            if(arrayMsg.length == 2) {
                try {
                    JSONObject newPushMsg = new JSONObject(arrayMsg[1]);
                    if(newPushMsg != null) {
                        JSONObject jsonDetail = newPushMsg.getJSONObject("EventDetail");
                        if(jsonDetail != null) {
                            if(holder.mStrAlarmType.equals("NoAnswerCall")) {
                                isVTOCallEvent = true;
                                holder.mTarget = arrayOldExt[5];
                                if(jsonDetail.has("CallId")) {
                                    holder.mCallID = jsonDetail.getString("CallId");
                                } else if(jsonDetail.has("CallID")) {
                                    holder.mCallID = jsonDetail.getString("CallID");
                                }
                            } else if(holder.mStrAlarmType.equals("CallNoAnswered")) {
                                isVTOCallEvent = true;
                                holder.mTarget = "NULL";
                                if(jsonDetail.has("CallId")) {
                                    holder.mCallID = jsonDetail.getString("CallId");
                                } else if(jsonDetail.has("CallID")) {
                                    holder.mCallID = jsonDetail.getString("CallID");
                                }
                            } else if(holder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
                                holder.mSenseMethod = jsonDetail.getString("SenseMethod");
                            }
                        }
                    }
                } catch (JSONException e) {
                    holder.mIsBelong = false;
                    e.printStackTrace();
                    LogHelper.d("C2DM", "解析Json推送消息出错", null);
                }
            } else if(holder.mStrAlarmType.equals("NoAnswerCall")) {
                isVTOCallEvent = true;
                holder.mTarget = arrayOldExt[5];
                holder.mCallID = arrayOldExt[6];
            } else if(holder.mStrAlarmType.equals("CallNoAnswered")) {
                isVTOCallEvent = true;
                holder.mTarget = "NULL";
                holder.mCallID = arrayOldExt[5];
            }
        } else {
            holder.mIsBelong = false;
        }
        LogHelper.i("nxw_type", holder.mStrAlarmType, null);
        // 如果是挂断事件
        if(holder.mStrAlarmType.equals("CallNoAnswered")) {
            MyApplication.getInstance().getRealAnsweredVTO().put(holder.mStrUID, false);
            MyApplication.getInstance().getCallOrIgnore().put(holder.mStrUID, true);
        }
        // 如果是IgnoreInvite,通知DoorActivity进行相应的UI更改
        if(holder.mStrAlarmType.equals("IgnoreInvite")) {
            MyApplication.getInstance().getCallOrIgnore().put(holder.mStrUID, false);
            EventBus.getDefault().post(new DoorHandUpMessageEvent(holder.mStrUID));
            holder.mIsBelong = false;
        }
        return holder;
    }
    /**
     * 创建通知
     * @param mContext
     * @param Content 通知内容
     * @param intent 意图
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNotification(Context mContext, String Content,
                                 Intent intent, boolean isCall) {
        // 获取系统的通知管理器
        NotificationManager mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 设置通知相关属性
        Notification.Builder notificationBuilder = new Notification.Builder(
                mContext)
                .setTicker(Content)
                .setVibrate(
                        new long[] {
                                // 新建一个震动序列
                                100, // 开始振动前的等待时间
                                250, // 第一次振动的时间
                                100, // 两次振动之间的停顿
                                500, // 第二次振动的时间
                        });
        // Calls use a sound resource from this package, addressed by numeric id in an
        // android.resource URI. Other messages use the system default sound.
        notificationBuilder.setSmallIcon(R.drawable.small_base_icon);
        if (isCall == true) {
            notificationBuilder.setSound(Uri.parse("android.resource://"
                    + mContext.getPackageName() + "/2131165184"));
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }

        // PendingIntent:当某个通知被用户点击时,想让Intent执行一个动作传给PendingIntent
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT); // 新建意图
        notificationBuilder.setContentIntent(contentIntent) // 设置将启动的Intent
                .setContentTitle(Content)
                .setContentText(msgHolder.mStrDateTime); // 设置通知文本内容

        Notification n = null;
        // From Android 8.0 (API 26) on, a notification needs a channel. Calls and alarms get
        // separate channels named after the app, with the custom call sound attached to the call
        // channel.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

            ///  更新Notification.Builder 新增的channel属性
            String callNotificationChannelId = UIUtility.getAppName(mContext)+"VTO";//消息通道组ID+组名字
            String alarmNotificationChannelId = UIUtility.getAppName(mContext)+"Alarm";//消息通道组ID+组名字
            //创建消息通道
            NotificationChannel notificationChannel = null;
            if (isCall) {
                notificationChannel = new NotificationChannel(callNotificationChannelId, callNotificationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(Uri.parse("android.resource://"
                        + mContext.getPackageName() + "/2131165184"),Notification.AUDIO_ATTRIBUTES_DEFAULT);
                n = notificationBuilder.setChannelId(callNotificationChannelId).build();

            } else {
                notificationChannel = new NotificationChannel(alarmNotificationChannelId, alarmNotificationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
                n = notificationBuilder.setChannelId(alarmNotificationChannelId).build();
            }

            // The channel is registered on every post. Registering an existing channel id does not
            // reset its sound or importance.
            mNotificationManager.createNotificationChannel(notificationChannel);

        } else {
            n = notificationBuilder.build();
        }
        // The assignment replaces any flags the builder set, leaving only auto-cancel, so the
        // notification is removed when tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;

        // Every notification uses the id from getAppNameId, so a new one posted with the same id
        // replaces the one shown.
        mNotificationManager.notify(UIUtility.getAppNameId(mContext), n);
    }



    /**
     * Looks at up to 20 running tasks. A match on the first task's top activity package means
     * foreground, a match on any other task means background, and no match means not launched.
     * Matching uses endsWith on the package name.
     */
    private int getAPPStatus2(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(20);
        if (taskInfo.get(0).topActivity.getPackageName().endsWith(mContext.getPackageName())) {
            return STATUS_FOREGROUND;
        } else {
            for(ActivityManager.RunningTaskInfo info : taskInfo) {
                if(info.topActivity.getPackageName().endsWith(mContext.getPackageName())) {
                    return STATUS_BACKGROUND;
                }
            }
            return STATUS_NOT_LAUNCHED;
        }
    }

    /**
     * Takes the first process whose name ends with this package name. Background, service and
     * foreground-service importance map to background, and any other importance maps to
     * foreground. A null list or no match gives not launched.
     */
    private int getAPPStatus(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        RunningAppProcessInfo appProcess = null;
        if(appProcesses != null) {
            for(RunningAppProcessInfo processInfo : appProcesses) {
                if(processInfo.processName.endsWith(mContext.getPackageName())) {
                    appProcess = processInfo;
                    break;
                }
            }
            if(appProcess != null) {
                LogHelper.d(
                        "C2DM",
                        "Door模块消息：判断程序状态：processName："
                                + appProcess.processName + ",importance："
                                + appProcess.importance, null);
                if ((appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) ||
                        (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) ||
                        (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE)) {
                    return STATUS_BACKGROUND;
                } else {
                    return STATUS_FOREGROUND;
                }
            }
        }
        return STATUS_NOT_LAUNCHED;
    }

    /**
     * Walks all processes. It returns foreground when a foreground-importance process lists this
     * package, otherwise background when a process is named exactly as the package, else not
     * launched. A null manager or list gives not launched.
     */
    private int isApplicationBackground(final Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            if (tasks != null) {
                // The scan does not stop at the process named after the package, because a later
                // foreground process that lists this package must still win.
                boolean found = false;
                for (RunningAppProcessInfo processInfo : tasks) {
                    if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // 判断应用在前台
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                // 判断是本应用程序
                                return STATUS_FOREGROUND;
                            }
                        }
                    }
                    // 记录是否找到本应用的进程
                    if (processInfo.processName.equals(context.getPackageName())) {
                        found = true;
                    }
                }
                return found ? STATUS_BACKGROUND : STATUS_NOT_LAUNCHED;
            }
        }
        return STATUS_NOT_LAUNCHED;
    }

}
