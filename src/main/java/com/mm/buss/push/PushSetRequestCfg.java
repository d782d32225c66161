/*
 * Builds the configManager.setConfig request for the MobilePushNotificationCfg configuration. It
 * carries the same server, account, device and subscription data as PushSetRequest, plus the
 * register ID, an app ID and the no-answer call numbers. Callers set the public fields, and then
 * Serialize nests them into a JSON table keyed by m_configNmae and returns UTF-8 bytes. Entries
 * whose code is CallNoAnswered get an extra object holding m_strNoAnsweredNumbers.
 */
package com.mm.buss.push;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequestCfg {
	public String m_registerId;       	// 设备注册ID编号
	public long   m_periodOfValidity;     	// 订阅的有效期
	public String m_strAuthServerAddr;                                 // 鉴权服务器的地址
	public int    m_nAuthServerPort;             // 鉴权服务器的端口
	public String m_strPushServerAddr;                                 // 备用推送服务器的地址
	public int    m_nPushServerPort;             // 备用推送服务器的端口
	public String m_strPushServerAddrMain;                                // 主推送服务器的地址
	public int    m_nPushServerPortMain;             // 主推送服务器的端口
	public String m_email;         // 账号(邮箱)
	public String m_passWord;      	// 密码
	public String m_strDevName;           // 设备名称
	public String m_strDevID;           // 设备ID
	/**
	 * Written only into subscriptions whose code is CallNoAnswered.
	 */
	public String m_strNoAnsweredNumbers;			// 呼叫无应答通知
	/**
	 * The key is "Code" or "Code&SubCode" and the value is channel indexes or null. There is one
	 * Subscribes element per entry, in HashMap iteration order.
	 */
	public HashMap<String, ArrayList<Integer>> m_pushList = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Used as the key of the table object, where PushSetRequest uses the register ID.
	 */
	public String m_configNmae;													// 配置名称
	public String m_strAPPID;													//	应用类型
	
	public PushSetRequestCfg(){
		
	}
	
	/**
	 * Sets only five fields, so m_configNmae, m_strAPPID and the server fields must be assigned
	 * before Serialize. The map is kept by reference.
	 */
	public PushSetRequestCfg(String regsiterId, long time, String email, String password, HashMap<String, ArrayList<Integer>> pushList){
		this.m_registerId = regsiterId;
		this.m_periodOfValidity = time;
		this.m_email = email;
		this.m_passWord = password;
		this.m_pushList = pushList;
	}

	/**
	 * Returns the JSON request as UTF-8 bytes, or null if a JSON step or the encoding fails.
	 */
	public byte[] Serialize() {
		byte[] stringbyte = null;

		JSONObject PushNotification = null;
		try {
			JSONObject reg = new JSONObject();
			reg.put("ServerType", "Android");
			reg.put("PeriodOfValidity", m_periodOfValidity);
			reg.put("AuthServerAddr", m_strAuthServerAddr);
			reg.put("AuthServerPort", m_nAuthServerPort);
			reg.put("PushServerAddr", m_strPushServerAddr);
			reg.put("PushServerPort", m_nPushServerPort);
			
			JSONObject pushServerAddrMain = new JSONObject();
			pushServerAddrMain.put("Address", m_strPushServerAddrMain);
			pushServerAddrMain.put("Port", m_nPushServerPortMain);
			reg.put("PushServerMain", pushServerAddrMain);

			reg.put("User", m_email);
			reg.put("Password", m_passWord);
			reg.put("Certificate", "");
			reg.put("SecretKey", "");
			reg.put("DevName", m_strDevName);
			reg.put("DevID", m_strDevID);
			// Unlike in PushSetRequest, the register ID goes inside the entry, because the table
			// key is the configuration name.
			reg.put("RegisterID", m_registerId);
			reg.put("AppID", m_strAPPID);
			JSONArray subScribes = new JSONArray();
			
			// key format: "Code" or "Code&SubCode"
			Iterator<Map.Entry<String, ArrayList<Integer>>> iter = m_pushList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> entry = iter.next();
                JSONObject pushType = new JSONObject();
                // Example: "CallNoAnswered" with [1] gives Code CallNoAnswered, SubCode JSON null,
                // Indexs [1] and a CallNoAnswered object, while "A&B" gives Code A and SubCode B.
                String[] envents = entry.getKey().split("&");
                pushType.put("Code", envents[0]);
                if (envents.length>1)
                {
                	pushType.put("SubCode", envents[1]);
                }
                else
                {
                	pushType.put("SubCode", JSONObject.NULL);
                }
                
                if (entry.getValue() == null)	{
                	// A Java null makes org.json omit Indexs rather than write JSON null.
                	pushType.put("Indexs", null);
                }else {
                	JSONArray channels = new JSONArray(entry.getValue());
                    pushType.put("Indexs", channels);
                }
                
                // Matches on the code alone, so a key such as "CallNoAnswered&X" also gets the
                // Number object.
                if(envents[0].equals("CallNoAnswered"))
                {
                	JSONObject callNumber = new JSONObject();
                	callNumber.put("Number", m_strNoAnsweredNumbers);
                	pushType.put("CallNoAnswered", callNumber);
                }
                
                subScribes.put(pushType);
			}
			reg.put("Subscribes", subScribes);
			JSONObject table = new JSONObject();
			table.put(m_configNmae, reg);

			JSONObject params = new JSONObject();
			params.put("table", table);
			params.put("name", "MobilePushNotificationCfg");
			params.put("channel", -1);

			PushNotification = new JSONObject();
			PushNotification.put("method", "configManager.setConfig");
			PushNotification.put("params", params);
		} catch (JSONException e2) {
			e2.printStackTrace();
			return null;
		}

		try {
			String strPush = PushNotification.toString();
			stringbyte = strPush.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stringbyte = null;
		}
		return stringbyte;
	}
}
