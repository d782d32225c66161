/*
 * Builds the JSON body that asks a device to delete one push-notification config;
 * PushConfigServer.stopPushAlarm sends it.
 */
package com.mm.buss.push;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDelRequest {

    public int nProtocolVersion;
    public String m_strRegisterId;// 用来识别手机用的
    public String m_strAPPID;

    public PushDelRequest() {
        super();
        nProtocolVersion = 1;
    }

    /**
     * This constructor leaves m_strAPPID null; for any version other than 1, Serialize then writes
     * the text null after the plus sign.
     */
    public PushDelRequest(int nProtocolVersion, String strRegisterId) {
        super();
        this.nProtocolVersion = nProtocolVersion;
        this.m_strRegisterId = strRegisterId;
    }

    /**
     * Produces the UTF-8 bytes of a configManager.deleteConfig call with an empty options array,
     * or null if building the JSON or encoding fails. Version 1 names MobilePushNotification.<id>;
     * any other version names MobilePushNotificationCfg.<id>+<appId>. For example, register ID abc
     * and app ID xyz give MobilePushNotificationCfg.abc+xyz, the same form startPushAlarmCfg uses
     * for its config name.
     */
    public byte[] Serialize() {
        JSONObject deleteJson = new JSONObject();

        try {
            JSONObject param = new JSONObject();
            if (nProtocolVersion == 1)
                param.put("name", "MobilePushNotification." + m_strRegisterId);
            else
                param.put("name", "MobilePushNotificationCfg." + m_strRegisterId + '+' + m_strAPPID);
            JSONArray options = new JSONArray();
            param.put("options", options);
            deleteJson.put("method", "configManager.deleteConfig");
            deleteJson.put("params", param);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        byte[] data = null;
        try {
            data = deleteJson.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }
}
