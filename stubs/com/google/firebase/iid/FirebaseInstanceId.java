// Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): the push token of
// this install. Made once and kept in the app's preferences, so it stays the same until the app's
// data is cleared.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final String PREFS = "com.google.firebase.iid.standin";
	private static final String KEY_TOKEN = "token";
	private static FirebaseInstanceId sInstance;

	private final FirebaseApp mApp;

	private FirebaseInstanceId(FirebaseApp app) {
		mApp = app;
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseInstanceId(FirebaseApp.getInstance());
		}
		return sInstance;
	}

	public synchronized String getToken() {
		SharedPreferences prefs = mApp.getApplicationContext().getSharedPreferences(PREFS, 0);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			String id = UUID.randomUUID().toString().replace("-", "");
			token = id.substring(0, 11) + ":" + id + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
