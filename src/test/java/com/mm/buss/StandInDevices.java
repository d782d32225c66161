package com.mm.buss;

import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** The buss tests' shared steps: a stand-in device stored as the add-device screen stores it, and waiting for a task. */
public final class StandInDevices {
	private StandInDevices() {
	}

	/** An IP device (port 37777) with one channel, as DeviceEditFragment inserts it before its first login. */
	public static Device add(String name, String ip, String user, String password) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setIp(ip);
		device.setPort("37777");
		device.setUserName(user);
		device.setPassWord(password);
		device.setChannelCount(1);
		device.setUid(UUID.randomUUID().toString());
		device.setPreviewType(1);
		device.setPlaybackType(2);
		device.setDeviceType(3);
		DeviceManager.instance().addDevice(device);
		int id = DBHelper.instance().getSequence("devices");
		ChannelManager.instance().insertChannelsByDid(id, 1, "Channel");
		device.setId(id);
		return device;
	}

	/** Runs the main looper until an AsyncTask's result has come back (5 s at most). */
	public static <T> T await(AtomicReference<T> result) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return result.get();
	}
}
