/*
 * Wraps blocking INetSDK calls that read, write and query device configuration for a login handle.
 * Each method takes an input object, fills an output object and returns true on success. On
 * failure it returns false and stores a code in outParams.nErrorCode. The text-based calls share
 * one pattern: SDK text in a fixed-size char buffer, converted to or from a Java object with
 * ParseData or PacketData. The two rights queries fetch the user table once and match a right name
 * and a user name by trimmed strings. The asynchronous tasks in this package reach the device
 * through the single instance.
 */
package com.mm.buss.commonconfig;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.OPR_RIGHT_NEW;
import com.company.NetSDK.USER_MANAGE_INFO_NEW;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.IN_QueryRights;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;
import com.mm.params.OUT_QueryRights;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * 设备配置管理类
 */
@SuppressLint("UseValueOf")
public class CommonConfigServer {
    /**
     * 30*1024 = 30720 chars. Each call allocates its own buffer of this size, and any
     * configuration text longer than this cannot fit.
     */
    private final int BUFFERLEN = 30*1024;
    private static CommonConfigServer mConfigManager = null;
        
    /**
     * Created lazily on first use. Unlike ColorModule.instance, this method is not synchronized.
     */
    public static CommonConfigServer instance(){
        if(mConfigManager == null){
            mConfigManager = new CommonConfigServer();
        }
        return mConfigManager;
    }

    /* 获取设备配置信息*/
    public boolean getDevConfig(final long loginHandle, final IN_GetDevConfig inParams, final OUT_GetDevConfig outParams){
        Integer error = new Integer(0);
        // The old-style call fills outData directly, with no text parsing, and waits up to 5000
        // ms.
        boolean ret = INetSDK.GetDevConfig(loginHandle, inParams.nCommand, inParams.nChannelID, outParams.outData, error, 5000);
        if (!ret){
            outParams.nErrorCode = error;
            return false;
        }
        return true;
    }
    
       /* 获取设备配置信息*/
    public boolean getNewDevConfig(final long loginHandle, final IN_GetNewDevConfig inParams, final OUT_GetNewDevConfig outParams){
            
            Integer error = new Integer(0);
            char[] szBuffer = new char[BUFFERLEN];
            
            boolean ret = INetSDK.GetNewDevConfig(loginHandle, inParams.nStrCommand, inParams.nChannelID, szBuffer, BUFFERLEN, error, 5000);
            if (!ret)
            {
                // The code comes from GetLastError, not from the error variable handed to the
                // call.
                outParams.nErrorCode = INetSDK.GetLastError();
                return false;
            }
            
            // ParseData uses the same command string to decide how the buffer's text maps onto
            // outData, so outData must be the type that command expects.
            ret = INetSDK.ParseData(inParams.nStrCommand, szBuffer, outParams.outData, null);
                    
            if (!ret)
            {
               // -1 marks a parse failure after a successful read, so callers can tell it apart
               // from a failed read only by this value.
               outParams.nErrorCode = -1;
               return false;
            }
            
            return true;
        }


    /**
     * Packs first, then sends. A packing failure returns before the device is contacted. The send
     * here waits up to 10000 ms, while ConfigManager's copy waits 5000 ms.
     */
    public boolean setNewDevConfig(final long loginHandle,final IN_SetNewDevConfig inParams,final OUT_SetNewDevConfig outParams){
            Integer error = new Integer(0);
            Integer restart = new Integer(0);
            char[] szBuffer = new char[BUFFERLEN];
    
            // Converts nCommandObject into command text in szBuffer, using at most BUFFERLEN
            // chars.
            boolean ret = INetSDK.PacketData(inParams.nCommand, inParams.nCommandObject, szBuffer, BUFFERLEN);
            if (!ret)
            {
                outParams.nErrorCode =INetSDK.GetLastError();
                return false;
            }
                
            ret = INetSDK.SetNewDevConfig(loginHandle, inParams.nCommand, inParams.nChannelID, szBuffer,BUFFERLEN , error, restart, 10000);
            if (!ret)
            {
                outParams.nErrorCode = error;
                return false;
            }
        
        return true;
    }
    /*配置工具查系统能力使用*/
    public boolean queryNewSystemInfo(final long loginHandle,final IN_GetNewDevConfig inParams,final OUT_GetNewDevConfig outParams) 
    {
        Integer error = new Integer(0);
        char[] szBuffer = new char[BUFFERLEN];
        // Reads capability text into the buffer. Unlike the config read, no buffer length is
        // passed.
        boolean ret = INetSDK.QueryNewSystemInfo(loginHandle, inParams.nStrCommand, inParams.nChannelID, szBuffer, error, 5000);
        if (!ret)
        {
            outParams.nErrorCode = INetSDK.GetLastError();
            return false;
        }
        // Parsing always uses this fixed command name, whatever inParams.nStrCommand was, so
        // outData must be the object type that command fills.
        ret = INetSDK.ParseData("alarm.getAlarmCaps", szBuffer, outParams.outData, null);
        if (!ret)
        {
            outParams.nErrorCode = -1;
            return false;
        }
        return true ;
    }

