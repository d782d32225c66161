/*
 * Builds a configManager.setConfig request that sets the MobilePushNotification configuration for
 * one registration id, and returns it as UTF-8 JSON bytes. Callers fill the public fields,
 * directly or through the five-argument constructor, and then call Serialize. Neither constructor
 * sets the server, device-name or device-id fields. m_pushList maps each event code to the channel
 * indexes to subscribe to, and becomes the Subscribes array.
 */
package com.mm.android.direct.gdmsspad.push;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequest {
	
	public String m_registerId;
	public String m_strDevName;
	public String m_strDevID;
	public HashMap<String, ArrayList<Integer>> m_pushList = new HashMap<String, ArrayList<Integer>>();
	public String  m_strPushServerAddr;
	public int m_nPushServerPort;
	public String m_strAuthServerAddr;
	public int m_nAuthServerPort;
	public String m_email;
	public String m_passWord;
	public long m_periodOfValidity;
	
	public String m_strPushServerAddrMain;
	public int m_nPushServerPortMain;

	public PushSetRequest(){
	
	}
	
	public PushSetRequest(String regsiterId,long time ,String email,String password,HashMap<String, ArrayList<Integer>> pushList){
		m_registerId = regsiterId;
		m_periodOfValidity = time;
		m_email = email;
		m_passWord = password;
		m_pushList = pushList;
	}
	
	/**
	 * The result has the shape
	 * {"method":"configManager.setConfig","params":{"table":{m_registerId:
	 * reg},"name":"MobilePushNotification","channel":-1}}. Returns null if building the JSON or
	 * encoding it fails. Fields that are still null are left out, because org.json removes a key
	 * whose value is put as null.
	 */
	public byte[] Serialize(){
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
			JSONArray subScribes = new JSONArray();
			// HashMap iteration order is unspecified, so the order of Subscribes entries can
			// differ between runs.
			Iterator<Map.Entry<String, ArrayList<Integer>>> it = m_pushList.entrySet().iterator(); 
			   while (it.hasNext()) { 
			    @SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) it.next(); 
			    JSONObject pushType = new JSONObject();
			    pushType.put("Code", (String)entry.getKey());
			    // Putting null removes Indexs. A key "A" mapped to [0, 2] gives
			    // {"Code":"A","Indexs":[0,2]}, while "A" mapped to null gives {"Code":"A"}.
			    if(null == (ArrayList<Integer>)entry.getValue()){
			    	pushType.put("Indexs", null);
			    }else{
			    	JSONArray channels = new JSONArray((ArrayList<Integer>)entry.getValue());
			    	pushType.put("Indexs", channels);
			    }
			    subScribes.put(pushType);
			   }
			reg.put("Subscribes", subScribes);
			JSONObject table = new JSONObject();
			// The whole entry is keyed by the registration id, so one request configures one
			// registration.
			table.put(m_registerId, reg);
		    JSONObject params =  new JSONObject();
			params.put("table",table);
			params.put("name", "MobilePushNotification");
			params.put("channel", -1);
			JSONObject PushNotification = new JSONObject();
			PushNotification.put("method", "configManager.setConfig");
			PushNotification.put("params", params);

			String strPush = PushNotification.toString();	
			
			byte[] bytes = null;
			bytes = strPush.getBytes("utf-8");
			return bytes;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
