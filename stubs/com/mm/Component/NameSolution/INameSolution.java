// Stand-in for the name-solution component (P2P / DDNS / relay over native code): resolves an app device
// to a stand-in device (IP as given, DDNS name or P2P serial number from the devices.json of the device-SDK
// stand-in), logs in through the login component, and answers the cloud account's device list from the
// "cloud" accounts of the same file. Server settings and the pre-login list are only kept: nothing runs
// in the background.
package com.mm.Component.NameSolution;

import com.company.NetSDK.StandInDevice;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class INameSolution {
	/** The key text of the cloud's device-list cipher, as the app's code gives it. */
	private static final String CLOUD_KEY = "YOUR_ENCRYPTION_KEY";

	private static INameSolution sInstance;

	private final Map<String, String[]> mP2PServers = new HashMap<String, String[]>();
	private final Map<String, DeviceLoginInfo> mPreLoginDevices = new LinkedHashMap<String, DeviceLoginInfo>();
	private final Map<String, Integer> mPolicies = new HashMap<String, Integer>();
	private String mAppService, mEasy4ipCloud, mTcpRelay, mCountry;
	private int mAppServicePort, mPreLoginInterval;
	private boolean mUseSSL, mUseCA, mPreLoginRunning;
	private IDHP2PMonitor mMonitor;

	public static synchronized INameSolution instance() {
		if (sInstance == null) {
			sInstance = new INameSolution();
		}
		return sInstance;
	}

	public synchronized void AddP2PInfo(String server, String password, String url, int port) {
		mP2PServers.put(server, new String[] {password, url, String.valueOf(port)});
	}

	public synchronized void setAppService(String address, int port) {
		mAppService = address;
		mAppServicePort = port;
	}

	public synchronized void setEasy4ipCloud(String server) {
		mEasy4ipCloud = server;
	}

	public synchronized void setUseSSL(boolean use) {
		mUseSSL = use;
	}

	public synchronized void setUseCA(boolean use) {
		mUseCA = use;
	}

	public synchronized void setTcpRelayInfo(String server, String country) {
		mTcpRelay = server;
		mCountry = country;
	}

	public synchronized void setP2PMonitor(IDHP2PMonitor monitor) {
		mMonitor = monitor;
	}

	public synchronized void setDevicePolicy(String sn, int strategy) {
		mPolicies.put(sn, strategy);
	}

	public synchronized void resetAllPolicy() {
		mPolicies.clear();
	}

	public synchronized void startPreLoginService(int interval) {
		mPreLoginInterval = interval;
		mPreLoginRunning = true;
	}

	public synchronized void stopPreLoginService() {
		mPreLoginRunning = false;
	}

	public synchronized void setPreLoginDevice(List<DeviceLoginInfo> devices) {
		mPreLoginDevices.clear();
		for (DeviceLoginInfo d : devices) {
			mPreLoginDevices.put(d.deviceID, d);
		}
	}

	public synchronized void updatePreLoginDevice(DeviceLoginInfo device) {
		mPreLoginDevices.put(device.deviceID, device);
	}

	public synchronized void deletePreLoginDevice(String deviceId) {
		mPreLoginDevices.remove(deviceId);
	}

	/** Logs in to the device; for P2P the server used is written into outP2pServer. */
	public LoginHandle GetDeviceHandle(DeviceLoginInfo info, char[] outP2pServer) {
		String ip = info.domain;
		int port = info.port;
		if (info.LoginDeviceType == 0) {
			StandInDevice d = StandInDevice.bySerial(info.deviceSequence);
			ip = d == null ? null : d.ip;
			port = d == null ? 0 : d.port;
		} else if (info.LoginDeviceType == 1) {
			StandInDevice d = StandInDevice.byDomain(info.domain);
			if (d != null) {
				ip = d.ip;
			}
		}
		if (ip == null) {
			LoginHandle h = new LoginHandle();
			h.deviceId = info.deviceID;
			h.errorCode = StandInDevice.ERR_CONNECT;
			return h;
		}
		LoginHandle h = LoginManager.instance().getLoginHandle(info.deviceID, ip, port, info.user, info.passWord);
		if (h.handle != 0 && info.LoginDeviceType == 0 && outP2pServer != null && info.p2pServer != null && info.p2pServer.length > 0) {
			String s = info.p2pServer[0];
			s.getChars(0, Math.min(s.length(), outP2pServer.length), outP2pServer, 0);
		}
		return h;
	}

	/**
	 * The devices of a cloud account as the cloud answers: {@code <return><errorCode>} 0 ok, 1 no
	 * devices, 2 wrong account or password {@code </errorCode><list>...</list>...</return>}. The
	 * password is the account's, or (DDNS accounts) the MD5 hex of it.
	 */
	public String GetDeviceList(String account, String password, String domain) {
		JSONArray accounts = StandInDevice.cloudAccounts();
		int error = 2;
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.optJSONObject(i);
			String pwd = a.optString("password");
			if (!a.optString("account").equalsIgnoreCase(account) || !pwd.equals(password) && !md5(pwd).equalsIgnoreCase(password)) {
				continue;
			}
			JSONArray sns = a.optJSONArray("devices");
			error = sns == null || sns.length() == 0 ? 1 : 0;
			for (int k = 0; sns != null && k < sns.length(); k++) {
				StandInDevice d = StandInDevice.bySerial(sns.optString(k));
				if (d == null) {
					continue;
				}
				list.append("<list>").append(tag("domainName", d.domain != null ? d.domain : d.ip))
						.append(tag("devname", d.name)).append(tag("port", String.valueOf(d.port)))
						.append(tag("loginUserName", encrypt(d.serial, d.cloudUser())))
						.append(tag("loginUserPassword", encrypt(d.serial, d.cloudPassword())))
						.append(tag("devSequence", d.serial)).append("</list>");
			}
		}
		return "<return><errorCode>" + error + "</errorCode>" + list + "</return>";
	}

	/** Lower-case hex of the MD5 digest of the text. */
	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * How the cloud sends a device's login: hex of AES-128-ECB (PKCS5) with the key made of the first
	 * 16 characters of md5(upper-case serial + the app's key text).
	 */
	private static String encrypt(String serial, String text) {
		try {
			byte[] key = md5(serial.toUpperCase() + CLOUD_KEY).substring(0, 16).getBytes(StandardCharsets.UTF_8);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			StringBuilder sb = new StringBuilder();
			for (byte b : c.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String tag(String name, String value) {
		String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + v + "</" + name + ">";
	}
}
