/*
 * Singleton that gathers device operations: it starts the asynchronous cloud device query, packs
 * devices into a QR string, imports devices from such a string, and reads the stored device list.
 * creatQRCodeString and parseQRResult mirror each other. One goes JSON array, then UTF-8 bytes,
 * then StringUtility.compress, then Base64; the other reverses those steps. Imported devices are
 * written through DeviceManager, and each gets one default channel through ChannelManager.
 */
package com.mm.buss.device;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.Base64;
import com.mm.logic.utility.SharedPreferUtility;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModule {
     
    private static DeviceModule mModule;
    
    private DeviceModule(){
        
    }
    
    /**
     * Creates the single instance lazily on the first call.
     */
    public static DeviceModule instance(){
        if(mModule == null){
            mModule = new DeviceModule();
        }
        return mModule;
    }
    
    /**
     * 根据云账号查询云设备
     * 
     * @param context
     * @param account
     * @param psw
     * @param type
     * @param isRememberPsd
     * @param listener 查询结果回调  
     * */
    public void queryCloudDevices(Context context, String account, String psw,int type,
                                  boolean isRememberPsd, QueryCloudDevicesTask.OnQueryCloudDevicesResultListener listener) {
    	QueryCloudDevicesTask task = new QueryCloudDevicesTask(context, account, psw, type, 
    			isRememberPsd, listener);
    	// The query runs on a background thread, and the listener receives the outcome in
    	// onPostExecute.
    	task.execute();
    }
    
    /**
     * 扫描生成二维码
     * @param list 设备列表
     * @return 二维码串
     * */
    public String creatQRCodeString(ArrayList<Device> list){
        // An empty list yields null instead of an empty encoded array.
        if(list.isEmpty()){
           return null;
        }
        JSONArray json = new JSONArray();
        JSONObject jo; 
        try {
            for(int i=0; i<list.size(); i++){
                Device device = list.get(i);
                jo = StringUtility.deviceToJsonObject(device);
                // Devices that StringUtility cannot turn into JSON are left out.
                if(jo != null){
                    json.put(i, jo);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String src = json.toString(); 
        //zip
        LogHelper.d("zip", "压缩前的数据:" + src +",长度：" + src.getBytes().length, null);
        byte[] bit;
        String encrypt = null;
        try {
            // Any failure while compressing or encoding makes the method return null.
            bit = StringUtility.compress(src.getBytes("utf-8"));
            encrypt = Base64.encode(bit);

            LogHelper.d("zip", "压缩后的数据："+encrypt+",长度："+encrypt.getBytes().length, null);
            LogHelper.d("zip", "压缩率："+encrypt.getBytes().length * 1.0 / src.getBytes().length * 100+"%", null);
        } catch (Exception e) {
            e.printStackTrace();
            encrypt = null;
        }
        return encrypt;
    }


    /**
     * Returns one entry per outcome: the new row's sequence value for each imported device, -11
     * for each device whose type differs from spcount, and a trailing -12 if decoding or parsing
     * throws. Duplicates and failed inserts add nothing.
     */
    public List<Integer> parseQRResult(String res,int spcount){
        List<Integer> list = new ArrayList<Integer>();
        try {
            //解压数据
            LogHelper.d("zip", "解压缩前的数据:" + res +",长度：" + res.getBytes().length, null);
            byte[] decrypt = Base64.decode(res);
            String decodeZip = new String(StringUtility.decompress(decrypt), "utf-8");
            LogHelper.d("zip", "解压缩后的数据:" + decodeZip+",长度："+decodeZip.getBytes().length, null);
            LogHelper.i("info", "decodeZip="+decodeZip, null);
            JSONArray json = new JSONArray(decodeZip);
            for(int i=0; i<json.length(); i++){
                JSONObject jo = json.getJSONObject(i); 
                //区分智能设备的种类是否符合
                Device device = StringUtility.jsonToDevice(jo);
                // Devices of the wrong type are reported and not imported.
                if(device != null && spcount != device.getType()){
                    list.add(Integer.valueOf(-11));
                    continue;
                }
                //查重
                if(device.getDeviceType()==1||device.getDeviceType()==2){
                    if(DeviceManager.instance().isDevExist(
                            device.getDeviceName(), 
                            device.getIp().toUpperCase(),
                            String.valueOf(device.getPort()),
                            device.getType())){
                        continue;
                    }  
                    
                }
                
                if(DeviceManager.instance().isDevExist(
                        device.getDeviceName(), 
                        device.getIp(),
                        String.valueOf(device.getPort()),
                        device.getType())){
                    continue;
                }
                // Every imported device starts with one channel, matching the single channel
                // created below.
                device.setChannelCount(1);
                //插入数据库
                if(!DeviceManager.instance().addDevice(device)){
                    continue;
                }
                //智能设备增加接受报警字段   默认0  为不接受报警
                if(device.getType() == 1){
                    // The stored row is reloaded by UID and cast to DoorDevice, so a type 1 device
                    // must come back as that class.
                    DoorDevice smartDev = (DoorDevice) DeviceManager.instance().getDeviceByUID(device.getUid());
                    smartDev.setSubscribe(0);
                    DeviceManager.instance().updateDevice(smartDev);
                }
                // The sequence value for "devices" serves as the new device's id when creating its
                // channel. When it is -1 no channel is made, yet -1 is still reported.
                int m = DBHelper.instance().getSequence("devices");
                if(m != -1){
                    ChannelManager.instance().insertChannelsByDid(m, 1, OEMMoudle
                            .instance().getDefaultChnName());
                }
                list.add(Integer.valueOf(m));
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            // -12 is appended after any results already collected, so callers may see both ids and
            // an error.
            list.add(Integer.valueOf(-12));
        }catch (Exception e) {
            e.printStackTrace();
            list.add(Integer.valueOf(-12));
        }
        
        return list;
    }
    
    /**
     * 获取所有设备
     * 
     * @param type
     * @param context
     * @return 设备列表信息
     * */
    public List<Device> getAllDevice(int type,Context context){
        // A stored preference decides whether the ordered query or the default query is used.
        if(SharedPreferUtility.enableSort(context)){
            return DeviceManager.instance().getAllDeviceByOrder(type);
        } else {
            return DeviceManager.instance().getAllDevice(type);
        }    
    }
}
