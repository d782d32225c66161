/*
 * Keeps received push messages in the private pushMessage SharedPreferences file, with one
 * preference entry per message. It counts, lists, trims and deletes them by splitting each stored
 * string on its "::" separators. The keys "first" and "last" are integer counters rather than
 * messages, so every method that walks getAll() skips them before reading a value. All instance
 * methods are synchronized on the single shared instance, so their read-then-edit sequences do not
 * interleave. Deleting by device or trimming the oldest message also deletes image folders whose
 * paths are built from the message's alarm type id and alarm time.
 */
package com.mm.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.logic.utility.SDCardUtil;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 推送消息管理器，使用sharePreference存储<br/>
 */

public class PushMessageManager {
    /**
     * Messages live in the private "pushMessage" preferences file. Besides the integer counters
     * "first" and "last", every key holds one message as a "::"-separated string. Field 1 is the
     * device id, 3 the alarm type, 4 the alarm time, 5 the alarm type id, and 8 the read flag (10 for
     * call records), where "0" means unread.
     */
    public PushMessageManager(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(SHSRED_PUSH_MESSAGE,
                Context.MODE_PRIVATE);
    }

    /**
     * Process-wide instance created by instance(Context).
     */
    private static PushMessageManager messageManager;
    private SharedPreferences mPrefs;
    private Context mContext;
    private static final String SHSRED_PUSH_MESSAGE = "pushMessage";
    /**
     * This cap is compared with the size of the whole preferences map, which also counts the first
     * and last keys when they exist. With both present, 52 entries means 50 messages.
     */
    private static final int MESSAGECOUNT = 52;

    /**
     * Only the Context passed on the first call is kept; later calls ignore their argument.
     */
    public static synchronized PushMessageManager instance(Context context) {
        if (null == messageManager) {
            messageManager = new PushMessageManager(context);
        }
        return messageManager;
    }

