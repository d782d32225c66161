/*
 * Builds push subscription parameters and hands them to PushConfigServer. getPushMap turns a
 * device's stored push items and channels into a map from event type to channel numbers, and the
 * VTO and door variants build fixed maps for call events; these maps feed the start methods. The
 * start and stop methods fill IN_PushAlarm or IN_PushAlarmStop with the caller's register ID, the
 * API key and the fixed push server address. They then turn PushConfigServer's result into a
 * boolean. One synchronized, lazily created instance is shared.
 */
package com.mm.buss.push;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.Event;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushHelper {
    private static PushHelper pushHelper;
    private Event mEvent = new Event(false);
    private static final String SENDER_ID = OEMMoudle.instance().getSenderID();

    private static final String PUSH_SERVER_ADDRESS = "https://fcm.googleapis.com/fcm/send";

    /**
     * Both push server constants hold the same address, so the primary and main server entries
     * sent to the device match.
     */
    private static final String PUSH_SERVER_ADDRESS_MAIN = "https://fcm.googleapis.com/fcm/send";
    /**
     * Every start request sends this value in the developer email field, with a null password.
     */
    private static final String APIKEY = OEMMoudle.instance().getApiKey();
    private static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
    private static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";
    private static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
    private static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";//移动侦测
    private static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";
    private static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
    private static final String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";
    private static final String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";//未应答事件
    public static final String PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit";
    // 下标大于3的类型不区分通道
    private static final String[] PUSHTYPE = { PUSH_TYPE_VIDEO_MOTION,PUSH_TYPE_VIDEO_BLIND,PUSH_TYPE_ALARM_LOCAL,PUSH_TYPE_NOANSWER_CALL,
            PUSH_TYPE_STORAGE_NOT_EXIST, PUSH_TYPE_STORAGE_LOW_SPACE,PUSH_TYPE_STORAGE_FAILURE};

    /**
     * Being synchronized, concurrent first calls still create only one PushHelper.
     */
    public static synchronized PushHelper instance() {
        if (pushHelper == null) {
            pushHelper = new PushHelper();
        }
        return pushHelper;
    }

    /**
     * Returns the current Firebase instance-ID token, which can be null until one has been
     * generated; ctx and isForce do not change the result.
     */
    public String getRegisterID(Context ctx, boolean isForce){
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Builds the event-type-to-channel map for device devID from its stored push items. The first
     * four PUSHTYPE entries map to channel numbers, found by matching each item's channel ID
     * against the device's channels; a type with no match is left out. The storage types map to
     * null once any item has that type. For example, an item VideoMotion on channel ID 7, where
     * channel 7 has number 2, plus an item StorageFailure, gives {VideoMotion=[2],
     * StorageFailure=null}.
     */
    public HashMap<String, ArrayList<Integer>> getPushMap(int devID ) {
        List<Channel> Channels =  ChannelManager.instance().getChannelsByDid(devID);
        List<PushItem> pushitems =  PushManager.instance().getPushItemsByDid(devID);
        Iterator items = null;

        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        // The label lets the storage branch move on to the next type after its first match, so
        // duplicate storage items add nothing.
        out2:for(int i=0;i<PUSHTYPE.length;i++){
            if(i > 3){
                for(PushItem item: pushitems){
                    if(item.getType().equals(PUSHTYPE[i])){
                        pushMap.put(PUSHTYPE[i], null);//全通道
                        continue out2;
                    }
                }
            }else{
                ArrayList<Integer> indexList = new ArrayList<Integer>();
                for(PushItem item: pushitems){
                    if (item.getType().equals(PUSHTYPE[i])) {
                        for (Channel channel : Channels) {
                            if (channel.getId() == item.getChannelId()) {
                                // Numbers are appended without de-duplication, so two items of one
                                // type on the same channel add that number twice.
                                indexList.add(channel.getNum());
                            }
                        }
                    }
                }
                if(indexList.size()>0){
                    pushMap.put(PUSHTYPE[i], indexList);
                }
            }
        }

        for (items = pushMap.entrySet().iterator(); items.hasNext(); ) {
            Map.Entry entry = (Map.Entry) items.next();
            String pushType = (String) entry.getKey();
            ArrayList<Integer> channelTest = (ArrayList<Integer>) entry.getValue();
            // A null value is swapped for an empty list only for this log line; the returned map
            // keeps the null.
            if(channelTest==null){
                channelTest = new ArrayList<>();
            }
            LogHelper.d("PushHelper", "pushType:" + pushType+":" +channelTest.toString(), null);
        }

        return pushMap;
    }

    /**
     * This fixed map subscribes CallNoAnswered on index 0 only.
     */
    public HashMap<String, ArrayList<Integer>> getVTOPushMap(){
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<>();
        ArrayList<Integer> indexList = new ArrayList<>();
        indexList.add(0);
        pushMap.put(PUSH_TYPE_CALL_NOANSWERED, indexList);
        return pushMap;
    }

    public HashMap<String, ArrayList<Integer>> getDoorPushMap(){
        HashMap<String, ArrayList<Integer>> pushMap = getVTOPushMap();
        // Adds ProfileAlarmTransmit with a null list, the same form getPushMap uses for storage
        // types.
        pushMap.put(PUSH_TYPE_RROFILEALARM_TRANSMIT,null);
        return pushMap;
    }

    public HashMap<String, ArrayList<Integer>> getVTOPushMap(String curRoomNo){
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<>();
        ArrayList<Integer> indexList = new ArrayList<>();
        // The room number must be a decimal integer string, such as "101", which gives index 101;
        // otherwise Integer.parseInt throws NumberFormatException.
        indexList.add(Integer.parseInt(curRoomNo));
        pushMap.put(PUSH_TYPE_CALL_NOANSWERED, indexList);
        return pushMap;
    }

    public HashMap<String, ArrayList<Integer>> getDoorPushMap(String curRoomNo){
        HashMap<String, ArrayList<Integer>> pushMap = getVTOPushMap(curRoomNo);
        pushMap.put(PUSH_TYPE_RROFILEALARM_TRANSMIT,null);
        return pushMap;
    }

    /**
     * Sends a version-1 JSON subscription; returns true only when PushConfigServer reports 0.
     */
    public boolean startPushAlarm(long handle, String registerID, long period, HashMap<String, ArrayList<Integer>> pushMaps, String devUID, String devName){
        IN_PushAlarm inParam = new IN_PushAlarm();
        inParam.nProtocolVersion = 1;
        inParam.strRegisterId = registerID;
        inParam.strDeveloperEmail = APIKEY;
        inParam.strDeveloperPassword = null;
        inParam.strPushServerAddress = PUSH_SERVER_ADDRESS;
        inParam.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        inParam.nPeriodOfValidity = period;
        inParam.mapPushList = pushMaps;
        inParam.strDevID = devUID;
        inParam.strDevName = devName;

        int nRet = PushConfigServer.instance().startPushAlarm(handle, inParam);
        return nRet != 0 ? false : true;
    }

    /**
     * Sends a version-2 JSON subscription with an empty no-answer list. Its config name is
     * registerID+"+"+appID, the form PushDelRequest rebuilds when stopPushAlarmCfg deletes it.
     */
    public boolean startPushAlarmCfg(long handle, String registerID,String appID, long period, HashMap<String, ArrayList<Integer>> pushMaps, String devUID, String devName){
        IN_PushAlarm inParam = new IN_PushAlarm();
        inParam.strConfigName = registerID+"+"+appID;
        inParam.nProtocolVersion = 2;
        inParam.strRegisterId = registerID;
        inParam.strDeveloperEmail = APIKEY;
        inParam.strDeveloperPassword = null;
        inParam.strPushServerAddress = PUSH_SERVER_ADDRESS;
        inParam.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        inParam.nPeriodOfValidity = period;
        inParam.mapPushList = pushMaps;
        inParam.strDevID = devUID;
        inParam.strDevName = devName;
        inParam.strAppID = appID;
        inParam.strNoAnsweredNumbers = "";

        int nRet = PushConfigServer.instance().startPushAlarm(handle, inParam);
        return nRet == 0;
    }

    /**
     * Sends a version-2 subscription through the structure path of startNewPushAlarm and returns
     * its boolean directly. The empty no-answer string ends up in the first subscription slot.
     */
    public boolean startNewPushAlarmCfg(long handle, String registerID,String appID, long period, HashMap<String, ArrayList<Integer>> pushMaps, String devUID, String devName){
        IN_PushAlarm inParam = new IN_PushAlarm();
        inParam.strConfigName = registerID+appID;
        inParam.nProtocolVersion = 2;
        inParam.strRegisterId = registerID;
        inParam.strDeveloperEmail = APIKEY;
        inParam.strDeveloperPassword = null;
        inParam.strPushServerAddress = PUSH_SERVER_ADDRESS;
        inParam.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        inParam.nPeriodOfValidity = period;
        inParam.mapPushList = pushMaps;
        inParam.strDevID = devUID;
        inParam.strDevName = devName;
        inParam.strAppID = appID;
        inParam.strNoAnsweredNumbers = "";

        return PushConfigServer.instance().startNewPushAlarm(handle, inParam);
    }

    /**
     * Sets only the register ID, so the protocol version is whatever IN_PushAlarmStop holds by
     * default.
     */
    public boolean stopPushAlarm(long handle,String registerID){
        LogHelper.d("c2DM","取消订阅，registerID:"+registerID,null);
        IN_PushAlarmStop inParam = new IN_PushAlarmStop();
        inParam.strRegisterID = registerID;

        int nRet = PushConfigServer.instance().stopPushAlarm(handle, inParam);
        return nRet == 0;
    }

    /**
     * Note the app ID comes before the register ID, the reverse of the start methods; version 2
     * selects the Cfg config name in PushDelRequest.
     */
    public boolean stopPushAlarmCfg(long handle,String APPID,String registerID){
        LogHelper.d("c2DM","取消订阅，registerID:"+registerID,null);
        IN_PushAlarmStop inParam = new IN_PushAlarmStop();
        inParam.nProtocolVersion = 2;
        inParam.strRegisterID = registerID;
        inParam.strAppID = APPID;
        int nRet = PushConfigServer.instance().stopPushAlarm(handle, inParam);
        return nRet == 0;
    }
}
