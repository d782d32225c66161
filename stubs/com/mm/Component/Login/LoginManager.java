// Stand-in for the login component's LoginManager: keeps one device-SDK login per app device id,
// counts its users (get/release), tells the listeners of real logins, logouts and disconnects.
package com.mm.Component.Login;

import com.company.NetSDK.StandInDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LoginManager implements StandInDevice.DisconnectListener {
	private static LoginManager sInstance;

	private static class Entry {
		LoginHandle handle;
		String ip, user, password;
		int port, users;
	}

	private final List<ILoginListener> mListeners = new ArrayList<ILoginListener>();
	private final Map<String, Entry> mLogins = new HashMap<String, Entry>();

	private LoginManager() {
		StandInDevice.setDisconnectListener(this);
	}

	public static synchronized LoginManager instance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public synchronized void attachListener(ILoginListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	private synchronized List<ILoginListener> listeners() {
		return new ArrayList<ILoginListener>(mListeners);
	}

	/**
	 * The login of a device id: the kept one while ip/port/user/password are unchanged, else a new
	 * SDK login (first real login told to the listeners, who may refuse it). Each success counts one user.
	 */
	public synchronized LoginHandle getLoginHandle(String deviceId, String ip, int port, String user, String password) {
		Entry e = mLogins.get(deviceId);
		if (e != null && Objects.equals(e.ip, ip) && e.port == port && Objects.equals(e.user, user)
				&& Objects.equals(e.password, password)) {
			e.users++;
			return e.handle;
		}
		if (e != null) {
			logout(deviceId);
		}
		StandInDevice.Login login = StandInDevice.login(ip, port, user, password);
		LoginHandle h = new LoginHandle();
		h.deviceId = deviceId;
		h.errorCode = login.error;
		h.leftLogTimes = login.leftTimes;
		if (login.handle == 0) {
			return h;
		}
		h.handle = login.handle;
		h.channelNumber = login.channels;
		h.dvrType = login.devType;
		LoginInfo info = new LoginInfo();
		info.deviceId = deviceId;
		for (ILoginListener l : listeners()) {
			if (!l.onDeviceRealLogin(info, h, ip)) {
				StandInDevice.logout(login.handle);
				h.handle = 0;
				return h;
			}
		}
		e = new Entry();
		e.handle = h;
		e.ip = ip;
		e.port = port;
		e.user = user;
		e.password = password;
		e.users = 1;
		mLogins.put(deviceId, e);
		return h;
	}

	/** One user less of the login; the login itself stays until logout. */
	public synchronized void release(String deviceId) {
		Entry e = mLogins.get(deviceId);
		if (e != null && e.users > 0) {
			e.users--;
		}
	}

	public void logout(String deviceId) {
		Entry e;
		synchronized (this) {
			e = mLogins.get(deviceId);
		}
		if (e == null) {
			return;
		}
		for (ILoginListener l : listeners()) {
			l.onBeforeLogout(deviceId);
		}
		synchronized (this) {
			if (mLogins.get(deviceId) == e) {
				mLogins.remove(deviceId);
			}
		}
		StandInDevice.logout(e.handle.handle);
	}

	public void logoutAllDevice() {
		List<String> ids;
		synchronized (this) {
			ids = new ArrayList<String>(mLogins.keySet());
		}
		for (String id : ids) {
			logout(id);
		}
	}

	/** The SDK's disconnect callback: the login is dropped and the listeners told. */
	@Override
	public void onDisconnect(long loginHandle, String ip, int port) {
		List<String> lost = new ArrayList<String>();
		synchronized (this) {
			for (Map.Entry<String, Entry> e : new ArrayList<Map.Entry<String, Entry>>(mLogins.entrySet())) {
				if (e.getValue().handle.handle == loginHandle) {
					mLogins.remove(e.getKey());
					lost.add(e.getKey());
				}
			}
		}
		for (String id : lost) {
			for (ILoginListener l : listeners()) {
				l.onDisConnect(ip, port, id);
			}
		}
	}
}
