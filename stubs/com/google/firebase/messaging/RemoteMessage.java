// Stand-in for Firebase's push message (com.google.firebase.messaging.RemoteMessage), read from the
// extras of the intent a message arrives in: the data pairs, and the collapse key if any.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	static final String KEY_COLLAPSE = "collapse_key";
	static final String KEY_FROM = "from";

	private final Bundle mBundle;

	public RemoteMessage(Bundle bundle) {
		mBundle = bundle != null ? bundle : new Bundle();
	}

	public String getCollapseKey() {
		return mBundle.getString(KEY_COLLAPSE);
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		for (String key : mBundle.keySet()) {
			Object value = mBundle.get(key);
			if (value instanceof String && !key.equals(KEY_COLLAPSE) && !key.equals(KEY_FROM) && !key.startsWith("google.")) {
				data.put(key, (String) value);
			}
		}
		return data;
	}
}