    /*查询报警输出通道数*/
    public boolean queryIOStatus(final long loginHandle,final IN_QueryIOControlState inParams,final OUT_QueryIOControl outParams){
        Integer IOCount = new Integer(0);
        // A null state array is passed, so only the count comes back, in IOCount.
        boolean nRet = INetSDK.QueryIOControlState(loginHandle, inParams.nEmType, null, IOCount, 5000);
        
        if (!nRet)
        {
            outParams.nErrorCode = INetSDK.GetLastError();
            return false;
        }
        
        outParams.nEmType = inParams.nEmType;
        // The count is copied out only on success. On failure nIOCount keeps its default.
        outParams.nIOCount = IOCount;
        
        return true;
    }

    /**
     * Stored in nErrorCode only when the user table itself cannot be fetched.
     */
    public static final int QUERY_RIGHT_ERROR = -7777;  //获取权限出错
    /**
     * 获取当前用户操作权限
     * @param loginHandle
     * @param inParams
     * @param outParams
     * @return
     */
    public boolean queryRights(final long loginHandle,final IN_QueryRights inParams,final OUT_QueryRights outParams){
        USER_MANAGE_INFO_NEW userInfo = new USER_MANAGE_INFO_NEW();
        
        boolean ret = INetSDK.QueryUserInfoNew(loginHandle, userInfo, 5000);    //查询用户信息
        // The return value is false both when the user lacks the right and when the query failed.
        // Only a failure sets nErrorCode.
        if(ret){
            int len = userInfo.userList.length;
            int rightID = -1;
            int rights[] = null;                
            // The first right whose trimmed name equals inParams.right gives rightID. If none
            // matches, rightID stays -1.
            for(OPR_RIGHT_NEW opr : userInfo.rightList){
                if(String.valueOf(opr.name).trim().equals(inParams.right)){
                    rightID = opr.dwID;
                    break;
                }
            }
            
            for(int i = 0; i < len; i++){
                String userName = new String(userInfo.userList[i].name);
                if(userName.trim().equals(inParams.nUserName)){
                    // The first user whose trimmed name equals nUserName supplies the ID list. An
                    // unknown user leaves rights null.
                    rights = userInfo.userList[i].rights;
                    break;
                }
            }
            
            if (rights == null) {
                outParams.nHasRight = false;
                return outParams.nHasRight;
            }
            outParams.nHasRight = false;
            // Example: if right "X" has dwID 5 and the user's rights are {3, 5}, the loop hits 5
            // and returns true. For {3, 4} it returns false.
            for(int i = 0; i < rights.length; i++){
                if(rightID == rights[i]){
                    outParams.nHasRight = true;
                    break;
                }
            }
            return outParams.nHasRight;
        }else{
            outParams.nErrorCode = QUERY_RIGHT_ERROR;
            return false;
        }
        
    }

    /**
     * 获取操作云台权限
     * @param loginHandle
     * @param inParams
     * @param outParams
     * @return
     */
    public boolean queryPTZRights(final long loginHandle,final IN_QueryRights inParams,final OUT_QueryRights outParams){
        USER_MANAGE_INFO_NEW userInfo = new USER_MANAGE_INFO_NEW();
        boolean ret = INetSDK.QueryUserInfoNew(loginHandle, userInfo, 5000);
        if(ret){
            int rightID = -1;
            int len = userInfo.rightList.length;
            int rights[] = null;
            for(int i = 0; i < len; i++){
                // Accepts either the requested name or "AuthManuCtr", so rightID comes from
                // whichever of the two appears first in rightList.
                if (String.valueOf(userInfo.rightList[i].name).trim().equals(inParams.right) ||String.valueOf(userInfo.rightList[i].name).trim().equals("AuthManuCtr") ){
                    rightID = userInfo.rightList[i].dwID;
                    break;
                }
            }
            len = userInfo.userList.length;
            for(int i = 0; i < len; i++){
                String userName = new String(userInfo.userList[i].name);
                if(userName.trim().equals(inParams.nUserName)){
                    rights = userInfo.userList[i].rights;
                    break;
                }
            }
            // Cleared before the null check, so an unknown user also leaves nHasRight false.
            outParams.nHasRight = false;
            if (rights == null) {
                return outParams.nHasRight;
            }
            int length = rights.length;
            for(int j = 0; j < length; j++){
                if(rightID == rights[j]){
                    outParams.nHasRight = true;
                    break;
                }
            }
            return outParams.nHasRight;
        }
        else{
            outParams.nErrorCode = QUERY_RIGHT_ERROR;
            return false;
        }
    }
    
   
}
