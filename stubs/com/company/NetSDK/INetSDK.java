// Stand-in for the device SDK's INetSDK (native library + JNI): the calls the app makes, answered by the
// stand-in devices of devices.json (StandInDevice) in memory. Configs travel as JSON text of the structs'
// public fields (StructJson). Counts and codes go back into the caller's Integer objects like the real SDK.
// The raise*/setOnline/joinWifi calls at the end let a user's run or a test make a device act by itself.
package com.company.NetSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class INetSDK {
	private static volatile int sLastError;
	private static volatile CB_fMessageCallBack sMessageCallBack;
	private static long sNextHandle = 1;
	/** Open finds, downloads, searches and VK attachments by their handles. */
	private static final Map<Long, Object> sOpen = new ConcurrentHashMap<Long, Object>();

	private static synchronized long nextHandle(Object what) {
		long h = ++sNextHandle;
		sOpen.put(h, what);
		return h;
	}

	private static boolean fail(int error) {
		sLastError = error;
		return false;
	}

	/** The device of a live login, else null with the invalid-handle error. */
	private static StandInDevice dev(long loginHandle) {
		StandInDevice.Session s = StandInDevice.session(loginHandle);
		if (s == null) {
			fail(StandInDevice.ERR_HANDLE);
			return null;
		}
		return s.dev;
	}

	/** Writes v into the caller's Integer, as the real SDK writes its int field (shared cached boxes are left). */
	static void setInteger(Integer box, int v) {
		// Any box that is the shared cached object Integer.valueOf gives for its value is skipped,
		// so an autoboxed small out-parameter keeps its old value in this stub; the device SDK
		// writes into whatever Integer it is handed.
		if (box == null || box == Integer.valueOf(box.intValue())) {
			return;
		}
		try {
			Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			uf.setAccessible(true);
			sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
			u.putInt(box, u.objectFieldOffset(Integer.class.getDeclaredField("value")), v);
		} catch (Exception e) {
			throw new IllegalStateException("cannot write the Integer out-parameter", e);
		}
	}

	public static int GetLastError() {
		return sLastError;
	}

	/**
	 * The param is ignored in this stub; the device SDK applies these network settings, such as
	 * connect and wait times, to later logins and calls.
	 */
	public static void SetNetworkParam(NET_PARAM param) {
	}

	public static void SetDVRMessCallBack(CB_fMessageCallBack cb) {
		sMessageCallBack = cb;
	}

	// ---- configs ---------------------------------------------------------------------------------

	public static boolean GetNewDevConfig(long loginHandle, String cmd, int channel, char[] buf, int bufLen, Integer error, int waitTime) {
		// waitTime is ignored here and in every other call of this stub that takes it, because
		// answers come at once from memory; the device SDK waits up to that long for the device.
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		setInteger(error, 0);
		return StructJson.put(d.config(cmd, channel), buf, bufLen) || fail(StandInDevice.ERR_PARAM);
	}

	public static boolean ParseData(String cmd, char[] buf, Object out, Object reserved) {
		// cmd plays no part: the JSON is copied into out by field name whatever the command, while
		// the device SDK decodes each command's own layout.
		JSONObject j = buf == null ? null : StructJson.parse(StructJson.text(buf));
		if (j == null || out == null) {
			return fail(StandInDevice.ERR_PARAM);
		}
		StructJson.fill(j, out);
		return true;
	}

	public static boolean PacketData(String cmd, Object in, char[] buf, int bufLen) {
		// cmd is ignored here too; the device SDK packs each command in its own layout.
		return in != null && StructJson.put(StructJson.toJson(in).toString(), buf, bufLen) || fail(StandInDevice.ERR_PARAM);
	}

	public static boolean SetNewDevConfig(long loginHandle, String cmd, int channel, char[] buf, long bufLen, Integer error, Integer restart, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		String text = StructJson.text(buf);
		if (StructJson.parse(text) == null) {
			setInteger(error, 1);
			return fail(StandInDevice.ERR_PARAM);
		}
		d.setConfig(cmd, channel, text);
		setInteger(error, 0);
		setInteger(restart, 0);
		return true;
	}

	/** cmd 1: system attributes into out[0]. */
	public static boolean GetDevConfig(long loginHandle, int cmd, int channel, Object[] out, Integer bytesReturned, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		// This stub answers only cmd 1 and fails every other command as unsupported, while the
		// device SDK serves many more of these commands.
		if (cmd != 1 || out == null || out.length == 0) {
			return fail(StandInDevice.ERR_UNSUPPORTED);
		}
		StructJson.fill(StructJson.obj("byVideoStandard", d.json.optInt("videoStandard"), "byVideoCaptureNum",
				d.channels.length, "byDevType", d.devType, "byAlarmInNum", d.alarmIn, "byAlarmOutNum", d.alarmOut.length), out[0]);
		setInteger(bytesReturned, 1);
		return true;
	}

	/** "alarm.getAlarmCaps" and "accessControlManager.getCaps". */
	public static boolean QueryNewSystemInfo(long loginHandle, String cmd, int channel, char[] buf, Integer error, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		JSONObject j = "alarm.getAlarmCaps".equals(cmd) ? StructJson.obj("bFlashLight", d.flashLight)
				: "accessControlManager.getCaps".equals(cmd) && d.locks > 0 ? StructJson.obj("nAccessControlGroups", d.locks) : null;
		if (j == null) {
			return fail(StandInDevice.ERR_UNSUPPORTED);
		}
		setInteger(error, 0);
		return StructJson.put(j.toString(), buf, buf == null ? 0 : buf.length) || fail(StandInDevice.ERR_PARAM);
	}

	/** type 2: encode caps of main and extra stream ("encodeCaps" in devices.json). */
	public static boolean GetDevCaps(long loginHandle, int type, Object in, Object out, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		JSONObject caps = d.setting("encodeCaps");
		if (type != 2 || caps == null) {
			return fail(StandInDevice.ERR_UNSUPPORTED);
		}
		StructJson.fill(caps, out);
		return true;
	}

	// ---- device state ----------------------------------------------------------------------------

	/** 4 disks, 9 talk formats, 15 version, 82 channel counts. */
	public static boolean QueryDevState(long loginHandle, int type, Object out, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		JSONObject j = null;
		// This stub answers only types 4, 9, 15 and 82, and any other type fails as unsupported;
		// the device SDK queries many more kinds of state.
		if (type == 4) {
			JSONArray disks = d.json.optJSONArray("disks");
			j = StructJson.obj("dwDiskNum", disks == null ? 0 : disks.length(), "stDisks", disks == null ? new JSONArray() : disks);
		} else if (type == 9) {
			j = d.setting("talkFormats");
		} else if (type == 15) {
			j = StructJson.obj("szDevType", d.type, "szSoftWareVersion", d.version, "byDevType", d.devType, "szSerialNo", d.serial);
		} else if (type == 82) {
			j = StructJson.obj("stuVideoIn", StructJson.obj("nMaxTotal", d.channels.length, "nCurTotal", d.channels.length));
		}
		if (j == null || out == null) {
			return fail(StandInDevice.ERR_UNSUPPORTED);
		}
		StructJson.fill(j, out);
		return true;
	}

	/** 257: multi-channel preview. */
	public static boolean QuerySystemInfo(long loginHandle, int type, Object out, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		if (type != 257 || out == null) {
			return fail(StandInDevice.ERR_UNSUPPORTED);
		}
		StructJson.fill(StructJson.obj("nEnable", d.json.optInt("multiPreview")), out);
		return true;
	}

	public static boolean QueryProductionDefinition(long loginHandle, SDK_PRODUCTION_DEFNITION out, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		StructJson.fill(StructJson.obj("nVideoInChannel", d.channels.length, "nMaxRemoteInputChannels", 0), out);
		return true;
	}

	public static boolean QueryChannelName(long loginHandle, byte[] buf, int bufLen, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		if (buf == null || Math.min(bufLen, buf.length) < d.channels.length * 32) {
			return fail(StandInDevice.ERR_PARAM);
		}
		for (int i = 0; i < d.channels.length; i++) {
			byte[] n = d.channels[i].getBytes(java.nio.charset.StandardCharsets.UTF_8);
			java.util.Arrays.fill(buf, i * 32, i * 32 + 32, (byte) 0);
			System.arraycopy(n, 0, buf, i * 32, Math.min(n.length, 31));
		}
		return true;
	}

	/** type 1 alarm inputs, 2 alarm outputs: count, and each one's index/state when an array is given. */
	public static boolean QueryIOControlState(long loginHandle, int type, Object[] states, Integer count, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		if (type != 1 && type != 2) {
			return fail(StandInDevice.ERR_UNSUPPORTED);
		}
		int n = type == 1 ? d.alarmIn : d.alarmOut.length;
		for (int i = 0; states != null && i < Math.min(n, states.length); i++) {
			// Alarm inputs always read state 0 here, whatever the device does, and outputs read
			// what IOControl last stored.
			StructJson.fill(StructJson.obj("index", i, "state", type == 1 ? 0 : d.alarmOut[i]), states[i]);
		}
		setInteger(count, n);
		return true;
	}

	/** type 2: sets alarm outputs by index/state. */
	public static boolean IOControl(long loginHandle, int type, Object[] states) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		if (type != 2 || states == null) {
			return fail(StandInDevice.ERR_PARAM);
		}
		for (Object o : states) {
			JSONObject j = StructJson.toJson(o);
			int i = j.optInt("index", -1);
			if (i < 0 || i >= d.alarmOut.length) {
				return fail(StandInDevice.ERR_PARAM);
			}
			d.alarmOut[i] = j.optInt("state");
			d.log("alarm output " + (i + 1) + (d.alarmOut[i] != 0 ? " on" : " off"));
		}
		return true;
	}

	// ---- users -----------------------------------------------------------------------------------

	public static boolean QueryUserInfoNew(long loginHandle, USER_MANAGE_INFO_NEW out, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		List<String> names = d.rightNames();
		JSONArray rightList = new JSONArray();
		for (int i = 0; i < names.size(); i++) {
			rightList.put(StructJson.obj("dwID", i + 1, "name", names.get(i)));
		}
		JSONArray userList = new JSONArray();
		int id = 0;
		for (String user : d.passwords.keySet()) {
			JSONArray r = new JSONArray();
			for (int i = 0; i < names.size(); i++) {
				if (d.hasRight(user, names.get(i))) {
					r.put(i + 1);
				}
			}
			userList.put(StructJson.obj("dwID", ++id, "name", user, "dwRightNum", r.length(), "rights", r));
		}
		StructJson.fill(StructJson.obj("dwRightNum", rightList.length(), "rightList", rightList, "dwUserNum",
				userList.length(), "userList", userList), out);
		return true;
	}

	/** type 6: a user changes his password (new, old: name + passWord). */
	public static boolean OperateUserInfoEx(long loginHandle, int type, Object newInfo, Object oldInfo, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		if (type != 6) {
			// Only password changes are handled; every other user operation fails as unsupported
			// in this stub.
			return fail(StandInDevice.ERR_UNSUPPORTED);
		}
		JSONObject o = StructJson.toJson(oldInfo), n = StructJson.toJson(newInfo);
		String user = o.optString("name");
		synchronized (StandInDevice.class) {
			if (!o.optString("passWord").equals(d.passwords.get(user))) {
				return fail(StandInDevice.ERR_PASSWORD);
			}
			d.passwords.put(user, n.optString("passWord"));
		}
		d.log("password of " + user + " changed");
		return true;
	}

	// ---- records, pictures, downloads --------------------------------------------------------------

	/** type 0 all records, 1 alarm, 2 motion, 3 alarm or motion, 9 pictures; count = files given back. */
	public static boolean QueryRecordFile(long loginHandle, int channel, int type, NET_TIME from, NET_TIME to, String cardId,
			NET_RECORDFILE_INFO[] files, Integer count, int waitTime, boolean byTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		if (channel < 0 || channel >= d.channels.length || from == null || to == null || files == null) {
			return fail(StandInDevice.ERR_PARAM);
		}
		int n = 0;
		for (JSONObject f : d.files(channel, StandInDevice.millis(StructJson.toJson(from)),
				StandInDevice.millis(StructJson.toJson(to)), type == 9)) {
			int t = f.optInt("nRecordFileType");
			// cardId and byTime play no part here, so files are matched by channel, span and type
			// alone.
			if (n < files.length && (type == 0 || type == 9 || t == type || type == 3 && (t == 1 || t == 2))) {
				StructJson.fill(f, files[n++]);
			}
		}
		setInteger(count, n);
		return true;
	}

	/** type 6: face pictures of a channel and span (MEDIAFILE_FACE_DETECTION_PARAM), read with FindNextFileEx. */
	public static long FindFileEx(long loginHandle, int type, Object condition, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return 0;
		}
		if (type != 6) {
			fail(StandInDevice.ERR_UNSUPPORTED);
			return 0;
		}
		JSONObject c = StructJson.toJson(condition);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject f : d.files(c.optInt("nChannelID"), StandInDevice.millis(c.optJSONObject("stuStartTime")),
				StandInDevice.millis(c.optJSONObject("stuEndTime")), true)) {
			found.add(StructJson.obj("ch", f.optInt("ch"), "starttime", f.optJSONObject("starttime"), "endtime",
					f.optJSONObject("endtime"), "size", f.optInt("size"), "szFilePath", f.optString("filename"),
					"nPicIndex", found.size(), "bDriveNo", 0, "nCluster", f.optInt("startcluster")));
		}
		return nextHandle(found.iterator());
	}

	@SuppressWarnings("unchecked")
	public static int FindNextFileEx(long findHandle, int type, Object[] out, int waitTime) {
		Object o = sOpen.get(findHandle);
		if (!(o instanceof Iterator) || out == null) {
			fail(StandInDevice.ERR_HANDLE);
			return -1;
		}
		Iterator<JSONObject> it = (Iterator<JSONObject>) o;
		int n = 0;
		while (n < out.length && it.hasNext()) {
			StructJson.fill(it.next(), out[n++]);
		}
		return n;
	}

	public static boolean FindCloseEx(long findHandle) {
		return sOpen.remove(findHandle) != null || fail(StandInDevice.ERR_HANDLE);
	}

	/** Writes the file (JPEG for a picture) on a worker thread, then tells progress and -1 (done) to cb. */
	public static long DownloadByRecordFile(long loginHandle, NET_RECORDFILE_INFO file, final String path, final CB_fDownLoadPosCallBack cb) {
		final StandInDevice d = dev(loginHandle);
		if (d == null) {
			return 0;
		}
		if (file == null || path == null) {
			fail(StandInDevice.ERR_PARAM);
			return 0;
		}
		final JSONObject f = StructJson.toJson(file);
		final long h = nextHandle(path);
		// Progress is reported once, with the full size, after the whole file is written, and then
		// -1 follows; the device SDK reports as data arrives. After StopDownload the file is still
		// written but no callback comes.
		Thread t = new Thread("stand-in download") {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
					d.writeFile(f, path);
					int size = (int) new java.io.File(path).length();
					if (cb != null && sOpen.containsKey(h)) {
						cb.invoke(h, size, size);
						cb.invoke(h, size, -1);
					}
				} catch (Exception e) {
					System.err.println("stand-in download failed: " + e);
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return h;
	}

	public static boolean StopDownload(long downloadHandle) {
		return sOpen.remove(downloadHandle) != null || fail(StandInDevice.ERR_HANDLE);
	}

	/** 6: playback stream type, 8: ...; kept per login. */
	public static boolean SetDeviceMode(long loginHandle, int mode, int value) {
		StandInDevice.Session s = StandInDevice.session(loginHandle);
		if (s == null) {
			return fail(StandInDevice.ERR_HANDLE);
		}
		s.modes.put(mode, value);
		return true;
	}

	// ---- video keys ------------------------------------------------------------------------------

	/** bSupport per channel: the channel has a key in "vk" of devices.json. */
	public static boolean GetMediaEncryptCaps(long loginHandle, NET_IN_GET_MEDIA_ENCRYPT_CAPS in, NET_OUT_GET_MEDIA_ENCRYPT_CAPS out, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		JSONObject i = StructJson.toJson(in);
		JSONObject vk = d.json.optJSONObject("vk");
		JSONArray caps = new JSONArray();
		for (int c = 0; c < i.optInt("nChannelCount"); c++) {
			caps.put(StructJson.obj("bSupport", vk != null && vk.has(String.valueOf(i.optInt("nChannelOffset") + c))));
		}
		StructJson.fill(StructJson.obj("pstuCapsInfo", caps), out);
		return true;
	}

	public static boolean GetVK(long loginHandle, NET_IN_GET_VKINFO in, NET_OUT_GET_VKINFO out, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		JSONObject vk = d.json.optJSONObject("vk");
		JSONObject k = vk == null ? null : vk.optJSONObject(String.valueOf(StructJson.toJson(in).optInt("nChannelID")));
		if (k == null) {
			return fail(StandInDevice.ERR_UNSUPPORTED);
		}
		StructJson.fill(StructJson.obj("stuVKInfo", StructJson.obj("szVKID", k.optString("id"), "szVK", k.optString("key"))), out);
		return true;
	}

	public static long AttachVK(long loginHandle, NET_IN_ATTACH_VK in, NET_OUT_ATTACH_VK out, int waitTime) {
		if (dev(loginHandle) == null) {
			return 0;
		}
		// out is left unfilled, and the callback runs only when raiseVKChange is called, never on
		// its own.
		return nextHandle(new Object[] {loginHandle, in.nChannelID, in.cbAttachVK});
	}

	public static boolean DetachVK(long attachHandle, int waitTime) {
		return sOpen.remove(attachHandle) != null || fail(StandInDevice.ERR_HANDLE);
	}

	public static void Cleanup() {
		// This stub only forgets the open handles, which stops searches and silences downloads.
		// Logins and the message callback stay; the device SDK releases the whole library here.
		sOpen.clear();
	}

	// ---- control -----------------------------------------------------------------------------------

	/** 254 open a door lock (nChannelID < locks; the user needs the manual-control right), 423 hang up a door-station call. */
	public static boolean ControlDevice(long loginHandle, int type, Object param, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		JSONObject p = StructJson.toJson(param);
		if (type == 254) {
			if (!d.hasRight(StandInDevice.session(loginHandle).user, "AuthManuCtr")) {
				d.log("unlock refused to " + StandInDevice.session(loginHandle).user);
				return fail(StandInDevice.ERR_NO_RIGHT);
			}
			int lock = p.optInt("nChannelID", -1);
			if (lock < 0 || lock >= d.locks) {
				return fail(StandInDevice.ERR_PARAM);
			}
			// Only logged, and no lock state is kept; the device SDK makes the device open the
			// door.
			d.log("unlock lock " + (lock + 1));
			return true;
		}
		if (type == 423) {
			d.log("call " + p.optString("szCallID") + " hung up");
			return true;
		}
		return fail(StandInDevice.ERR_UNSUPPORTED);
	}

	public static boolean SDKPTZControl(long loginHandle, int channel, int command, byte param1, byte param2, byte param3, boolean stop) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		// Only logged: neither the channel nor the parameters are checked, and nothing moves.
		d.log("PTZ channel " + (channel + 1) + " command " + command + " " + param1 + "/" + param2 + (stop ? " stop" : " start"));
		return true;
	}

	public static boolean MakeKeyFrame(long loginHandle, int channel, int subType) {
		// Only the login is checked: no key frame is requested from any device, unlike the device
		// SDK.
		return dev(loginHandle) != null;
	}

	/** No call-state listener is ever attached through this SDK. */
	public static boolean DetachVTPCallState(long attachHandle) {
		// Always fails with the invalid-handle error, whatever handle is passed.
		return fail(StandInDevice.ERR_HANDLE);
	}

	// ---- push subscriptions ------------------------------------------------------------------------

	/** configManager.setConfig / deleteConfig of MobilePushNotification(Cfg) as JSON text. */
	public static boolean TransmitInfoForWeb(long loginHandle, byte[] in, byte[] out, int waitTime) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		JSONObject req = in == null ? null : StructJson.parse(StructJson.text(in));
		JSONObject params = req == null ? null : req.optJSONObject("params");
		String method = req == null ? "" : req.optString("method");
		if (params == null) {
			return fail(StandInDevice.ERR_PARAM);
		}
		if ("configManager.setConfig".equals(method) && params.optString("name").startsWith("MobilePushNotification")) {
			JSONObject table = params.optJSONObject("table");
			for (Iterator<String> it = table == null ? new ArrayList<String>().iterator() : table.keys(); it.hasNext();) {
				String reg = it.next();
				JSONObject e = table.optJSONObject(reg);
				JSONArray channels = new JSONArray();
				JSONArray subs = e.optJSONArray("Subscribes");
				for (int i = 0; subs != null && i < subs.length(); i++) {
					JSONArray idx = subs.optJSONObject(i).optJSONArray("Indexs");
					for (int k = 0; idx != null && k < idx.length(); k++) {
						channels.put(idx.optInt(k));
					}
				}
				subscribe(d, e.optString("RegisterID", reg), e.optString("AppID", ""), e.optString("DevID"), e.optString("DevName"), channels, subs);
			}
		} else if ("configManager.deleteConfig".equals(method)) {
			String name = params.optString("name");
			unsubscribe(d, name.substring(name.indexOf('.') + 1).replace('+', '#'));
		} else {
			return fail(StandInDevice.ERR_UNSUPPORTED);
		}
		// The reply is always this fixed text, while the device SDK passes back the device's own
		// JSON answer.
		StructJson.put("{\"result\":true}", out);
		return true;
	}

	public static boolean SetMobilePushNotify(long loginHandle, NET_MOBILE_PUSH_NOTIFY cfg, Integer error, Integer restart, int waitTime) {
		return setPush(loginHandle, cfg, error, restart);
	}

	public static boolean SetMobilePushNotifyCfg(long loginHandle, NET_MOBILE_PUSH_NOTIFY_CFG cfg, Integer error, Integer restart, int waitTime) {
		return setPush(loginHandle, cfg, error, restart);
	}

	public static boolean DelMobilePushNotify(long loginHandle, NET_MOBILE_PUSH_NOTIFY_DEL in, NET_OUT_DELETECFG out, int waitTime) {
		return delPush(loginHandle, in);
	}

	public static boolean DelMobilePushNotifyCfg(long loginHandle, NET_MOBILE_PUSH_NOTIFY_CFG_DEL in, NET_OUT_DELETECFG out, int waitTime) {
		return delPush(loginHandle, in);
	}

	private static boolean setPush(long loginHandle, Object cfg, Integer error, Integer restart) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		JSONObject c = StructJson.toJson(cfg);
		JSONArray channels = new JSONArray();
		JSONArray subs = c.optJSONArray("pstuSubscribes");
		for (int i = 0; subs != null && i < subs.length(); i++) {
			JSONObject s = subs.optJSONObject(i);
			JSONArray idx = s == null ? null : s.optJSONArray("nIndexs");
			for (int k = 0; idx != null && k < s.optInt("nChnNum"); k++) {
				channels.put(idx.optInt(k));
			}
		}
		subscribe(d, c.optString("szRegisterID"), c.optString("szAppID", ""), c.optString("szDevID"), c.optString("szDevName"), channels, null);
		setInteger(error, 0);
		setInteger(restart, 0);
		return true;
	}

	private static boolean delPush(long loginHandle, Object in) {
		StandInDevice d = dev(loginHandle);
		if (d == null) {
			return false;
		}
		JSONObject j = StructJson.toJson(in);
		unsubscribe(d, j.optString("szRegisterID") + (j.optString("szAppID", "").isEmpty() ? "" : "#" + j.optString("szAppID")));
		return true;
	}

	/** subscribes: the event codes with their channels (no Indexs: all channels), when the app named them. */
	private static void subscribe(StandInDevice d, String registerId, String appId, String devId, String devName, JSONArray channels, JSONArray subscribes) {
		synchronized (d.push) {
			d.push.put(registerId + (appId.isEmpty() ? "" : "#" + appId), StructJson.obj("registerId", registerId, "appId",
					appId, "devId", devId, "devName", devName, "channels", channels, "subscribes", subscribes));
		}
		d.log("push subscription of " + devName + " for channels " + channels);
	}

	private static void unsubscribe(StandInDevice d, String key) {
		synchronized (d.push) {
			d.push.remove(key);
		}
		d.log("push subscription " + key + " removed");
	}

	// ---- search and initialisation -----------------------------------------------------------------

	/** Reports each LAN device to cb on a worker thread, again every second until StopSearchDevices. */
	public static long StartSearchDevices(final CB_fSearchDevicesCB cb) {
		final long h = nextHandle(cb);
		Thread t = new Thread("stand-in device search") {
			@Override
			public void run() {
				while (sOpen.containsKey(h)) {
					for (StandInDevice d : StandInDevice.all()) {
						if (d.lan && d.online && sOpen.containsKey(h)) {
							DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
							StructJson.fill(d.searchInfo(), info);
							cb.invoke(info);
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return h;
	}

	public static boolean StopSearchDevices(long searchHandle) {
		return sOpen.remove(searchHandle) != null || fail(StandInDevice.ERR_HANDLE);
	}

	/** Sets the admin password of the uninitialised LAN device with that MAC. */
	public static boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT in, NET_OUT_INIT_DEVICE_ACCOUNT out, int waitTime, String localIp) {
		JSONObject j = StructJson.toJson(in);
		for (StandInDevice d : StandInDevice.all()) {
			if (d.lan && d.online && d.mac.equalsIgnoreCase(j.optString("szMac"))) {
				String pwd = j.optString("szPwd");
				if (d.initialised || pwd.isEmpty()) {
					return fail(StandInDevice.ERR_PARAM);
				}
				synchronized (StandInDevice.class) {
					d.passwords.put(j.optString("szUserName", "admin"), pwd);
					d.rights.put(j.optString("szUserName", "admin"), new java.util.HashSet<String>(java.util.Collections.singleton("*")));
					d.initialised = true;
				}
				d.log("initialised, user " + j.optString("szUserName"));
				return true;
			}
		}
		return fail(StandInDevice.ERR_CONNECT);
	}

	public static boolean InitDevAccess(NET_IN_INIT_DEVICE_ACCESS in, NET_OUT_INIT_DEVICE_ACCESS out, int waitTime, String localIp) {
		return fail(StandInDevice.ERR_UNSUPPORTED);
	}

	public static boolean MatrixGetCameras(long loginHandle, SDK_IN_MATRIX_GET_CAMERAS in, SDK_OUT_MATRIX_GET_CAMERAS out, int waitTime) {
		// This never succeeds. A live login fails as unsupported and any other handle as invalid,
		// so no camera list is ever filled, whereas the device SDK lists the device's cameras.
		return dev(loginHandle) != null && fail(StandInDevice.ERR_UNSUPPORTED);
	}

	// ---- what a device does by itself (for a user's run or a test) -----------------------------------

	private static StandInDevice find(String ip, int port) {
		StandInDevice d = StandInDevice.byAddress(ip, port);
		if (d == null) {
			throw new IllegalArgumentException("no stand-in device at " + ip + ":" + port);
		}
		return d;
	}

	/** The device drops its logins: the login component hears it as the SDK's disconnect callback. */
	public static void raiseDisconnect(String ip, int port) {
		StandInDevice.disconnect(find(ip, port));
	}

	/** Switches a device off (drops its logins; logins and searches then fail as unreachable) or on. */
	public static void setOnline(String ip, int port, boolean online) {
		StandInDevice d = find(ip, port);
		d.online = online;
		d.log(online ? "online" : "offline");
		if (!online) {
			StandInDevice.disconnect(d);
		}
	}

	/** Sends a message (e.g. 12291 door station hung up, 12299 auto talk failed) to the callback of SetDVRMessCallBack, once per login. */
	public static boolean raiseMessage(String ip, int port, int command, Object info) {
		StandInDevice d = find(ip, port);
		CB_fMessageCallBack cb = sMessageCallBack;
		boolean handled = false;
		for (long h : StandInDevice.handles(d)) {
			handled |= cb != null && cb.invoke(command, h, info, d.ip, d.port);
		}
		return handled;
	}

	public static boolean raiseHangUp(String ip, int port) {
		return raiseMessage(ip, port, 12291, null);
	}

	public static boolean raiseAutoTalkFailed(String ip, int port) {
		return raiseMessage(ip, port, 12299, null);
	}

	/**
	 * A door station's call event pushed to every app that subscribed to it, as the data message
	 * "name::devId::0::event::time[::target]::callId" (devId is the id the app gave in its
	 * subscription): event "NoAnswerCall" rings, "IgnoreInvite" (answered elsewhere, no call id)
	 * and "CallNoAnswered" (missed) end it. Delivered through the push stand-in; returns the
	 * number of subscriptions reached.
	 */
	public static int raiseCall(String ip, int port, String event, String callId) {
		StandInDevice d = find(ip, port);
		String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
		List<JSONObject> subs;
		synchronized (d.push) {
			subs = new ArrayList<JSONObject>(d.push.values());
		}
		for (JSONObject s : subs) {
			String msg = d.name + "::" + s.optString("devId") + "::0::" + event + "::" + time
					+ ("NoAnswerCall".equals(event) ? "::" + d.serial : "") + ("IgnoreInvite".equals(event) ? "" : "::" + callId);
			com.google.firebase.messaging.FirebaseMessagingService.deliver(com.google.firebase.FirebaseApp.getInstance()
					.getApplicationContext(), java.util.Collections.singletonMap("msg", msg));
		}
		d.log(event + " call " + callId + " pushed to " + subs.size() + " subscription(s)");
		return subs.size();
	}

	/**
	 * The device raises an alarm of an event type (e.g. "VideoMotion", "AlarmLocal") on a channel (0-based; the
	 * alarm input for AlarmLocal/AlarmNet): each subscription of this app's push token that holds that type and
	 * channel (or, set through the SDK structs, that channel) gets the data message
	 * "name::devId::channel::type::yyyy-MM-dd HH:mm:ss" (name and devId as the app gave them in its subscription)
	 * through the push stand-in. Returns the number of messages sent.
	 */
	public static int raiseAlarm(String ip, int port, int channel, String type) {
		StandInDevice d = find(ip, port);
		String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
		String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
		List<JSONObject> subs;
		synchronized (d.push) {
			subs = new ArrayList<JSONObject>(d.push.values());
		}
		// a door station's alarm input also tells its sense method, in the JSON tail the app parses
		JSONArray senses = d.json.optJSONArray("senseMethods");
		String tail = "ProfileAlarmTransmit".equals(type) && senses != null
				? "::||" + StructJson.obj("EventDetail", StructJson.obj("SenseMethod", senses.optString(channel))) : "";
		int sent = 0;
		for (JSONObject s : subs) {
			JSONArray events = s.optJSONArray("subscribes");
			boolean wanted = events == null && holds(s.optJSONArray("channels"), channel);
			for (int i = 0; events != null && i < events.length(); i++) {
				JSONObject e = events.optJSONObject(i);
				JSONArray idx = e.optJSONArray("Indexs");
				wanted |= type.equals(e.optString("Code")) && (idx == null || holds(idx, channel));
			}
			if (wanted && token.equals(s.optString("registerId"))) {
				com.google.firebase.messaging.FirebaseMessagingService.deliver(com.google.firebase.FirebaseApp.getInstance().getApplicationContext(),
						java.util.Collections.singletonMap("msg", s.optString("devName") + "::" + s.optString("devId") + "::" + channel + "::" + type + "::" + time + tail));
				sent++;
			}
		}
		d.log(type + " alarm on channel " + (channel + 1) + " pushed " + sent + " time(s)");
		return sent;
	}

	private static boolean holds(JSONArray a, int v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optInt(i, -1) == v) {
				return true;
			}
		}
		return false;
	}

	/** The device changes a channel's video key: every attached CB_fAttachVK of that device and channel hears it. */
	public static void raiseVKChange(String ip, int port, int channel, String id, String key) {
		StandInDevice d = find(ip, port);
		try {
			JSONObject vk = d.json.optJSONObject("vk");
			if (vk == null) {
				vk = new JSONObject();
				d.json.put("vk", vk);
			}
			vk.put(String.valueOf(channel), StructJson.obj("id", id, "key", key));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<Long, Object> e : sOpen.entrySet()) {
			if (e.getValue() instanceof Object[]) {
				Object[] a = (Object[]) e.getValue();
				StandInDevice.Session s = StandInDevice.session((Long) a[0]);
				if (s != null && s.dev == d && (Integer) a[1] == channel && a[2] != null) {
					NET_VKINFO info = new NET_VKINFO();
					StructJson.fill(StructJson.obj("szVKID", id, "szVK", key), info);
					((CB_fAttachVK) a[2]).invoke((Long) a[0], e.getKey(), channel, info);
				}
			}
		}
	}

	/** A device given Wi-Fi settings joins the LAN: searches list it from now on. */
	public static void joinWifi(String serial) {
		StandInDevice d = StandInDevice.bySerial(serial);
		if (d != null) {
			d.lan = true;
			d.log("joined the Wi-Fi network");
		}
	}

	/** Push subscriptions the device holds, as JSON text {registerId, appId, devId, devName, channels[], subscribes[] if named}. */
	public static List<String> pushSubscriptions(String ip, int port) {
		StandInDevice d = find(ip, port);
		List<String> l = new ArrayList<String>();
		synchronized (d.push) {
			for (JSONObject j : d.push.values()) {
				l.add(j.toString());
			}
		}
		return l;
	}
}
