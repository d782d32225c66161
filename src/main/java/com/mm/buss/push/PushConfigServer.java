/*
 * Subscribes a logged-in device to mobile push alarms, and unsubscribes it, through the network
 * SDK, in two styles. startPushAlarm and stopPushAlarm serialize a request object to bytes and
 * send it with TransmitInfoForWeb; they return 0 on success or the SDK's last error code.
 * startNewPushAlarm and stopNewPushAlarm instead fill the SDK's own notify structures, call its
 * dedicated set and delete functions, and return a boolean. In each pair, the protocol version in
 * the input chooses between a version-1 form keyed by register ID and a version-2 form that also
 * carries an app ID. Apart from its single lazily created instance, the class keeps no state
 * between calls.
 */
package com.mm.buss.push;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_CFG;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_CFG_DEL;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_DEL;
import com.company.NetSDK.NET_OUT_DELETECFG;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.logic.utility.StringUtility;
import com.mm.params.F6CommonResponse;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("UseValueOf")
public class PushConfigServer {
    private static PushConfigServer pushConfigServer;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards; no
     * per-call state lives in it.
     */
    public static PushConfigServer instance() {
        if (pushConfigServer == null) {
            pushConfigServer = new PushConfigServer();
        }
        return pushConfigServer;
    }

    /**
     * Sends a push subscription as a serialized request over TransmitInfoForWeb. Version 1 sends a
     * PushSetRequest; version 2 sends a PushSetRequestCfg that adds the config name, app ID and
     * no-answer numbers. For any other version nothing is sent, bRet stays false, and the method
     * returns whatever GetLastError reports.
     */
    @SuppressWarnings("unused")
    public int startPushAlarm(long hLoginID, IN_PushAlarm inParam) {
        boolean bRet = false;
        F6CommonResponse pushSetRep = new F6CommonResponse();
        // This 10 KB reply buffer is handed to the SDK and parsed into pushSetRep below, whether
        // or not the call succeeded.
        byte[] szOutBuffer = new byte[10 * 1024];
        if (inParam.nProtocolVersion == 1) {

            PushSetRequest pushSetReqPDU = new PushSetRequest();
            pushSetReqPDU.m_registerId = inParam.strRegisterId;
            pushSetReqPDU.m_periodOfValidity = inParam.nPeriodOfValidity;
            pushSetReqPDU.m_email = inParam.strDeveloperEmail;
            pushSetReqPDU.m_passWord = inParam.strDeveloperPassword;
            pushSetReqPDU.m_pushList = inParam.mapPushList;
            pushSetReqPDU.m_strAuthServerAddr = inParam.strAuthServerAddress;
            pushSetReqPDU.m_nAuthServerPort = inParam.nAuthServerPort;
            pushSetReqPDU.m_strPushServerAddr = inParam.strPushServerAddress;
            pushSetReqPDU.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
            pushSetReqPDU.m_nPushServerPort = inParam.nPushServerPort;
            pushSetReqPDU.m_nPushServerPortMain = inParam.nPushServerPortMain;
            pushSetReqPDU.m_strDevName = inParam.strDevName;
            pushSetReqPDU.m_strDevID = inParam.strDevID;
            byte[] szInBuffer = pushSetReqPDU.Serialize();
            bRet = INetSDK.TransmitInfoForWeb(hLoginID, szInBuffer, szOutBuffer, 10000);
        } else if (inParam.nProtocolVersion == 2) {//2.0协议多种服务器
            PushSetRequestCfg pushSetReqPDU = new PushSetRequestCfg();
            // The config name identifies this subscription on the device; PushHelper builds it
            // from the register ID and the app ID.
            pushSetReqPDU.m_configNmae = inParam.strConfigName;
            pushSetReqPDU.m_registerId = inParam.strRegisterId;
            pushSetReqPDU.m_periodOfValidity = inParam.nPeriodOfValidity;
            pushSetReqPDU.m_email = inParam.strDeveloperEmail;
            pushSetReqPDU.m_passWord = inParam.strDeveloperPassword;
            pushSetReqPDU.m_pushList = inParam.mapPushList;
            pushSetReqPDU.m_strAuthServerAddr = inParam.strAuthServerAddress;
            pushSetReqPDU.m_nAuthServerPort = inParam.nAuthServerPort;
            pushSetReqPDU.m_strPushServerAddr = inParam.strPushServerAddress;
            pushSetReqPDU.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
            pushSetReqPDU.m_nPushServerPort = inParam.nPushServerPort;
            pushSetReqPDU.m_nPushServerPortMain = inParam.nPushServerPortMain;
            pushSetReqPDU.m_strDevName = inParam.strDevName;
            pushSetReqPDU.m_strDevID = inParam.strDevID;
            pushSetReqPDU.m_strAPPID = inParam.strAppID;
            pushSetReqPDU.m_strNoAnsweredNumbers = inParam.strNoAnsweredNumbers;
            byte[] szInBuffer = pushSetReqPDU.Serialize();
            bRet = INetSDK.TransmitInfoForWeb(hLoginID, szInBuffer, szOutBuffer, 10000);
        }


        pushSetRep.Deserialize(szOutBuffer);
        int error = 0;
        if (!bRet) {
            // Only the low 16 bits go to the log, while the caller gets the full code. For
            // example, a last error of 0x12340005 logs as 5 but is returned as 0x12340005.
            error = INetSDK.GetLastError() & 0xffff;
            LogHelper.d("push", "订阅失败，错误码：" + error, null);
            return INetSDK.GetLastError();
        }

        return 0;
    }

