/*
 * Central login helper kept as a singleton: its construction registers it with LoginManager and
 * configures INameSolution with the P2P servers, app service and SSL settings, so that setup
 * happens on the first instance() call. It turns stored Device records into login parameters and
 * fetches account device lists through INameSolution and DeviceListParse. As the ILoginListener,
 * it checks each newly logged-in device against OEM rules, writes channel, VTO and preview data
 * back to the database, and relays disconnect and logout events to the attached listeners.
 */
package com.mm.buss.login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginModule implements ILoginListener {
    private static final String P2PURL = "www.p2p-cn.example:443";
    private static final String P2PURL_OVERSEAS = "www.p2p-intl.example:443";
    private static final int P2P_PORT = 8800;
    private static final String P2P_SERVER_CHINA = "www.p2pcloud-cn.example";
    private static final String P2P_SERVER_OVERSEAS = "www.p2pcloud-intl.example";
    private static final String P2P_SERVER_PASSWORD = "YOUR_P2P_SERVER_PASSWORD";
    public static final String P2P_STRATEGY = "strategy.p2pcloud-intl.example:443";
    private static final String DH_APP_SERVICE = "appservices.p2pcloud-intl.example:12378";
    private static final String DH_APP_SERVICE_ADDR = "appservices.p2pcloud-intl.example";
    private static final String DH_APP_SERVICE_KEY = "";
    private static final int DH_APP_SERVICE_PORT = 12378;

	private static final String QUICKURL = "www.ddns-one.example:443";
	private static final String DAHUAURL = "www.ddns-two.example:443";
	private static LoginModule mModule;

	private ArrayList<ILoginStateChangeListener> mListeners;
	/**
	 * Two P2P servers share one password and port 8800, one paired with the China URL and one with
	 * the overseas URL; the app service is registered with its host:port string as both name and
	 * address, then the app service host and port and the overseas server as cloud server are set,
	 * and SSL with CA checking is turned on.
	 */
	private LoginModule(){
		LoginManager.instance().attachListener(this);
		mListeners = new ArrayList<ILoginStateChangeListener>();

        String p2pServerChina = P2P_SERVER_CHINA;
        String p2pServerPassword = P2P_SERVER_PASSWORD;
        INameSolution.instance().AddP2PInfo(p2pServerChina, p2pServerPassword,
                P2PURL, P2P_PORT);


        p2pServerChina = P2P_SERVER_OVERSEAS;
        p2pServerPassword = P2P_SERVER_PASSWORD;
        INameSolution.instance().AddP2PInfo(p2pServerChina, p2pServerPassword,
                P2PURL_OVERSEAS, P2P_PORT);

		INameSolution.instance().AddP2PInfo(DH_APP_SERVICE, DH_APP_SERVICE_KEY, DH_APP_SERVICE, DH_APP_SERVICE_PORT);
		INameSolution.instance().setAppService(DH_APP_SERVICE_ADDR, DH_APP_SERVICE_PORT);
		INameSolution.instance().setEasy4ipCloud(P2P_SERVER_OVERSEAS);


		INameSolution.instance().setUseSSL(true);
		INameSolution.instance().setUseCA(true);
	}
	
	public static LoginModule instance(){
		if(mModule == null){
			mModule = new LoginModule();
		}
		return mModule;
	}
   
	/**
	 * Listeners are kept and notified in attach order; attaching the same one twice makes it get
	 * each event twice, and remove drops only its first occurrence.
	 */
	public void attachLoginStateChangeListener(ILoginStateChangeListener listener) {
		mListeners.add(listener);
	}
	
	public void detachLoginStateChangeListener(ILoginStateChangeListener listener){
		mListeners.remove(listener);
	}
	
	/**
	 * Resolves the device that owns the channel, then builds its parameters as below.
	 */
	public LoginParam getLoginParam(int channelID){
		Device device = DeviceManager.instance().getDeviceByChannelID(channelID);
		return getLoginParam(device);
	}
	
	/**
	 * Types 0 and 4 log in by sequence, held in the device's address field, with the overseas and
	 * China servers listed in that order; types 1 and 2 log in by domain with loginType 1, and
	 * type 3 with loginType 2; any other type leaves these fields at LoginParam's defaults. The
	 * port string must be numeric or Integer.valueOf throws.
	 */
	public LoginParam getLoginParam(Device device){

		LoginParam LoginParam = new LoginParam();
		LoginParam.deviceID = String.valueOf(device.getId());
		LoginParam.user = device.getUserName();
		LoginParam.passWord = device.getPassWord();
		LoginParam.port = Integer.valueOf(device.getPort());
		int deviceType = device.getDeviceType();
		switch (deviceType) {
			case 0:
				LoginParam.loginType = 0;
				LoginParam.deviceSequence = device.getIp();
				LoginParam.p2pServer = new String[]{P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA};
				break;
			case 4:
				LoginParam.loginType = 0;
				LoginParam.deviceSequence = device.getIp();
				LoginParam.p2pServer = new String[]{P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA};
				break;
			case 1:
			case 2:
				LoginParam.loginType = 1;
				LoginParam.domain = device.getIp();
				break;
			case 3:
				LoginParam.loginType = 2;
				LoginParam.domain = device.getIp();
				break;
		}
		return LoginParam;
	}

	/**
	 * When the handle is non-zero, the stored record takes this device's fields, and the server
	 * name written into the 256-char buffer sets its type: the overseas server gives type 0 and
	 * the China server type 4, so a type 4 device reached overseas is next built with
	 * P2PURL_OVERSEAS. The pre-login entry is then refreshed from the saved record.
	 */
	public LoginHandle getLoginHandle(Device device) {
		DeviceLoginInfo loginInfo = getLoginInfo(device);
		char[] outPara = new char[256];
		LoginHandle loginHandle = INameSolution.instance().GetDeviceHandle(loginInfo, outPara);

		if(loginHandle.handle != 0){
			// the buffer is padded with '\0' after the server name
			String p2pServer = new String(outPara).trim();
			Device dbDevice = DeviceManager.instance().getDeviceByID(device.getId());
			if(dbDevice != null){
				dbDevice.setDeviceName(device.getDeviceName());
				dbDevice.setIp(device.getIp());
				dbDevice.setPort(device.getPort());
				dbDevice.setUserName(device.getUserName());
				dbDevice.setPassWord(device.getPassWord());
				dbDevice.setPreviewType(device.getPreviewType());
				dbDevice.setPlaybackType(device.getPlaybackType());

				if(P2P_SERVER_OVERSEAS.equals(p2pServer)){
					dbDevice.setDeviceType(0);
				}else if(P2P_SERVER_CHINA.equals(p2pServer)){
					dbDevice.setDeviceType(4);
				}

				DeviceManager.instance().updateDevice(dbDevice);
				INameSolution.instance().updatePreLoginDevice(getLoginInfo(dbDevice));

			}

		}
		return loginHandle;
	}

	/**
	 * Mirrors getLoginParam for INameSolution but also sets the domain for P2P types: type 0 gets
	 * the overseas URL and type 4 the China URL.
	 */
	public DeviceLoginInfo getLoginInfo(Device device){
		DeviceLoginInfo info = new DeviceLoginInfo();
		info.deviceID = String.valueOf(device.getId());
		info.user = device.getUserName();
		info.passWord = device.getPassWord();
		info.port = Integer.valueOf(device.getPort());
		int deviceType = device.getDeviceType();
		switch (deviceType) {
			case 0:
				info.LoginDeviceType = 0;
				info.deviceSequence = device.getIp();
				info.p2pServer = new String[]{P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA};
				info.domain = P2PURL_OVERSEAS;
				break;
			case 4:
				info.LoginDeviceType = 0;
				info.deviceSequence = device.getIp();
				info.p2pServer = new String[]{P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA};
				info.domain = P2PURL;
				break;
			case 1:
			case 2:
				info.LoginDeviceType = 1;
				info.domain = device.getIp();
				break;
			case 3:
				info.LoginDeviceType = 2;
				info.domain = device.getIp();
				break;
		}
		return info;
	}

	public void logOut(int deviceID){
		LoginManager.instance().logout(String.valueOf(deviceID));
	}
	
	public void logOutAll(){
		LoginManager.instance().logoutAllDevice();
	}

	/**
	 * 对设备作对应的过滤
	 * @param loginHandle
	 * @param devType 输出设备类型
	 * @return :true 过滤;false 不过滤
	 */
	public static boolean filtrateDevice(LoginHandle loginHandle , StringBuffer devType){
		// The KL build never filters, and a failed state query lets the device through with
		// devType left empty.
		String OEMId = OEMMoudle.instance().getIdentifier();

		// KL标识不过滤
		if("KL".equals(OEMId))
			return false;

		SDKDEV_VERSION_INFO queryDeviceInfo = new SDKDEV_VERSION_INFO();
		boolean ret = INetSDK.QueryDevState(loginHandle.handle, 15, queryDeviceInfo, 5000);
		if(!ret)
			return false;

		devType.append(StringUtility.byteArray2String(queryDeviceInfo.szDevType));
		int byDevType = queryDeviceInfo.byDevType;
		// Types 31 and 46 also pass the switch below; they are additionally recorded as the
		// handle's dvrType.
		if(byDevType == 0x1F ||byDevType == 0x2E){
			loginHandle.dvrType = byDevType;
		}
		// Listed types go on to the version checks, type 0x1A is always filtered, and every other
		// type is let through at once.
		switch (byDevType) {
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 25:
			case 27:
			case 28:
			case 31:
			case 32:
			case 42:
			case 43:
			case 46:
				break;
			case 0x1A:
				return true;
			default:
				return false;
		}

		// 软件版本含KL的设备屏蔽
		String versionStr = StringUtility.byteArray2String(queryDeviceInfo.szSoftWareVersion);
		if(versionStr.contains("KL"))
			return true;



		// 是否需要屏蔽其他OEM标识的设备
		if("DH".equals(OEMId))
			return false;

		// When identifier matching is on, only firmware whose version string contains the OEM id
		// is let through; e.g. id "XY" with version "V2.XY" gives false, version "V2.AB" gives
		// true.
		boolean isIdentifier = Boolean.parseBoolean(OEMMoudle.instance().getIsIdentifier());
		if(!isIdentifier)
			return false;

		return versionStr.contains(OEMId)?false:true;
	}
	
	/**
	 * Write device information to the database
	 */
	private void updateChannelInfo(LoginHandle loginHandle,String devType){
	    // Default names are the OEM channel name plus a two-digit index, e.g. "CH 01" to "CH 04"
	    // for four channels if that name is "CH"; they are written only when the stored channel
	    // count differs, and single-channel devices also get the VTO flag on the device and on
	    // channel 0, set when devType contains "VTO".
	    boolean isSupportFireVTO = devType.contains("VTO");
		int channelCount = loginHandle.channelNumber;
		if(channelCount > 0){
			String[] channelsName = new String[channelCount];
			for (int i = 0; i < channelsName.length; i++) {
				channelsName[i] = String.format(Locale.US, "%s %02d",OEMMoudle.instance().getDefaultChnName(),i+1);
			}
			
			Device mDevice = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginHandle.deviceId));
			if(mDevice != null){
				if(mDevice.getChannelCount() != channelCount){
					ChannelManager.instance().updateChannelNames(Integer.valueOf(loginHandle.deviceId),channelsName);
				}
				if(channelCount == 1){
					DeviceManager.instance().updateDeviceAboutVTO(isSupportFireVTO ? 1:0, Integer.valueOf(loginHandle.deviceId));
					ChannelManager.instance().updateChannelVTO(isSupportFireVTO ? 1:0,Integer.valueOf(loginHandle.deviceId), 0);
				}
			}
		}
	}

	private void UpdateHasDoor(LoginHandle loginHandle,String devType){
		// Only sets the device's VTO flag; channels are left untouched.
		boolean isSupportFireVTO = devType.contains("VTO");
		Device mDevice = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginHandle.deviceId));
		if(mDevice!=null){
			DeviceManager.instance().updateDeviceAboutVTO(isSupportFireVTO ? 1:0, Integer.valueOf(loginHandle.deviceId));
		}
	}


	private void updatePreviewChannel(LoginHandle loginHandle){
		Device mDevice = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginHandle.deviceId));
		if(mDevice!=null){
			mDevice.isSupportPreview();
			// Read before any update so insertZeroChannel gets the stored count; the record is
			// saved only when the reported preview support differs from the stored flag.
			final int regChannelNum = mDevice.getChannelCount();
			SDK_MULTIPLAY_EN MpEn = new SDK_MULTIPLAY_EN();
			final boolean ret = INetSDK.QuerySystemInfo(loginHandle.handle, 257, MpEn, 5000);
			if(ret){
				boolean isSupportPreview = MpEn.nEnable>0;
				if(mDevice.isSupportPreview()!=isSupportPreview){
					mDevice.setSupportPreview(isSupportPreview);
					DeviceManager.instance().updateDevice(mDevice);
					ChannelManager.instance().insertZeroChannel(mDevice,regChannelNum);
				}

			}
		}
	}

	/**
	 * 从服务器获取设备列表
	 * @param account 账号
	 * @param pwd 密码
	 * @param type 设备类型
	 * @param deviceList 获取的设备
	 * @return 状态码
	 */
	public int getDeviceListByAccount(String account, String pwd, int type, List<Device> deviceList){

		// Types 0 and 4 query the overseas and China P2P URLs, types 1 and 2 their DDNS URLs, and
		// any other type falls back to the overseas URL; the response is parsed into deviceList
		// and its status code returned.
		String domain  = P2PURL_OVERSEAS;
		switch (type) {
			case 0:
				domain = P2PURL_OVERSEAS;
				break;
			case 4:
				domain = P2PURL;
				break;
			case 1:
				domain = QUICKURL;
				break;
			case 2:
				domain = DAHUAURL;
				break;
		}
		String dataStr = INameSolution.instance().GetDeviceList(account, pwd, domain);
		return DeviceListParse.instance().parseListStr(dataStr, deviceList, type);
	}
	
	@Override
	public void onDisConnect(String deviceIP, int nPort, String deviceSequence) {
		// Relays the event to each attached listener in order, skipping null entries.
		for (ILoginStateChangeListener mListener : mListeners) {
			if(mListener != null){
				mListener.onDisconnect(deviceIP, nPort, deviceSequence);
			}
		}
	}
	
	@Override
	public boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle loginHandle,String deviceIP) {
		// Returning false rejects the login, with the handle's errorCode set for filtered devices;
		// type 1 devices only refresh the VTO flag, others refresh channel names and preview
		// support.
		Device mDevice = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginInfo.deviceId));
		StringBuffer devType = new StringBuffer();
		if(filtrateDevice(loginHandle,devType)){
			loginHandle.errorCode = -2147483569;
			return  false;
		}
		if (mDevice.getType() == 1){
			UpdateHasDoor(loginHandle,devType.toString());
			return true;
		}else {
			updateChannelInfo(loginHandle,devType.toString());
			updatePreviewChannel(loginHandle);
			return true;
		}

	}

	@Override
	public void onBeforeLogout(String deviceSequence) {
		// Relays the event to each attached listener, skipping null entries.
		for (ILoginStateChangeListener mListener : mListeners) {
			if(mListener != null){
				mListener.onBeforeLogout(deviceSequence);
			}
		}
	}
}
