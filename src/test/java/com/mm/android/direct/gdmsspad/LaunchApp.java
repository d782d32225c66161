package com.mm.android.direct.gdmsspad;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does: the manifest's launcher activity (the Application first), then
 * every screen that it starts in turn, printing what each shows. Not a *Test: run it with
 * `mvn -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		deviceLike(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = show(intent);
		// let the screens run: each one that is started is built and shown in turn
		Activity main = null;
		long quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() - quiet < 4000) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				a = show(next);
				if (a instanceof MainActivity) main = a;
				quiet = System.currentTimeMillis();
			}
		}
		// the main screen's menu, as its title button opens it
		if (main != null) {
			main.findViewById(R.id.title_left).performClick();
			ShadowLooper.idleMainLooper();
			System.out.println("== MainActivity menu");
			dump(main.findViewById(R.id.function_list));
		}
	}

	/** What a device has: mounted storage with free space, granted permissions, a network. */
	public static void deviceLike(Application app) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	public static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("== " + cls.getSimpleName() + " \"" + a.getTitle() + "\"");
		dump(a.getWindow().getDecorView());
		return a;
	}

	static void dump(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) System.out.println("  " + t);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i));
		}
	}
}