    /**
     * 
     * 获取未读消息数
     * 
     */
    public synchronized int getUnReadNum() {
        // Counts messages whose read flag is exactly "0"; any other flag value counts as read.
        int unReadNum = 0;
        Map<String, ?> pushMap = mPrefs.getAll();
        Iterator<?> itt = pushMap.entrySet().iterator();
        while (itt.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) itt.next();
            String key = entry.getKey();
            // The counters are skipped before their values are read, because they hold ints, not
            // strings. Every message value must have at least nine fields, or indexing throws. Call
            // records keep their read flag at field 10.
            if (!(key.equals("first") || key.equals("last"))) {
                String dataStr = entry.getValue();
                String[] datas = dataStr.split("::");
                boolean call = datas[3].equals("NoAnswerCall") || datas[3].equals("CallNoAnswered");
                if (datas[call ? 10 : 8].equals("0")) {
                    unReadNum++;
                }
            }
        }
        return unReadNum;
    }

    /**
     * 
     * 根据设备ID删除消息
     * 
     */
    public synchronized void deleteMsgByDeviceId(int deviceID) {
        // One editor is shared by the whole pass. Each matching key is removed and committed at
        // once, before its image folders are deleted.
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        Map<String, ?> pushMap = mPrefs.getAll();
        Iterator<?> itt = pushMap.entrySet().iterator();
        while (itt.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) itt.next();
            String key = entry.getKey();
            if (!(key.equals("first") || key.equals("last"))) {
                String dataStr = entry.getValue();
                String[] datas = dataStr.split("::");
                // Field 1 must parse as an int. A message with a non-numeric field 1 makes
                // parseInt throw NumberFormatException, which ends the whole pass.
                int deviceId = Integer.parseInt(datas[1]);
                if (deviceId == deviceID) {
                    prefEditor.remove(entry.getKey());
                    prefEditor.commit();
                    String strAlarmTime = datas[4];
                    String alarmTypeId = datas[5];
                    String packageName = mContext.getPackageName();
                    int index = packageName.lastIndexOf(".");
                    // substring keeps the dot, so a package named a.b.app gives ".app" and the
                    // folder sdcard/.app/pushImage/<pushId>/<alarmTypeId>/<time>/. A package name
                    // with no dot gives index -1, and substring then throws.
                    String coding = packageName.substring(index);
                    SharedPreferences demoPerferences = mContext
                            .getSharedPreferences("demoDevice", 0);
                    // pushId is null when demoDevice has no pushId entry, and string concatenation
                    // then puts the text "null" into the path.
                    String pushId = demoPerferences.getString("pushId", null);
                    String time = TimeUtils.getConStringByString(strAlarmTime,
                            "yyyy-MM-dd HH:mm:ss");
                    // pushImage删除图片的路径
                    String imagePath = "sdcard/" + coding + "/pushImage/" + pushId
                            + "/" + alarmTypeId + "/" + time + "/";
                    SDCardUtil.deleteFolder(imagePath);
                    // cloudFaceImg删除图片路径
                    String faceImgPath = SDCardUtil.getFacePicturePath(mContext)
                            + alarmTypeId + "/";
                    SDCardUtil.deleteFolder(faceImgPath);
                }

            }
        }

    }

    /**
     * 
     * 最多存52条消息,超出栈的容量，删掉之前的,对应的图片也要删除
     * 
     */
    public synchronized void checkMsgNum() {
        // Removes at most one message per call: the one stored under the lowest numeric key,
        // starting from the first counter, that is present.
        int count = 0;
        int first = mPrefs.getInt("first", 0);
        int last = mPrefs.getInt("last", 0);
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        Map<String, ?> pushMap = mPrefs.getAll();
        count = pushMap.size();
        if (count >= MESSAGECOUNT) {
            LogHelper.d("C2DM", "over count", null);
            // Moves first up to the first key that exists. For example, with first=3, key 3
            // missing and key 4 present, it stops at 4. If first passes last, the loop stops at
            // last + 1.
            while (!pushMap.containsKey(String.valueOf(first))) {
                first++;
                if (first > last) {
                    break;
                }
            }
            String deleteMsg = (String) pushMap.get(String.valueOf(first));
            String[] delelePushMsg = null;
            if (null != deleteMsg) {
                delelePushMsg = deleteMsg.split("::");
            } else {
                LogHelper.d("C2DM", "delete push msg error", null);
                // When no message is found at that key, nothing is deleted and the first counter
                // is left unchanged.
                return;
            }
            String strAlarmTime = delelePushMsg[4];
            String alarmTypeId = delelePushMsg[5];
            String packageName = mContext.getPackageName();
            int index = packageName.lastIndexOf(".");
            String coding = packageName.substring(index);
            SharedPreferences demoPerferences = mContext
                    .getSharedPreferences("demoDevice", 0);
            String pushId = demoPerferences.getString("pushId", null);
            // pushImage删除图片的路径
            String time = TimeUtils.getConStringByString(strAlarmTime,
                    "yyyy-MM-dd HH:mm:ss");
            String imagePath = "sdcard/" + coding + "/pushImage/" + pushId
                    + "/" + alarmTypeId + "/" + time + "/";
            SDCardUtil.deleteFolder(imagePath);
            // The message removal and the advanced counter go into one commit, so the next call
            // starts after the deleted key. For example, deleting key 4 stores first=5.
            prefEditor.remove(String.valueOf(first));
            first++;
            prefEditor.putInt("first", first);
            prefEditor.commit();
        }
    }

    /**
     * 根据消息类型，获取消息
     * 
     */
    public synchronized ArrayList<String> getMsgsByAlarmType(String type) {
        ArrayList<String> typeDatas = new ArrayList<String>();
        Map<String, ?> pushMap = mPrefs.getAll();
        Iterator<?> itt = pushMap.entrySet().iterator();

        while (itt.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) itt.next();
            String key = entry.getKey();
            if (!(key.equals("first") || key.equals("last"))) {
                String dataStr = entry.getValue();
                String[] datas = dataStr.split("::");
                String strAlarmType = datas[3];
                // "all" returns every message, and any other value matches field 3 exactly.
                // "other" also collects each message whose type is neither FaceDetection nor
                // VideoMotion. The raw stored strings come back in getAll's iteration order, not
                // in key order.
                if (type.equals("all") || strAlarmType.equals(type)) {
                    typeDatas.add(dataStr);
                } else if (type.equals("other")) {
                    if (!strAlarmType.equals("FaceDetection")
                            && !strAlarmType.equals("VideoMotion")) {
                        typeDatas.add(dataStr);
                    }
                }
            }
        }

        return typeDatas;
    }

    /**
     * 根据推送消息的类型，删除消息
     * 
     */
    public synchronized void detMsgsByAlarmType(String type) {
        // Uses the same type filter as getMsgsByAlarmType but removes the matches, committing
        // after each one. The first and last counters and any image folders are left untouched.
        Map<String, ?> pushMap = mPrefs.getAll();
        Iterator<?> itt = pushMap.entrySet().iterator();
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        while (itt.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) itt.next();
            String key = entry.getKey();
            if (!(key.equals("first") || key.equals("last"))) {
                String dataStr = entry.getValue();
                String[] datas = dataStr.split("::");
                String strAlarmType = datas[3];
                if (type.equals("all") || strAlarmType.equals(type)) {
                    prefEditor.remove(entry.getKey());
                    prefEditor.commit();
                } else if (type.equals("other")) {
                    if (!strAlarmType.equals("FaceDetection")
                            && !strAlarmType.equals("VideoMotion")) {
                        prefEditor.remove(entry.getKey());
                        prefEditor.commit();
                    }
                }
            }
        }

    }

}
