// Stand-in devices answered by the device SDK stand-in (INetSDK): recorders, cameras and door stations on
// this machine (127.0.0.x / localhost), read from devices.json beside this file (see the README), their state
// (passwords, tries left, configs, alarm outputs, push subscriptions, logins) kept in memory for the run.
// Nothing here touches the network.
package com.company.NetSDK;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInDevice {
	/** SDK error codes the callers check. */
	public static final int ERR_PASSWORD = -2147483548, ERR_LOCKED = -2147483544, ERR_CONNECT = -2147483540,
			ERR_HANDLE = -2147483644, ERR_PARAM = -2147483641, ERR_NO_RECORD = -2147483624,
			ERR_NO_RIGHT = -2147483623, ERR_UNSUPPORTED = -2147483569;
	static final int MAX_TRIES = 5;
	static final long LOCK_MS = 30 * 60 * 1000L;

	/** Told when a device drops its logins (INetSDK.raiseDisconnect), as the SDK's disconnect callback. */
	public interface DisconnectListener {
		void onDisconnect(long loginHandle, String ip, int port);
	}

	/** Outcome of a login: handle 0 = failed with error. */
	public static final class Login {
		public long handle;
		public int error, leftTimes, channels, devType;
	}

	static final class Session {
		final StandInDevice dev;
		final String user;
		final Map<Integer, Integer> modes = new HashMap<Integer, Integer>();

		Session(StandInDevice dev, String user) {
			this.dev = dev;
			this.user = user;
		}
	}

	static JSONObject SETTINGS;
	static final List<StandInDevice> DEVICES = new ArrayList<StandInDevice>();
	static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<Long, Session>();
	private static long sNextHandle = 0x10000;
	private static DisconnectListener sDisconnect;

	final JSONObject json;
	public final String name, ip, serial, mac, type, domain;
	public final int port;
	final int devType, resetWay, alarmIn, locks;
	final String version;
	final boolean flashLight;
	final String[] channels;
	final int[] alarmOut;
	final Map<String, String> passwords = new LinkedHashMap<String, String>();
	final Map<String, Set<String>> rights = new HashMap<String, Set<String>>();
	final Map<String, String> configs = new HashMap<String, String>();
	final Map<String, JSONObject> push = new LinkedHashMap<String, JSONObject>();
	boolean initialised, lan, online;
	int wrongTries;
	long lockedUntil;

	private StandInDevice(JSONObject j) {
		json = j;
		name = j.optString("name");
		ip = address(j.optString("ip"));
		port = j.optInt("port", 37777);
		serial = j.optString("serial");
		mac = j.optString("mac");
		type = j.optString("type");
		domain = j.optString("domain", null);
		devType = j.optInt("byDevType");
		version = j.optString("version");
		resetWay = j.optInt("pwdResetWay");
		initialised = j.optBoolean("initialised", true);
		lan = j.optBoolean("lan", true);
		online = j.optBoolean("online", true);
		flashLight = j.optBoolean("flashLight");
		locks = j.optInt("locks");
		alarmIn = j.optInt("alarmIn");
		alarmOut = new int[j.optInt("alarmOut")];
		JSONArray ch = j.optJSONArray("channels");
		channels = new String[ch == null ? 0 : ch.length()];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = ch.optString(i);
		}
		JSONArray us = j.optJSONArray("users");
		for (int i = 0; us != null && i < us.length(); i++) {
			JSONObject u = us.optJSONObject(i);
			passwords.put(u.optString("name"), u.optString("password"));
			Set<String> r = new HashSet<String>();
			JSONArray ra = u.optJSONArray("rights");
			for (int k = 0; ra != null && k < ra.length(); k++) {
				r.add(ra.optString(k));
			}
			rights.put(u.optString("name"), r);
		}
	}

	static String address(String host) {
		return "localhost".equalsIgnoreCase(host) ? "127.0.0.1" : host;
	}

	/** Loads devices.json from the class path, else from stubs/ (or -Dstandin.devices=FILE). */
	static synchronized void load() {
		if (SETTINGS != null) {
			return;
		}
		try {
			InputStream in = StandInDevice.class.getResourceAsStream("devices.json");
			if (in == null) {
				in = new FileInputStream(System.getProperty("standin.devices", "stubs/com/company/NetSDK/devices.json"));
			}
			byte[] b = in.readAllBytes();
			in.close();
			SETTINGS = StructJson.parse(new String(b, StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.err.println("stand-in devices: no devices.json (" + e + ")");
		}
		if (SETTINGS == null) {
			SETTINGS = new JSONObject();
		}
		JSONArray d = SETTINGS.optJSONArray("devices");
		for (int i = 0; d != null && i < d.length(); i++) {
			DEVICES.add(new StandInDevice(d.optJSONObject(i)));
		}
	}

	static synchronized List<StandInDevice> all() {
		load();
		return DEVICES;
	}

	public static StandInDevice byAddress(String ip, int port) {
		for (StandInDevice d : all()) {
			if (d.ip.equals(address(ip)) && d.port == port) {
				return d;
			}
		}
		return null;
	}

	public static StandInDevice bySerial(String serial) {
		for (StandInDevice d : all()) {
			if (d.serial.equalsIgnoreCase(serial == null ? "" : serial.trim())) {
				return d;
			}
		}
		return null;
	}

	/** A DDNS name as the stand-in devices register it ("domain" in devices.json). */
	public static StandInDevice byDomain(String domain) {
		for (StandInDevice d : all()) {
			if (d.domain != null && d.domain.equalsIgnoreCase(domain)) {
				return d;
			}
		}
		return null;
	}

	/** The settings file's cloud accounts ("cloud" in devices.json). */
	public static JSONArray cloudAccounts() {
		load();
		JSONArray a = SETTINGS.optJSONArray("cloud");
		return a == null ? new JSONArray() : a;
	}

	public static void setDisconnectListener(DisconnectListener l) {
		sDisconnect = l;
	}

	public static synchronized Login login(String ip, int port, String user, String password) {
		Login r = new Login();
		StandInDevice d = byAddress(ip, port);
		long now = System.currentTimeMillis();
		// Only devices listed in devices.json answer. Any other address, or a device marked
		// offline, fails at once with ERR_CONNECT, where the real SDK would first try a network
		// connection.
		if (d == null || !d.online) {
			r.error = ERR_CONNECT;
		} else if (!d.initialised) {
			r.error = ERR_PASSWORD;
		} else if (now < d.lockedUntil) {
			r.error = ERR_LOCKED;
		} else if (password == null || !password.equals(d.passwords.get(user))) {
			d.wrongTries++;
			if (d.wrongTries >= MAX_TRIES) {
				d.wrongTries = 0;
				d.lockedUntil = now + LOCK_MS;
				r.error = ERR_LOCKED;
			} else {
				r.error = ERR_PASSWORD;
				r.leftTimes = MAX_TRIES - d.wrongTries;
			}
			d.log("login of " + user + " refused: " + (r.error == ERR_LOCKED ? "locked" : r.leftTimes + " tries left"));
		} else {
			d.wrongTries = 0;
			r.handle = ++sNextHandle;
			r.channels = d.channels.length;
			r.devType = d.devType;
			SESSIONS.put(r.handle, new Session(d, user));
		}
		return r;
	}

	public static void logout(long handle) {
		SESSIONS.remove(handle);
	}

	static Session session(long handle) {
		return SESSIONS.get(handle);
	}

	/** Whether a login handle is live (the talk stand-in asks before it opens a talk). */
	public static boolean isLoggedIn(long handle) {
		return SESSIONS.containsKey(handle);
	}

	/** The device drops every login (the SDK's disconnect callback is told of each). */
	static void disconnect(StandInDevice d) {
		for (Map.Entry<Long, Session> e : new ArrayList<Map.Entry<Long, Session>>(SESSIONS.entrySet())) {
			if (e.getValue().dev == d) {
				SESSIONS.remove(e.getKey());
				d.log("connection " + e.getKey() + " lost");
				if (sDisconnect != null) {
					sDisconnect.onDisconnect(e.getKey(), d.ip, d.port);
				}
			}
		}
	}

	static List<Long> handles(StandInDevice d) {
		List<Long> l = new ArrayList<Long>();
		for (Map.Entry<Long, Session> e : SESSIONS.entrySet()) {
			if (e.getValue().dev == d) {
				l.add(e.getKey());
			}
		}
		return l;
	}

	/** The login the cloud keeps for the device: its first user and that user's password. */
	public String cloudUser() {
		synchronized (StandInDevice.class) {
			return passwords.isEmpty() ? "" : passwords.keySet().iterator().next();
		}
	}

	public String cloudPassword() {
		synchronized (StandInDevice.class) {
			return passwords.isEmpty() ? "" : passwords.values().iterator().next();
		}
	}

	void log(String what) {
		System.out.println("[stand-in device " + name + " " + ip + ":" + port + "] " + what);
	}

	boolean hasRight(String user, String right) {
		Set<String> r = rights.get(user);
		return r != null && (r.contains("*") || r.contains(right));
	}

	/** Every right name the device knows: MPTZ, AuthManuCtr, Replay_NN per channel and the users' own. */
	List<String> rightNames() {
		List<String> l = new ArrayList<String>();
		l.add("MPTZ");
		l.add("AuthManuCtr");
		for (int i = 0; i < channels.length; i++) {
			l.add(String.format(Locale.US, "Replay_%02d", i + 1));
		}
		for (Set<String> s : rights.values()) {
			for (String n : s) {
				if (!n.equals("*") && !l.contains(n)) {
					l.add(n);
				}
			}
		}
		return l;
	}

	/** Stored config text of a command and channel, else the settings' defaults. */
	synchronized String config(String cmd, int ch) {
		String s = configs.get(cmd + "#" + ch);
		if (s != null) {
			return s;
		}
		if ("ChannelTitle".equals(cmd)) {
			return StructJson.obj("szName", ch >= 0 && ch < channels.length ? channels[ch] : "").toString();
		}
		JSONObject own = json.optJSONObject("configs");
		JSONObject def = SETTINGS.optJSONObject("defaults") == null ? null
				: SETTINGS.optJSONObject("defaults").optJSONObject("configs");
		JSONObject j = own != null && own.has(cmd) ? own.optJSONObject(cmd) : def != null ? def.optJSONObject(cmd) : null;
		return j == null ? "{}" : j.toString();
	}

	synchronized void setConfig(String cmd, int ch, String text) {
		configs.put(cmd + "#" + ch, text);
		if ("ChannelTitle".equals(cmd) && ch >= 0 && ch < channels.length) {
			channels[ch] = StructJson.parse(text).optString("szName", channels[ch]);
		}
		log("config " + cmd + " channel " + ch + " saved");
	}

	/** Setting of this device, else of the settings' "defaults". */
	JSONObject setting(String key) {
		JSONObject j = json.optJSONObject(key);
		JSONObject def = SETTINGS.optJSONObject("defaults");
		return j != null ? j : def == null ? null : def.optJSONObject(key);
	}

	/** What a LAN search reports of this device. */
	JSONObject searchInfo() {
		// The subnet mask and gateway are fixed values here for every device, where a real
		// device's LAN search reports its own network settings.
		return StructJson.obj("szSerialNo", serial, "szIP", ip, "nPort", port, "szMac", mac, "szSubmask", "255.0.0.0",
				"szGateway", "127.0.0.1", "szDeviceType", type, "szDevSoftVersion", version, "iIPVersion", 4,
				"byInitStatus", initialised ? 2 : 1, "byPwdResetWay", resetWay);
	}

	// ---- records and pictures -------------------------------------------------------------------

	static JSONObject netTime(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return StructJson.obj("dwYear", c.get(Calendar.YEAR), "dwMonth", c.get(Calendar.MONTH) + 1, "dwDay",
				c.get(Calendar.DAY_OF_MONTH), "dwHour", c.get(Calendar.HOUR_OF_DAY), "dwMinute", c.get(Calendar.MINUTE),
				"dwSecond", c.get(Calendar.SECOND));
	}

	static long millis(JSONObject t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.optInt("dwYear"), t.optInt("dwMonth") - 1, t.optInt("dwDay"), t.optInt("dwHour"), t.optInt("dwMinute"),
				t.optInt("dwSecond"));
		return c.getTimeInMillis();
	}

	private static long timeOfDay(String hms) {
		String[] p = hms.split(":");
		return ((Integer.parseInt(p[0]) * 60L + Integer.parseInt(p[1])) * 60 + (p.length > 2 ? Integer.parseInt(p[2]) : 0)) * 1000;
	}

	/**
	 * Record files (pictures = false: one file an hour at most) or pictures of a channel that lie in
	 * [from, to] (ms), oldest first, as NET_RECORDFILE_INFO JSON. Specs in devices.json repeat daily
	 * unless they carry a "date".
	 */
	List<JSONObject> files(int ch, long from, long to, boolean pictures) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray specs = json.optJSONArray(pictures ? "pictures" : "records");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		Calendar c = Calendar.getInstance();
		for (int i = 0; specs != null && i < specs.length(); i++) {
			JSONObject s = specs.optJSONObject(i);
			if (s.optInt("channel") != ch) {
				continue;
			}
			c.setTimeInMillis(from);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_MONTH, -1);
			for (int n = 0; n < 400 && c.getTimeInMillis() <= to; n++, c.add(Calendar.DAY_OF_MONTH, 1)) {
				long d0 = c.getTimeInMillis();
				if (s.has("date") && !s.optString("date").equals(day.format(d0))) {
					continue;
				}
				long start = d0 + timeOfDay(s.optString("from", "00:00:00"));
				long end = d0 + timeOfDay(s.optString("to", "23:59:59"));
				if (end <= start) {
					end += 24 * 3600 * 1000L;
				}
				long step = pictures ? s.optLong("every", 60) * 1000 : 3600 * 1000L;
				for (long t = start; t < end || (pictures && t == end); t += step) {
					long e = pictures ? t : Math.min(t + step, end);
					if (e < from || t > to) {
						continue;
					}
					out.add(StructJson.obj("ch", ch, "starttime", netTime(t), "endtime", netTime(e), "nRecordFileType",
							pictures ? 4 : s.optInt("type"), "size", pictures ? 64 : (int) ((e - t) / 60000) * 1024,
							"filename", "/mnt/sd/ch" + (ch + 1) + "/" + stamp.format(t) + (pictures ? ".jpg" : ".dav"),
							"driveno", 0, "startcluster", out.size()));
				}
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(millis(a.optJSONObject("starttime")), millis(b.optJSONObject("starttime")));
			}
		});
		return out;
	}

	/** Writes what a download of the file gives: a JPEG for a picture, a recording for a record. */
	void writeFile(JSONObject file, String path) throws Exception {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		String name = file.optString("filename");
		if (file.optInt("nRecordFileType") == 4 || name.endsWith(".jpg")) {
			// A picture download gives a plain 320×240 image of one colour, picked from the
			// channel and start minute, not a captured picture as a real device would send.
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((file.optInt("ch") * 0.17f + millis(file.optJSONObject("starttime")) / 60000 % 60 / 60f) % 1, 0.5f, 0.8f));
			g.fillRect(0, 0, 320, 240);
			g.dispose();
			ImageIO.write(img, "jpg", f);
		} else {
			// the player engine's recording layout (com.mm.Api.Player): "SDAV", begin, end (epoch s), colour, a frame a second
			long begin = millis(file.optJSONObject("starttime")) / 1000, end = millis(file.optJSONObject("endtime")) / 1000;
			// A record download writes only the header and one timestamp per second, with no audio
			// or video data, unlike a real recorder's file.
			DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
			o.write(new byte[] {'S', 'D', 'A', 'V'});
			o.writeLong(begin);
			o.writeLong(end);
			o.writeInt(0x404040 | ((serial + ":" + file.optInt("ch")).hashCode() & 0x7f7f7f));
			for (long t = begin; t <= end; t++) {
				o.writeLong(t);
			}
			o.close();
		}
		log("file " + name + " downloaded to " + path);
	}
}
