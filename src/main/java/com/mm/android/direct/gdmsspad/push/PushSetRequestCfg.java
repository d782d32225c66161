/*
 * Builds a configManager.setConfig request for the MobilePushNotificationCfg configuration and
 * returns it as UTF-8 JSON bytes. It carries the same server, account and subscription fields as
 * PushSetRequest, with three differences. RegisterID and AppID go inside the entry, an
 * unanswered-call entry is appended to Subscribes, and the table key comes from m_configNmae
 * rather than the registration id. The constructor sets none of m_configNmae, m_strAPPID or
 * m_strNoAnsweredNumbers, so callers assign them before calling Serialize.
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

public class PushSetRequestCfg {
	
	public String m_registerId;
	public String m_strAPPID;
	public String m_strDevName;
	public String m_strDevID;
	public HashMap<String, ArrayList<Integer>> m_pushList = new HashMap<String, ArrayList<Integer>>();
	public String  m_strPushServerAddr;
	
	public String  m_strNoAnsweredNumbers;
	public int m_nPushServerPort;
	public String m_strAuthServerAddr;
	public int m_nAuthServerPort;
	public String m_email;
	public String m_passWord;
	public long m_periodOfValidity;
	/**
	 * Key of the single entry under params.table in the built request.
	 */
	public String m_configNmae;
	
	public String m_strPushServerAddrMain;
	public int m_nPushServerPortMain;

	public PushSetRequestCfg(){
	
	}
	
	public PushSetRequestCfg(String regsiterId,long time ,String email,String password,HashMap<String, ArrayList<Integer>> pushList){
		m_registerId = regsiterId;
		m_periodOfValidity = time;
		m_email = email;
		m_passWord = password;
		m_pushList = pushList;
	}
	
	/**
	 * Returns null if the JSON cannot be built or encoded. Null-valued fields are dropped, because
	 * org.json removes a key put with a null value.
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
			reg.put("RegisterID", m_registerId);
			reg.put("AppID", m_strAPPID);
			JSONArray subScribes = new JSONArray();
			// Each map entry becomes {"Code": key, "Indexs": [...]}, in HashMap order, which is
			// unspecified. A null index list leaves out Indexs.
			Iterator<Map.Entry<String, ArrayList<Integer>>> it = m_pushList.entrySet().iterator(); 
			   while (it.hasNext()) { 
			    @SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) it.next(); 
			    JSONObject pushType = new JSONObject();
			    pushType.put("Code", (String)entry.getKey());
			    if(null == (ArrayList<Integer>)entry.getValue()){
			    	pushType.put("Indexs", null);
			    }else{
			    	JSONArray channels = new JSONArray((ArrayList<Integer>)entry.getValue());
			    	pushType.put("Indexs", channels);
			    }
			    subScribes.put(pushType);
			   }
			   
			   // Unanswered-call numbers go as an extra entry of the subscribe list
			   {
				    // Added on every call, after all code entries. If m_strNoAnsweredNumbers is
				    // null, the Number key is removed and the entry serializes as
				    // {"callNoAnswered":{}}.
				    JSONObject callNoAnswered = new JSONObject();
				    JSONObject callNumber = new JSONObject();
				    callNumber.put("Number",m_strNoAnsweredNumbers);
				    
				    callNoAnswered.put("callNoAnswered", callNumber);
				    subScribes.put(callNoAnswered);
			   }
			   
			reg.put("Subscribes", subScribes);
			JSONObject table = new JSONObject();
			// With m_configNmae set to "cfg", params.table holds one key "cfg" whose value is reg,
			// and params.name is MobilePushNotificationCfg.
			table.put(m_configNmae, reg);
		    JSONObject params =  new JSONObject();
			params.put("table",table);
			params.put("name", "MobilePushNotificationCfg");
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
