/*
 * Door push messages are kept in the private preferences file "door_pushMessages", one string per
 * key, and turned into DoorMessageBean objects. Each value splits on "::" into eight fields: id,
 * message, event type, device id, call id, target, time and a 0/1 read flag. Methods that walk all
 * entries skip the keys "first" and "last", and message keys must parse as integers because
 * getMassages sorts on them. The one instance from instance() serves reads, read-flag updates and
 * deletes, and each method that changes an entry commits before returning.
 */
package com.mm.android.direct.gdmsspad.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoorMessageManager {

    private static DoorMessageManager mManager;

    private DoorMessageManager() {

    }

    /**
     * The shared manager is created lazily, and the method is synchronized so concurrent first
     * calls cannot create two.
     */
    public static synchronized DoorMessageManager instance() {
        if (null == mManager) {
            mManager = new DoorMessageManager();
        }
        return mManager;
    }

    /**
     * 获取sharedpreferences里面的不同时间的推送，用于显示在列表中
     */
    public List<DoorMessageBean> getMassages(Context context) {

        // A new list is built on each call, and the fragment copies its contents into its own list
        // with addAll.
        List<DoorMessageBean> massages = new ArrayList<DoorMessageBean>();

        SharedPreferences pushMassages = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        Map<String, ?> pushMap = pushMassages.getAll();
        Iterator<?> iterator = pushMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();

            // The "first" and "last" keys are not messages and are skipped.
            if (entry.getKey().equals("first") || entry.getKey().equals("last")) {
                continue;
            }
            String msg = entry.getValue();
            String[] pushMsg = msg.split("::");

            // Field 0 of the value is not read here; the preferences key becomes mMessageKey
            // instead.
            String message = pushMsg[1];
            String eventType = pushMsg[2];
            // A value with fewer than eight fields, or a non-numeric device id or read flag,
            // throws here and aborts the whole load.
            int deviceId = Integer.valueOf(pushMsg[3]);
            String callId = pushMsg[4];
            String target = pushMsg[5];
            String time = pushMsg[6];
            // Any non-zero flag counts as read; readMessageByKey writes 1 and unreadMessageByKey
            // writes 0.
            boolean isRead = Integer.valueOf(pushMsg[7]) == 0 ? false : true;

            DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(deviceId);
            // A device that DeviceManager no longer knows yields an empty name rather than null,
            // so the row shows blank text.
            String deviceName = (device == null ? "" : device.getDeviceName());
            
            DoorMessageBean doorMassageBean = new DoorMessageBean();
            doorMassageBean.mMessageKey = entry.getKey();
            doorMassageBean.mMessage = message;
            doorMassageBean.mEventType = eventType;
            doorMassageBean.mDeviceId = deviceId;
            doorMassageBean.mCallID = callId;
            doorMassageBean.mTarget = target;
            doorMassageBean.mDateTime = time;
            doorMassageBean.mIsRead = isRead;
            doorMassageBean.mDeviceName = deviceName;

            massages.add(doorMassageBean);
        }
        
        sort(massages);
        
        return massages;
    }

    /**
     * A bubble sort puts the list in descending numeric key order, so higher keys come first. For
     * example, keys "3", "10" and "7" end up as 10, 7, 3, whereas a descending string order would
     * give "7", "3", "10".
     */
    private void sort(List<DoorMessageBean> list) {

        for(int i = 0; i < list.size(); i++)
        {
            for (int j = 0; j < list.size()-i-1; j++)
            {
                int key1 = Integer.parseInt(list.get(j).mMessageKey);
                int key2 = Integer.parseInt(list.get(j+1).mMessageKey);
                if(key1 < key2)
                {
                    DoorMessageBean tempBean = list.get(j);
                    list.set(j, list.get(j+1));
                    list.set(j+1, tempBean);
                }
            }
        }
    }



    /**
     * Every message entry is removed but the "first" and "last" keys are kept, with one commit for
     * all removals.
     */
    public void clearAllMessage(Context context) {
        SharedPreferences pushMassages = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        Map<String, ?> pushMap = pushMassages.getAll();
        Iterator<?> iterator = pushMap.entrySet().iterator();
        SharedPreferences.Editor editor = pushMassages.edit();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();

            if (entry.getKey().equals("first") || entry.getKey().equals("last")) {
                continue;
            }
            editor.remove(entry.getKey());
        }

        editor.commit();
    }

    public void deleteMessageByKey(Context context,String messageKey) {
        SharedPreferences pushMassages = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pushMassages.edit();
        // Removing a key that is not stored leaves the file unchanged.
        editor.remove(messageKey);
        editor.commit();
    }

    /**
     * Every message whose fourth field, the device id, equals deviceId is deleted in one commit;
     * unlike the other writers, this method is synchronized on the manager.
     */
    public synchronized void deleteMsgsByDeviceId(Context context, int deviceId) {
        SharedPreferences pushMassages = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        Map<String, ?> pushMap = pushMassages.getAll();
        Iterator<?> iterator = pushMap.entrySet().iterator();

        SharedPreferences.Editor editor = pushMassages.edit();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();

            if (entry.getKey().equals("first") || entry.getKey().equals("last")) {
                continue;
            }

            String msg = entry.getValue();
            String[] pushMsg = msg.split("::");
            int devId = Integer.parseInt(pushMsg[3]);
            if(devId == deviceId){

                editor.remove(entry.getKey());
            }
        }
        editor.commit();

    }

    public void readMessageByKey(Context context,String messageKey){
        SharedPreferences pushMassages = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        Map<String, ?> pushMap = pushMassages.getAll();
        Iterator<?> iterator = pushMap.entrySet().iterator();

        SharedPreferences.Editor editor = pushMassages.edit();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();

            if (!entry.getKey().equals(messageKey)) {
                continue;
            }

            String msg = entry.getValue();
            // Everything after the last "::", which is the read flag, is replaced with 1. For
            // example, "5::m::alarm::2::c::t::time::0" becomes "5::m::alarm::2::c::t::time::1". If
            // messageKey is not stored, nothing is written.
            String newMsg = msg.substring(0, msg.lastIndexOf("::")) + "::" +1;
            editor.putString(messageKey,newMsg);

            editor.commit();
            break;
        }

    }

    public void unreadMessageByKey(Context context,String messageKey){
        SharedPreferences pushMassages = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        Map<String, ?> pushMap = pushMassages.getAll();
        Iterator<?> iterator = pushMap.entrySet().iterator();

        SharedPreferences.Editor editor = pushMassages.edit();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();

            if (!entry.getKey().equals(messageKey)) {
                continue;
            }

            String msg = entry.getValue();
            // This is the same rewrite as readMessageByKey, but it sets the flag to 0.
            String newMsg = msg.substring(0, msg.lastIndexOf("::")) + "::" +0;
            editor.putString(messageKey,newMsg);

            editor.commit();
            break;
        }

    }

    /**
     * One raw value is parsed in the same eight-field layout as in getMassages, but mMessageKey
     * comes from field 0 instead of a preferences key.
     */
    public DoorMessageBean getDoorMessageBean(String msg) {
        String[] pushMsg = msg.split("::");

        String messageId = pushMsg[0];
        String message = pushMsg[1];
        String eventType = pushMsg[2];
        int deviceId = Integer.valueOf(pushMsg[3]);
        String callId = pushMsg[4];
        String target = pushMsg[5];
        String time = pushMsg[6];
        boolean isRead = Integer.valueOf(pushMsg[7]) == 0 ? false : true;
        
        DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(deviceId);
        
        
        String deviceName = (device == null ? "" : device.getDeviceName());

        DoorMessageBean doorMassageBean = new DoorMessageBean();
        doorMassageBean.mMessageKey = messageId;
        doorMassageBean.mMessage = message;
        doorMassageBean.mEventType = eventType;
        doorMassageBean.mDeviceId = deviceId;
        doorMassageBean.mCallID = callId;
        doorMassageBean.mTarget = target;
        doorMassageBean.mDateTime = time;
        doorMassageBean.mIsRead = isRead;
        doorMassageBean.mDeviceName = deviceName;

        return doorMassageBean;
    }
}
