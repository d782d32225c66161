package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.db.Device;

/**
 * 颜色配置模块.
 */
public class ColorModule {
    private static ColorModule mManager = null;
    
    /**
     * Synchronized so that concurrent first calls still create a single shared instance.
     */
    public static synchronized ColorModule instance(){
        if(mManager == null){
            mManager = new ColorModule();
        }
        return mManager;
    }
    
    
    /**
     * 获取颜色信息.
     * @param device               设备
     * @param channelNum           通道
     * @param listener             颜色监听器
     */

    public void getColorConfig(Device device,int channelNum,QueryVideoColorTask.QueryVideoColorListener listener){
        
        // Each call creates a new task, and results arrive only through the listener.
        QueryVideoColorTask task = new QueryVideoColorTask(device,channelNum,listener);
        task.execute();
    }


    /**
     * 设置颜色配置信息.
     * @param device                   设备
     * @param channelNum               通道
     * @param videoColor               颜色对象
     * @param listener                 监听器
     */
    public void setColorConfig(Device device,int channelNum,AV_CFG_ChannelVideoColor videoColor,SetVideoColorTask.SetVideoColorListener listener){
        // A channel of -1 makes the listener get -1 at once, before the task is built; no task is
        // started then.
        if(channelNum==-1&&null!=listener){
            listener.onSetVideoColorListener(-1);
            return;
        }
        
        SetVideoColorTask task = new SetVideoColorTask(device,channelNum,videoColor,listener);
        task.execute();
    }
    
    
}
