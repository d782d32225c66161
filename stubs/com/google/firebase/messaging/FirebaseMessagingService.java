// Stand-in for Firebase's messaging service (com.google.firebase.messaging.FirebaseMessagingService):
// a Service started with each push message as an intent (action MESSAGING_EVENT, data pairs as
// extras); as in the library, onMessageReceived runs on the service's worker thread.
// deliver() is the push's way in: a stand-in device or a test hands it a data message, and it starts
// the app's declared messaging service with it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

	private ExecutorService mWorker;

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (mWorker == null) {
			mWorker = Executors.newSingleThreadExecutor();
		}
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
						onMessageReceived(new RemoteMessage(intent.getExtras()));
					}
				} finally {
					stopSelf(startId);
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mWorker != null) {
			mWorker.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Delivers a data message (no collapse key) to the messaging service that the app's manifest
	 * declares: starts it with the message. Returns the started intent, or null when the app
	 * declares no messaging service.
	 */
	public static Intent deliver(Context context, Map<String, String> data) {
		ServiceInfo[] services;
		try {
			services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (services == null) {
			return null;
		}
		for (ServiceInfo service : services) {
			try {
				if (FirebaseMessagingService.class.isAssignableFrom(Class.forName(service.name, false, FirebaseMessagingService.class.getClassLoader()))) {
					Intent intent = new Intent(ACTION_MESSAGING_EVENT);
					intent.setClassName(context, service.name);
					for (Map.Entry<String, String> entry : data.entrySet()) {
						intent.putExtra(entry.getKey(), entry.getValue());
					}
					context.startService(intent);
					return intent;
				}
			} catch (ClassNotFoundException e) {
				// a declared service that is not in the app: not the messaging one
			}
		}
		return null;
	}
}
