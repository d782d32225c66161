/*
 * Builds the request body that calls configManager.deleteConfig for one MobilePushNotification
 * entry, named by a register id, as UTF-8 JSON bytes.
 */
package com.mm.android.direct.gdmsspad.push;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除push设置的入参定义
 * 
 * @例如：
 * 
 * MobilePushNotification.{0}（其中{0}为格式化参数，需要传入一个字符串）
 */
public class PushDelRequest
{

    public String m_strRegisterId;

    public PushDelRequest()
    {
    }

    public PushDelRequest(String strRegisterId)
    {
        m_strRegisterId = strRegisterId;
    }


    /**
     * Produces
     * {"method":"configManager.deleteConfig","params":{"name":"MobilePushNotification.<id>","options":[]}}.
     * Returns null if building the JSON throws. A null id is written as the text null by string
     * concatenation.
     */
    public byte[] Serialize()
    {
        JSONObject deleteConfig = new JSONObject();
        try
        {
            JSONObject params = new JSONObject();
            String name = "MobilePushNotification." + m_strRegisterId ;
            params.put("name", name);
            
            JSONArray options = new JSONArray();
            params.put("options", options);
            
            deleteConfig.put("method", "configManager.deleteConfig");
            deleteConfig.put("params", params);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        byte[] data = null;
        try
        {
            data = deleteConfig.toString().getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return data;
    }
}
