package com.mm.logic.utility;

import android.content.Context;

import com.mm.db.Device;
import com.mm.db.DoorDevice;
import com.mm.logic.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * String, byte and bit-mask helpers shared by the device, push and config code.
 */
public class StringUtility {

	// 密码校验结果
	public static final int PWD_DIFFERENT = 60001;
	public static final int PWD_RULE = 60002;
	public static final int PWD_LENGTH = 60003;
	public static final int PWD_OK = 0;

	/**
	 * Alarm type keys (as the device and the push messages name them) and their labels. Types
	 * with an index refer to the push_type array, the others to a string.
	 */
	private static final String[] ARRAY_TYPES = { "VideoMotion", "VideoBlind", "FaceDetection", "AlarmLocal",
			null, null, null, null, "AlarmNet", "NetMonitorAbort", "AlarmIPC" };
	private static final String[] STORAGE_TYPES = { "StorageNotExist", "StorageLowSpace", "StorageFailure" };
	private static final String[] STRING_TYPES = { "VideoUnFocus", "AudioAnomaly", "CrossLineDetection",
			"CrossRegionDetection", "LeftDetection", "TakenAwayDetection", "SceneChange", "HDD Alarm",
			"ActiveInfrared", "DoorBell", "DoorMagnetism", "FireWarning", "GasSensor", "Perimeter",
			"PreventRemove", "SmokingSensor", "Steal", "Temperature", "UrgencyButton" };
	private static final int[] STRING_IDS = { R.string.push_type_unfocus_detection,
			R.string.push_type_audio_detection, R.string.push_type_crossLine_detection,
			R.string.push_type_crossregion_detection, R.string.push_type_left_detection,
			R.string.push_type_takenaway_detection, R.string.push_type_scenechange, R.string.push_type_disk_alarm,
			R.string.push_type_active_infrared, R.string.push_type_door_bell, R.string.push_type_door_magnetism,
			R.string.push_type_firewaring, R.string.push_type_gas_sensor, R.string.push_type_perimeter,
			R.string.push_type_prevent_remove, R.string.push_type_smoking_sensor, R.string.push_type_steal,
			R.string.push_type_temperature, R.string.push_type_urgency_button };

	/**
	 * Label shown for an alarm type; an unknown type is shown as it is.
	 */
	public static String getAlarmStringByType(Context context, String type) {
		if (type == null) {
			return "";
		}
		for (int i = 0; i < ARRAY_TYPES.length; i++) {
			if (type.equals(ARRAY_TYPES[i])) {
				String[] labels = context.getResources().getStringArray(R.array.push_type);
				return i < labels.length ? labels[i] : type;
			}
		}
		for (int i = 0; i < STORAGE_TYPES.length; i++) {
			if (type.equals(STORAGE_TYPES[i])) {
				String[] labels = context.getResources().getStringArray(R.array.push_storage_type);
				return i < labels.length ? labels[i] : type;
			}
		}
		for (int i = 0; i < STRING_TYPES.length; i++) {
			if (type.equals(STRING_TYPES[i])) {
				return context.getString(STRING_IDS[i]);
			}
		}
		return type;
	}

	/**
	 * UTF-8 text up to the first 0 byte.
	 */
	public static String byteArray2String(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		try {
			return new String(bytes, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, 0, len);
		}
	}

	/**
	 * Copies the text into dst and zero-fills the rest; text that does not fit is cut so that a
	 * terminating 0 remains.
	 */
	public static void StringToByteArray(String src, String charset, byte[] dst) {
		if (dst == null) {
			return;
		}
		byte[] bytes = getBytes(src, charset);
		int len = Math.min(bytes.length, dst.length - 1);
		for (int i = 0; i < dst.length; i++) {
			dst[i] = i < len ? bytes[i] : 0;
		}
	}

	/**
	 * Zero-padded array of len bytes holding the text.
	 */
	public static byte[] StringToByteArray(String src, String charset, int len) {
		byte[] dst = new byte[len];
		StringToByteArray(src, charset, dst);
		return dst;
	}

