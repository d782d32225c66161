// Stand-in for the device SDK's own wire format: the stand-in SDK (INetSDK) turns its structs into JSON text
// and back by their public fields, the way the real SDK packs and parses configs. Not part of the app.
package com.company.NetSDK;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class StructJson {
	private StructJson() {
	}

	/** Public instance fields of a struct as JSON; byte[] named sz* and char[] become text. */
	static JSONObject toJson(Object o) {
		JSONObject j = new JSONObject();
		if (o == null) {
			return j;
		}
		try {
			for (Field f : o.getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				Object v = value(f.get(o), f.getName());
				if (v != null) {
					j.put(f.getName(), v);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	private static Object value(Object v, String name) throws Exception {
		if (v == null || v instanceof Number || v instanceof Boolean || v instanceof String) {
			return v;
		}
		if (v instanceof Character) {
			return (int) (Character) v;
		}
		if (v instanceof char[]) {
			return text((char[]) v);
		}
		if (v instanceof byte[] && name.startsWith("sz")) {
			return text((byte[]) v);
		}
		if (v.getClass().isArray()) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < Array.getLength(v); i++) {
				Object e = value(Array.get(v, i), name);
				a.put(e == null ? JSONObject.NULL : e);
			}
			return a;
		}
		if (v.getClass().getName().startsWith("java.")) {
			return null;
		}
		return toJson(v);
	}

	/** Copies the JSON values into the matching public fields of target, in place. */
	static void fill(JSONObject j, Object target) {
		if (j == null || target == null) {
			return;
		}
		try {
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				Field f;
				try {
					f = target.getClass().getField(k);
				} catch (NoSuchFieldException e) {
					continue;
				}
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
					continue;
				}
				f.set(target, convert(j.get(k), f.getType(), f.get(target)));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object convert(Object v, Class<?> type, Object old) throws Exception {
		if (v == JSONObject.NULL) {
			return type.isPrimitive() ? old : null;
		}
		if (type.isArray()) {
			return array(v, type.getComponentType(), old);
		}
		if (type == String.class) {
			return String.valueOf(v);
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
			return scalar(v, type);
		}
		if (v instanceof JSONObject && type != Object.class) {
			Object o = old != null ? old : type.getDeclaredConstructor().newInstance();
			fill((JSONObject) v, o);
			return o;
		}
		return old;
	}

	private static Object scalar(Object v, Class<?> t) {
		if (v instanceof String) {
			v = Double.valueOf((String) v);
		}
		if (t == boolean.class || t == Boolean.class) {
			return v instanceof Boolean ? v : ((Number) v).intValue() != 0;
		}
		Number n = v instanceof Boolean ? ((Boolean) v ? 1 : 0) : (Number) v;
		if (t == int.class || t == Integer.class) return n.intValue();
		if (t == long.class || t == Long.class) return n.longValue();
		if (t == short.class || t == Short.class) return n.shortValue();
		if (t == byte.class || t == Byte.class) return n.byteValue();
		if (t == float.class || t == Float.class) return n.floatValue();
		if (t == char.class) return (char) n.intValue();
		return n.doubleValue();
	}

	/** Fills an array in place; a new one is made only when the old is missing or too short. */
	private static Object array(Object v, Class<?> ct, Object old) throws Exception {
		if (v instanceof String && (ct == byte.class || ct == char.class)) {
			String s = (String) v;
			Object src = ct == byte.class ? s.getBytes(StandardCharsets.UTF_8) : s.toCharArray();
			int n = Array.getLength(src);
			Object a = old != null && Array.getLength(old) > n ? old : Array.newInstance(ct, n + 1);
			for (int i = 0; i < Array.getLength(a); i++) {
				Array.set(a, i, i < n ? Array.get(src, i) : (ct == byte.class ? (Object) (byte) 0 : (Object) (char) 0));
			}
			return a;
		}
		if (!(v instanceof JSONArray)) {
			return old;
		}
		JSONArray ja = (JSONArray) v;
		Object a = old;
		if (a == null || Array.getLength(a) < ja.length()) {
			a = Array.newInstance(ct, ja.length());
			for (int i = 0; old != null && i < Array.getLength(old); i++) {
				Array.set(a, i, Array.get(old, i));
			}
		}
		for (int i = 0; i < ja.length(); i++) {
			Array.set(a, i, convert(ja.get(i), ct, Array.get(a, i)));
		}
		return a;
	}

	/** JSON object of key, value pairs. */
	static JSONObject obj(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				j.put((String) kv[i], kv[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	/** The JSON text (up to a 0) as an object; null when it is not one. */
	static JSONObject parse(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	static String text(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) n++;
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	static String text(char[] c) {
		int n = 0;
		while (n < c.length && c[n] != 0) n++;
		return new String(c, 0, n);
	}

	/** Writes text 0-terminated into buf; false when it does not fit. */
	static boolean put(String s, char[] buf, long len) {
		if (buf == null || s.length() + 1 > Math.min(len, buf.length)) {
			return false;
		}
		s.getChars(0, s.length(), buf, 0);
		buf[s.length()] = 0;
		return true;
	}

	static boolean put(String s, byte[] buf) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		if (buf == null || b.length + 1 > buf.length) {
			return false;
		}
		System.arraycopy(b, 0, buf, 0, b.length);
		buf[b.length] = 0;
		return true;
	}
}
