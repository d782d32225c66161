// Stand-in for Firebase's app (com.google.firebase.FirebaseApp): the default app that push
// (instance id, messaging) works for, made once by initializeApp.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp sDefault;

	private final Context mContext;
	private final FirebaseOptions mOptions;

	private FirebaseApp(Context context, FirebaseOptions options) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mOptions = options;
	}

	public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		if (sDefault == null) {
			sDefault = new FirebaseApp(context, options);
		}
		return sDefault;
	}

	/** The default app; IllegalStateException before initializeApp. */
	public static synchronized FirebaseApp getInstance() {
		if (sDefault == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		}
		return sDefault;
	}

	public Context getApplicationContext() {
		return mContext;
	}

	public FirebaseOptions getOptions() {
		return mOptions;
	}
}
