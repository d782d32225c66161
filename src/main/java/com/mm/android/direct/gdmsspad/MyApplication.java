/*
 * Sets up the app process. Native libraries load with the class, MultiDex is installed in
 * attachBaseContext, and onCreate configures, in order, the AES helper, database, service address,
 * logging, network SDK timeouts, analytics, relay country, device strategies, pre-login, P2P
 * monitor, VKManager and Firebase push. As the P2P monitor, the instance saves and applies each
 * strategy INameSolution reports, and setDeviceStrategy replays them on the next start.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_PARAM;
import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mm.Component.Log.Logger;
import com.mm.Component.NameSolution.IDHP2PMonitor;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.config.OEMConfig;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.prelogin.PreLoginModule;
import com.mm.buss.vk.VKManager;
import com.mm.common.utility.SharedPreferUtility;
import com.mm.db.DBHelper;
import com.mm.db.DeviceStrategy;
import com.mm.db.DeviceStrategyManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.utility.AesUtiles;
import com.mm.logic.utility.NetWorkUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application implements IDHP2PMonitor {
	static {
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("Log");
		System.loadLibrary("StreamParser");
		System.loadLibrary("StreamPackage");
		System.loadLibrary("StreamConvertor");
		System.loadLibrary("ConvertInterface");
		System.loadLibrary("DHMobileApi");
		System.loadLibrary("dvr");
	}

	/**
	 * Set in onCreate, so getInstance returns null before then, including while AesUtiles is being
	 * initialised.
	 */
	private static MyApplication mMyApplication;

	/**
	 * Both maps are plain HashMaps handed out by reference, so every caller reads and writes the
	 * same unsynchronised instance.
	 */
	private Map<String, Boolean> mCallOrIgnore = new HashMap<String, Boolean>();
	private Map<String, Boolean> mRealAnsweredVTO = new HashMap<String, Boolean>();
	
	public static MyApplication getInstance() {
		return mMyApplication;
	}
	
	public Map<String, Boolean> getCallOrIgnore() {
		return mCallOrIgnore;
	}
	
	public Map<String, Boolean> getRealAnsweredVTO() {
		return mRealAnsweredVTO;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run here, before onCreate, so that classes in secondary dex files can be found.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AesUtiles.instance().init(this);
		
		

		mMyApplication = this;
        
		UIUtility.checkInit(this);
		// The database is opened only for initDataBase with the PAD type and then closed again.
		DBHelper.instance().init(getApplicationContext());
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(this, DBHelper.DB_TYPE.PAD);
		DBHelper.instance().close();

        // Runs before the relay country, strategies and pre-login below, so SSL is already on in
        // INameSolution when they use it.
        initServiceAddress();
       
		SharedPreferences settings = getSharedPreferences("dss_config", 0);
		setLogFile();
		
		LogHelper.setLogSavePath(Environment.getExternalStorageDirectory().getPath() + "/log/");
		
		settings.getBoolean("openLog", false);
		boolean openLog = true;
		
		if (openLog) {
		    Logger.setLogLevel(5, "");  // 日志打印级别
			ArrayList<String> filterTagList = new ArrayList<String>(); //日志过滤标签（调试用）
			filterTagList.add("startRealPlay");
			LogHelper.setFilterTagList(filterTagList);
			LogHelper.setLogMode(true, true, true);
		}else{
	        Logger.setLogLevel(0, "");
	        LogHelper.setLogMode(false, false, false);
		}

		NET_PARAM stNetParam = new NET_PARAM();
		// Timeouts are written as seconds times 1000, so the wait and connection-info limits are
		// 10000 ms and the connect limit is 3000 ms.
		stNetParam.nWaittime = 10*1000;
    	stNetParam.nConnectTime = 3*1000;
    	stNetParam.nSubConnectSpaceTime = 50;
    	stNetParam.nGetConnInfoTime = 10*1000;
    	INetSDK.SetNetworkParam(stNetParam);
		SharedPreferences sharedPreferences = getSharedPreferences("dss_config", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Clears any stored startTime and endTime on every launch, so they never carry over from a
		// previous run.
		editor.remove("startTime");
		editor.remove("endTime");
		editor.commit();
		
		// One-time switch: the first launch that finds no force-close mark turns Flurry off and
		// sets the mark, so later launches keep whatever the user chose.
		if(!SharedPreferUtility.getHasForceCloseFlurry(this)){
			SharedPreferUtility.setFlurryEnable(this,false);
			SharedPreferUtility.setHasForceCloseFlurry(this,true);
		}	

		// Flurry starts only when the OEM setting is exactly the string true and the user setting
		// is on.
		if(OEMConfig.instance().getEnableFlurry().equals("true")){
			if(SharedPreferUtility.enableFlurry(this)){
				FlurryAgent.setLogEvents(true);
				FlurryAgent.init(this, OEMConfig.instance().getFlurryKey());  
				FlurryAgent.setCaptureUncaughtExceptions(true);
				LogHelper.d("app", "打开Flurry统计", null);
			}
		}

		//用户首次选中的国家
		String country = com.mm.logic.utility.SharedPreferUtility.getIsFirstSelectCountry(this);
		//把选中的国家设置为TCP Relay的信息
		if(!"".equals(country)){
			INameSolution.instance().setTcpRelayInfo("relay.service.example:443", country);
		}
		// 把数据库中保存的策略设置给各设备
		setDeviceStrategy();
		//设置预登录设备
		PreLoginModule.instance().setPreLoginDevice();
		//预登陆功能,在检测到进入应用并且网络可用的情况下，开启
		if(NetWorkUtility.checkNetworkInfo(getApplicationContext())){
			//预登陆线程启动
			INameSolution.instance().startPreLoginService(5);
		}
		INameSolution.instance().setP2PMonitor(this);
		VKManager.getInstace().init(getApplicationContext());
		initPushConfig();
	}

	/**
	 * 记录log到SD卡中
	 */
    private void setLogFile() {
        String state = Environment.getExternalStorageState();
        //判断SD卡是否存在 并且允许读写
        if (true != Environment.MEDIA_MOUNTED.equals(state)) {
            LogHelper.d("gdmss", "Not mount SD card!", null);
        } else if (true == Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            LogHelper.d("gdmss", "Not allow write SD card!", null);
        } else {
            String pkg = getPackageName();
            // Example: package com.mm.android.direct.gdmsspad gives the last segment gdmsspad and
            // the path <external storage>/gdmsspad_log/gdmss, passed to Logger with a 4 MB size.
            int i = pkg.lastIndexOf(".");
            String fileName = pkg.substring(i + 1);

            String strPath = Environment.getExternalStorageDirectory() + "/"
                    + fileName + "_log/gdmss";

			Logger.setLogFile(strPath, 4 * 1024 * 1024, 1);
        }
    }

    /**
     * Builds Firebase options from the OEM API key and sender id and initialises the default app,
     * as the last step of onCreate.
     */
    private void initPushConfig(){
		// 初始化google push
		FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
		builder.setApiKey(OEMConfig.instance().getApiKey());
		builder.setApplicationId(OEMConfig.instance().getSender_ID());//发送端Id
		FirebaseOptions options = builder.build();
		FirebaseApp.initializeApp(this, options);
    }

    /**
     * Sends the address and port 443 to the Easy4Ip SDK as a JSON string, then enables SSL in both
     * INameSolution and the SDK; if a put throws, the catch only prints the trace and neither SSL
     * call runs.
     */
    public void initServiceAddress() {
        try {
        	JSONObject addandport = new JSONObject();
        	addandport.put("dhsAddr", "api.service.example");
        	addandport.put("dhsPort", 443);
			Easy4IpComponentApi.instance().InitEasy4IpSDK(addandport.toString());
			INameSolution.instance().setUseSSL(true);
			Easy4IpComponentApi.instance().SetUseSSL(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Pushes each saved serial-and-strategy pair into INameSolution at startup; an empty list sets
     * nothing.
     */
    private void setDeviceStrategy() {
		List<DeviceStrategy> deviceStrategies = DeviceStrategyManager.instance().getAllDeviceStrategy();
		for (int i = 0; i < deviceStrategies.size(); i++) {
			INameSolution.instance().setDevicePolicy(deviceStrategies.get(i).getSn(), deviceStrategies.get(i).getStrategy());
			LogHelper.i("nxw", "policy setsn:"+deviceStrategies.get(i).getSn()+"strategy:"+ deviceStrategies.get(i).getStrategy(), null);
		}
	}

    @Override
    public void onLowMemory() {
		super.onLowMemory();
		LogHelper.d("MyApplication", "内存不足", null);
	}


    @Override
	public void onTerminate() {
		VKManager.getInstace().unInit();
		super.onTerminate();
	}

	@Override
	public void onP2PFinish(String s, String s1, int i, String s2, int i1,
			int i2, int i3, long l, long l1) {
		
	}

	/**
	 * Saves first, then applies, so the same strategy is replayed by setDeviceStrategy on the next
	 * launch.
	 */
	@Override
	public void onGetPolicy(String sn, int strategy) {
		LogHelper.i("nxw", "policy getsn:"+sn+"strategy:"+ strategy, null);
		DeviceStrategyManager.instance().replaceDeviceStrategy(sn, strategy);
		INameSolution.instance().setDevicePolicy(sn, strategy);
	}

}