    /**
     * Removes a subscription by sending a PushDelRequest. Its deleteConfig call names the config
     * from the register ID and, for version 2, the app ID. Returns 0 on success or the SDK's last
     * error otherwise.
     */
    @SuppressWarnings("unused")
    public int stopPushAlarm(long hLoginID, IN_PushAlarmStop inParam) {
        F6CommonResponse pushDelRes = new F6CommonResponse();
        PushDelRequest pushDelReq = new PushDelRequest();
        byte[] szBuffer = new byte[10 * 1024];

        pushDelReq.m_strRegisterId = inParam.strRegisterID;

        pushDelReq.m_strAPPID = inParam.strAppID;

        pushDelReq.nProtocolVersion = inParam.nProtocolVersion;

        byte[] szInBuffer = pushDelReq.Serialize();
        boolean bRet = INetSDK.TransmitInfoForWeb(hLoginID, szInBuffer, szBuffer, 10000);
        // The reply is parsed before bRet is checked; its content does not affect the return
        // value.
        pushDelRes.Deserialize(szBuffer);

        if (!bRet) {
            return INetSDK.GetLastError();
        }

        return 0;

    }

    /**
     * Subscribes by filling the SDK's notify structure directly instead of sending JSON, and
     * returns the SDK call's result. Each entry of mapPushList becomes one subscription slot,
     * carrying the same event code and that entry's channel numbers. Any protocol version other
     * than 1 or 2 returns false without calling the SDK.
     */
    public boolean startNewPushAlarm(long hLoginID, IN_PushAlarm inParam) {
        boolean bRet = false;
        int eventCount = inParam.mapPushList.size();

        if (inParam.nProtocolVersion == 1) {
            // Version 1 fills both the push server address and a separate main push server, and
            // puts the developer email value into szUser.
            NET_MOBILE_PUSH_NOTIFY stNotifyCfg = new NET_MOBILE_PUSH_NOTIFY(eventCount);
            stNotifyCfg.emServerType = 2; // 推送消息服务器类型
            stNotifyCfg.nPeriodOfValidity = (int) inParam.nPeriodOfValidity; // 订阅有效期
            StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", stNotifyCfg.szRegisterID);
            StringUtility.StringToByteArray(inParam.strAuthServerAddress, "utf-8", stNotifyCfg.szAuthServerAddr);
            stNotifyCfg.nAuthServerPort = inParam.nAuthServerPort;
            StringUtility.StringToByteArray(inParam.strPushServerAddressMain, "utf-8", stNotifyCfg.stuPushServerMain.szAddress);
            stNotifyCfg.stuPushServerMain.nPort = inParam.nPushServerPortMain;
            StringUtility.StringToByteArray(inParam.strPushServerAddress, "utf-8", stNotifyCfg.szPushServerAddr);
            stNotifyCfg.nPushServerPort = inParam.nPushServerPort;
            StringUtility.StringToByteArray(inParam.strDeveloperEmail, "utf-8", stNotifyCfg.szUser);
            StringUtility.StringToByteArray(inParam.strDevName, "utf-8", stNotifyCfg.szDevName);
            StringUtility.StringToByteArray(inParam.strDevID, "utf-8", stNotifyCfg.szDevID);

            // HashMap iteration order is not fixed, so the slot each event type lands in can
            // differ between runs.
            Iterator items = inParam.mapPushList.entrySet().iterator();
            int i = 0;
            while (items.hasNext()) {
                Map.Entry entry = (Map.Entry) items.next();
                stNotifyCfg.pstuSubscribes[i].nCode = 0x158; // 事件编码
                // Copying the channel list into a JSONArray lets getInt read each number. For
                // example, a value [0, 3] gives nChnNum 2, nIndexs[0]=0 and nIndexs[1]=3.
                JSONArray channels = new JSONArray((ArrayList<Integer>) entry.getValue());
                stNotifyCfg.pstuSubscribes[i].nChnNum = channels.length(); // 通道个数
                for (int j = 0; j < channels.length(); j++) {
                    try {
                        stNotifyCfg.pstuSubscribes[i].nIndexs[j] = channels.getInt(j); // 通道号
                    } catch (JSONException e) {
                        LogHelper.d("push", "解析订阅的通道出错", null);
                        e.printStackTrace();
                    }
                }
                i++;
            }
            // These Integer objects are passed as the SDK's error and result arguments; their
            // values are not read afterwards.
            Integer stuErr = new Integer(0);
            Integer stuRes = new Integer(0);

            bRet = INetSDK.SetMobilePushNotify(hLoginID, stNotifyCfg, stuErr, stuRes, 5000);
            if (!bRet) {
                LogHelper.d("push", "SetMobilePushNotify failed", null);
            }
        } else if (inParam.nProtocolVersion == 2) {

            // The array is sized by eventCount, with one slot written per map entry.
            NET_MOBILE_PUSH_NOTIFY_CFG stNotifyCfg = new NET_MOBILE_PUSH_NOTIFY_CFG(eventCount);
            stNotifyCfg.emServerType = 3; // 推送消息服务器类型
            stNotifyCfg.emPushGatewayType = 4;// 推送网关类型
            stNotifyCfg.nPeriodOfValidity = (int) inParam.nPeriodOfValidity; // 订阅有效期
            StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", stNotifyCfg.szRegisterID);
            StringUtility.StringToByteArray(inParam.strAppID, "utf-8", stNotifyCfg.szAppID);
            StringUtility.StringToByteArray(inParam.strAuthServerAddress, "utf-8", stNotifyCfg.szAuthServerAddr);
            stNotifyCfg.nAuthServerPort = inParam.nAuthServerPort;
            StringUtility.StringToByteArray(inParam.strPushServerAddress, "utf-8", stNotifyCfg.szPushServerAddr);
            stNotifyCfg.nPushServerPort = inParam.nPushServerPort;
            StringUtility.StringToByteArray(inParam.strDevName, "utf-8", stNotifyCfg.szDevName);
            StringUtility.StringToByteArray(inParam.strDevID, "utf-8", stNotifyCfg.szDevID);
            // The no-answer numbers go only into the first slot. The loop below sets nCode,
            // nChnNum and nIndexs but never szNumber, so the numbers stay with whichever map entry
            // is iterated first.
            StringUtility.StringToByteArray(inParam.strNoAnsweredNumbers, "utf-8", stNotifyCfg.pstuSubscribes[0].szNumber);

            Iterator items = inParam.mapPushList.entrySet().iterator();
            int i = 0;
            while (items.hasNext()) {
                Map.Entry entry = (Map.Entry) items.next();
                stNotifyCfg.pstuSubscribes[i].nCode = 0x158; // 事件编码
                JSONArray channels = new JSONArray((ArrayList<Integer>) entry.getValue());
                stNotifyCfg.pstuSubscribes[i].nChnNum = channels.length(); // 通道个数
                for (int j = 0; j < channels.length(); j++) {
                    try {
                        stNotifyCfg.pstuSubscribes[i].nIndexs[j] = channels.getInt(j); // 通道号
                    } catch (JSONException e) {
                        LogHelper.d("push", "解析订阅的通道出错", null);
                        e.printStackTrace();
                    }
                }
                i++;
            }
            Integer stuErr = new Integer(0);
            Integer stuRes = new Integer(0);

            bRet = INetSDK.SetMobilePushNotifyCfg(hLoginID, stNotifyCfg, stuErr, stuRes, 5000);
            if (!bRet) {
                LogHelper.d("push", "SetMobilePushNotifyCfg failed", null);
            }

        }
        return bRet;
    }

