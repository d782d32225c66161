/*
 * Asks a device in the background how many IO channels of a given type it has. The type and a
 * caller-supplied array are stored at construction. doTask runs CommonConfigServer.queryIOStatus
 * and returns 0 or its error code. onPostExecute gives the listener its result, the type and the
 * same array.
 */
package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.OUT_QueryIOControl;

/**
 * 异步获取报警输出通道类.
 */
public class QueryIOControlTask extends BaseTask{
    private int nEmType;

    private Object[] mOutObject;
    private OnQueryIOControlResultListener mListener;
    

    public QueryIOControlTask(Device loginDevice, int emType,Object[] outObject,OnQueryIOControlResultListener listener) {
        super();
        this.mLoginDevice = loginDevice;
        // The type code is sent unchanged to QueryIOControlState and is also echoed back to the
        // listener.
        nEmType = emType;
        mOutObject = outObject;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            // The second argument is the requested type, matching the listener's ioCount slot by
            // position. data is the array handed to the constructor.
            mListener.OnQueryIOControlResult(result, nEmType, mOutObject);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        IN_QueryIOControlState inParams = new IN_QueryIOControlState();
        inParams.nEmType = nEmType;
        // Set on the request, but queryIOStatus passes null instead of this array to the SDK, so
        // the array comes back as it was.
        inParams.objects = mOutObject;
        
        OUT_QueryIOControl outParams = new OUT_QueryIOControl();    
        
        boolean ret = CommonConfigServer.instance().queryIOStatus(loginHandle.handle, inParams, outParams);
        // 0 means success. Otherwise this is the SDK's last error.
        return ret?0:outParams.nErrorCode; 
    }

    /**
     * 查询IO控制状态监听器.
     */
    public interface OnQueryIOControlResultListener{
        void OnQueryIOControlResult(int result,int ioCount,Object data);
    }

}