	public static char[] StringToCharArray(String src, String charset) {
		byte[] bytes = getBytes(src, charset);
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			chars[i] = (char) (bytes[i] & 0xff);
		}
		return chars;
	}

	private static byte[] getBytes(String src, String charset) {
		if (src == null) {
			return new byte[0];
		}
		try {
			return src.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return src.getBytes();
		}
	}

	/**
	 * "AABBCCDDEEFF" -> "AA:BB:CC:DD:EE:FF".
	 */
	public static String addColon(String origin) {
		if (origin == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < origin.length(); i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(origin, i, Math.min(i + 2, origin.length()));
		}
		return sb.toString();
	}

	public static String removeColon(String origin) {
		return origin == null ? null : origin.replace(":", "");
	}

	/**
	 * True only when none of the listed ASCII or full-width symbols appear.
	 */
	public static boolean stringFilter(String str) {
		return !Pattern.compile("[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]")
				.matcher(str).find();
	}

	/**
	 * Indexes of the set bits, ascending; bit k of word w is channel w * 32 + k.
	 */
	public static int[] getUseFulChns(int[] mask) {
		List<Integer> chns = new ArrayList<Integer>();
		if (mask != null) {
			for (int w = 0; w < mask.length; w++) {
				for (int k = 0; k < 32; k++) {
					if ((mask[w] & (1 << k)) != 0) {
						chns.add(w * 32 + k);
					}
				}
			}
		}
		int[] result = new int[chns.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = chns.get(i);
		}
		return result;
	}

	/**
	 * Clears the mask in place, sets the bit of each channel and returns the same array.
	 */
	public static int[] intArrayToMask(int[] chns, int[] mask) {
		for (int w = 0; w < mask.length; w++) {
			mask[w] = 0;
		}
		if (chns != null) {
			for (int chn : chns) {
				if (chn >= 0 && chn / 32 < mask.length) {
					mask[chn / 32] |= 1 << (chn % 32);
				}
			}
		}
		return mask;
	}

	/**
	 * The video key as text (up to its first 0 byte), used as the player's pre-shared key.
	 */
	public static String getVk(byte[] vkid, byte[] vk) {
		return byteArray2String(vk);
	}

	/**
	 * zlib.
	 */
	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			bos.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return bos.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		while (!inflater.finished()) {
			int n = inflater.inflate(buf);
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				break;
			}
			bos.write(buf, 0, n);
		}
		inflater.end();
		return bos.toByteArray();
	}

	/**
	 * Export form of a device; the password is the clear one held by the object.
	 */
	public static JSONObject deviceToJsonObject(Device device) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", device.getType());
			jo.put("devicename", device.getDeviceName());
			jo.put("ip", device.getIp());
			jo.put("port", device.getPort());
			jo.put("username", device.getUserName());
			jo.put("password", device.getPassWord());
			jo.put("uid", device.getUid());
			jo.put("devicetype", device.getDeviceType());
			jo.put("channelcount", device.getChannelCount());
			jo.put("previewType", device.getPreviewType());
			jo.put("playbackType", device.getPlaybackType());
			jo.put("isSupportPreview", device.isSupportPreview());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jo;
	}

	/**
	 * Reverse of deviceToJsonObject; type 1 gives a DoorDevice.
	 */
	public static Device jsonToDevice(JSONObject jo) {
		int type = jo.optInt("type", 0);
		Device device = type == 1 ? new DoorDevice() : new Device();
		device.setType(type);
		device.setDeviceName(jo.optString("devicename"));
		device.setIp(jo.optString("ip"));
		device.setPort(jo.optString("port"));
		device.setUserName(jo.optString("username"));
		device.setPassWord(jo.optString("password"));
		device.setUid(jo.optString("uid"));
		device.setDeviceType(jo.optInt("devicetype", 3));
		device.setChannelCount(jo.optInt("channelcount", 1));
		device.setPreviewType(jo.optInt("previewType", 1));
		device.setPlaybackType(jo.optInt("playbackType", 1));
		device.setSupportPreview(jo.optBoolean("isSupportPreview"));
		return device;
	}

	/**
	 * Device password rule: 8 to 32 characters, at least two of letters, digits and symbols, no
	 * space or quote. Returns PWD_DIFFERENT, PWD_LENGTH, PWD_RULE or PWD_OK.
	 */
	public static int checkDevPwd(String pwd, String confirm) {
		if (!pwd.equals(confirm)) {
			return PWD_DIFFERENT;
		}
		if (pwd.length() < 8 || pwd.length() > 32) {
			return PWD_LENGTH;
		}
		if (pwd.matches(".*[\\s'\"].*") || getKinds(pwd) < 2) {
			return PWD_RULE;
		}
		return PWD_OK;
	}

	/**
	 * 0 empty, 1 weak, 2 medium, 3 strong: the number of kinds (letters, digits, symbols) used,
	 * one level less below 8 characters.
	 */
	public static int getPwdStrength(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			return 0;
		}
		int level = getKinds(pwd);
		if (pwd.length() < 8 && level > 1) {
			level--;
		}
		return level;
	}

	private static int getKinds(String pwd) {
		int kinds = 0;
		if (pwd.matches(".*[a-zA-Z].*")) {
			kinds++;
		}
		if (pwd.matches(".*[0-9].*")) {
			kinds++;
		}
		if (pwd.matches(".*[^a-zA-Z0-9].*")) {
			kinds++;
		}
		return kinds;
	}

	public static boolean checkEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * The 8 bits of b, most significant first, so the last entry is bit 0.
	 */
	public static byte[] getByteArray(byte b) {
		byte[] bits = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bits[i] = (byte) (b & 1);
			b = (byte) (b >> 1);
		}
		return bits;
	}
}