    /**
     * Deletes a subscription made by startNewPushAlarm. Version 1 deletes by register ID alone.
     * Every other version, not just 2, takes the Cfg path and deletes by register ID and app ID.
     * Logs on failure and returns the SDK call's result.
     */
    public boolean stopNewPushAlarm(long hLoginID, IN_PushAlarmStop inParam) {

        boolean bRet ;
        if (inParam.nProtocolVersion == 1) {
            NET_MOBILE_PUSH_NOTIFY_DEL stInCfg = new NET_MOBILE_PUSH_NOTIFY_DEL();
            StringUtility.StringToByteArray(inParam.strRegisterID, "utf-8", stInCfg.szRegisterID);
            NET_OUT_DELETECFG stOutCfg = new NET_OUT_DELETECFG();
            bRet = INetSDK.DelMobilePushNotify(hLoginID, stInCfg, stOutCfg, 5000);
        } else {
            NET_MOBILE_PUSH_NOTIFY_CFG_DEL stInCfg = new NET_MOBILE_PUSH_NOTIFY_CFG_DEL();
            StringUtility.StringToByteArray(inParam.strRegisterID, "utf-8", stInCfg.szRegisterID);
            StringUtility.StringToByteArray(inParam.strAppID, "utf-8", stInCfg.szAppID);
            NET_OUT_DELETECFG stOutCfg = new NET_OUT_DELETECFG();
            bRet = INetSDK.DelMobilePushNotifyCfg(hLoginID, stInCfg, stOutCfg, 5000);
        }

        if (!bRet) {
            LogHelper.d("push", "DeleteDevConfig failed", null);
        }
        return bRet;

    }
}
