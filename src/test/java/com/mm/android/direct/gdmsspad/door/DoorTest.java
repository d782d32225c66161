/*
 * Drives the app's door-station screens under Robolectric the way a user would. Each test opens
 * DoorActivity, adds the station at VTO through device management, and then works the preview,
 * call, message, device and local-file screens. The click and menu helpers first reset the app's
 * tap throttle and then drain the main looper, so each UI step settles before the next one.
 * waitFor polls a condition for up to five seconds while running the looper, which covers work
 * done on worker threads. INetSDK's raise methods produce events on the station side, and the
 * pushes they start are run through ReceivePushMsgService by hand.
 */
package com.mm.android.direct.gdmsspad.door;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectRTCamera;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.LaunchApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.MyApplication;
import com.mm.android.direct.gdmsspad.PlaybackTest;
import com.mm.android.direct.gdmsspad.SplashActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.c2dm.ReceivePushMsgService;
import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageManager;
import com.mm.uc.PlayWindow;
import com.mm.android.direct.gdmsspad.list.ListFragmentManager;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.SharedPreferUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Door stations as a user reaches them from the app's start, on the stand-in door station at
 * 127.0.0.5 (two locks; user visitor lacks the unlock right): devices, preview, calls through the
 * push path, event messages, local files.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {
	/**
	 * Host of the station most tests add; INetSDK's raise and subscription calls take it together
	 * with 37777 to pick that station.
	 */
	static final String VTO = "127.0.0.5";
	/**
	 * Robolectric's application for the current test, set again in each setUp.
	 */
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// one storage for the whole run, as on a device (the app keeps its paths in statics), emptied
		File sd = new File(LocalFileManager.SDCARD);
		// Environment.getExternalStorageDirectory(), which the snapshot tests read, now points at
		// the same folder the app builds its own paths from.
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		// The snapshot folder is emptied so that the later "dir.list().length > 0" checks only
		// count files made by the running test.
		delete(new File(sd, "snapshot"));
		LaunchApp.deviceLike(app);
		SharedPreferUtility.setIsFirstSelectCountry(app, "done");
	}

	/**
	 * Deletes a tree depth first. listFiles returns null for a plain file or a missing path, so
	 * the loop ends there and only f.delete() runs; a failed delete is ignored.
	 */
	static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) delete(l[i]);
		f.delete();
	}

	@After
	public void tearDown() {
		// what lives on in this JVM between tests: logins, the list widget's manager
		LoginModule.instance().logOutAll();
		// Uses getInstance(null) only to reach the existing manager, so the next test starts its
		// list widget from scratch.
		ListFragmentManager.getInstance(null).unInit();
	}

	/**
	 * setup() takes the activity through create, start and resume; the idle afterwards lets the
	 * first content fragment be committed before a test looks it up.
	 */
	DoorActivity door() {
		DoorActivity a = Robolectric.buildActivity(DoorActivity.class).setup().get();
		idle();
		return a;
	}

	/**
	 * Runs what is due on the main looper now, then moves its clock 400 ms ahead so that short
	 * delayed posts run as well.
	 */
	static void idle() {
		ShadowLooper.idleMainLooper();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}

	/** Waits (briefly) for worker threads, running the main looper meanwhile. */
	static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		// The deadline is wall-clock time, because the condition depends on real threads. When it
		// passes with the condition still false, the method simply returns and the caller's
		// assertion reports the failure.
		long end = System.currentTimeMillis() + 5000;
		while (!c.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		// The looper is drained again even after success, so main-thread work that follows the
		// worker's result has run before the caller checks the screen.
		idle();
	}

	/** Opens a row of the door menu as a user does. */
	static void menu(DoorActivity a, int row) {
		// The title's left image opens the side menu that holds function_list.
		click(a.findViewById(R.id.title_left_image));
		ListView l = (ListView) a.findViewById(R.id.function_list);
		// The click that opened the menu set the last-click time, so it is reset again or this
		// item click would be ignored.
		unhurried();
		// The rows used in this class are 1 for preview, 2 for device management, 3 for local
		// files and 4 for event messages, as the fragments found afterwards show.
		l.performItemClick(null, row, 0);
		idle();
	}

	/** The app ignores taps closer than 500 ms: a user's taps are further apart. */
	static void unhurried() {
		try {
			// The field is static, so setLong takes null as its target. Zero puts the last click
			// far in the past, and the next tap counts.
			java.lang.reflect.Field f = com.mm.android.direct.gdmsspad.utility.UIUtility.class.getDeclaredField("mLastClickTime");
			f.setAccessible(true);
			f.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test at once, so later clicks are not dropped
			// without any sign.
			throw new AssertionError(e);
		}
	}

	static void click(View v) {
		unhurried();
		v.performClick();
		idle();
	}

	/**
	 * Sets the text directly, with no key events, and does not idle; the save click that follows
	 * drains the looper.
	 */
	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Adds the stand-in door station through device management: add row, IP type, fields, save. */
	Device addDoor(DoorActivity a, String name, String password) throws Exception {
		// Uses the default station host and the admin user.
		return addDoor(a, name, VTO, "admin", password);
	}

	Device addDoor(DoorActivity a, String name, String ip, String user, String password) throws Exception {
		// Row 2 opens device management; its fragment fills R.id.content.
		menu(a, 2);
		Fragment dmf = a.getSupportFragmentManager().findFragmentById(R.id.content);
		click(dmf.getView().findViewById(R.id.devicemanager_adddevice_btn));
		// Each click replaces the child fragment in right_fragment, so it is looked up again after
		// every step: type picker, then the detail form.
		Fragment dtf = dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		click(dtf.getView().findViewById(R.id.device_type_ip));
		Fragment ddf = dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		View v = ddf.getView();
		type(v, R.id.device_edit_name, name);
		type(v, R.id.device_edit_address, ip);
		type(v, R.id.device_edit_user_name, user);
		type(v, R.id.device_edit_password, password);
		ListView list = (ListView) dmf.getView().findViewById(R.id.devicemanager_listview);
		// The row count is taken before saving, so the wait below can tell that the list has
		// grown.
		int rows = list.getAdapter().getCount();
		click(v.findViewById(R.id.title_right_image));
		// the list shows the station once it is subscribed; a refused one is removed again
		waitFor(() -> byName(name) == null || list.getAdapter().getCount() > rows);
		// Returns null when no device of that name is left, which is how
		// wrongPasswordRemovesTheNewDevice checks that a refused station is gone.
		return byName(name);
	}

	/** Deletes the only station in device management: long press on its row, confirm. */
	void deleteLastStation(DoorActivity a) throws Exception {
		// Looks the list up on the activity, so device management must be the screen on show.
		ListView list = (ListView) a.findViewById(R.id.devicemanager_listview);
		// Position 1 is the station's row; with one station the list has two rows, as
		// listEditAndDelete asserts.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		idle();
		// The dialog's delete button is found by its shown text, because no id for it is used
		// here.
		click(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.common_title_del)));
		// Waits until the device manager's list for argument 1 is empty, since the removal
		// finishes off the main thread.
		waitFor(() -> DeviceManager.instance().getAllDevice(1).isEmpty());
	}

	@Test
	public void doorMenuOfTheMainScreenAndTheSplashOpenTheDoorStations() throws Exception {
		// Adds a station first, so the door screens have a device to open.
		addDoor(door(), "Front", "admin123");
		org.robolectric.android.controller.ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = mc.get();
		idle();
		// The main screen's left title opens its function menu. Row 0 and then row 1 are clicked,
		// and row 1 starts DoorActivity.
		click(m.findViewById(R.id.title_left));
		ListView l = (ListView) m.findViewById(R.id.function_list);
		unhurried();
		l.performItemClick(null, 0, 0);
		idle();
		unhurried();
		l.performItemClick(null, 1, 0);
		idle();
		// getNextStartedActivity removes the intent from the queue; it is then used to build the
		// real door screen.
		Intent door = shadowOf(m).getNextStartedActivity();
		assertEquals(DoorActivity.class.getName(), door.getComponent().getClassName());
		DoorActivity a = Robolectric.buildActivity(DoorActivity.class, door).setup().get();
		idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DoorPreviewFragment);
		// the finished main screen going away leaves the door preview the station's hang-up message
		mc.pause().stop().destroy();
		assertTrue(INetSDK.raiseHangUp(VTO, 37777));
		// the next start goes back to the door stations
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A one-element array lets the lambda keep the intent it removes from the started-activity
		// queue, so it can still be asserted after the wait.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(DoorActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void addDoorStationSubscribes() throws Exception {
		DoorActivity a = door();
		Device d = addDoor(a, "Front", "admin123");
		assertNotNull(d);
		// Adding the station must leave the device's uid among the station's push subscriptions.
		assertTrue(INetSDK.pushSubscriptions(VTO, 37777).toString().contains(d.getUid()));
	}

	@Test
	public void addFromThePreviewListBySerialNumber() throws Exception {
		DoorActivity a = door();
		DoorPreviewFragment p = (DoorPreviewFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
		// The title's right image shows the preview's device list, and its add button is taken
		// only where it is actually shown.
		click(a.findViewById(R.id.title_right_image));
		click(shown(p.getView().findViewById(R.id.door_listview), R.id.livepreview_adddevice_btn));
		Intent add = shadowOf(a).getNextStartedActivity();
		DoorAddDeviceActivity aa = Robolectric.buildActivity(DoorAddDeviceActivity.class, add).setup().get();
		idle();
		// The serial-number (p2p) add type is chosen, which swaps right_fragment for a form with a
		// serial field.
		click(aa.getSupportFragmentManager().findFragmentById(R.id.right_fragment).getView().findViewById(R.id.add_device_type_p2p));
		View v = aa.getSupportFragmentManager().findFragmentById(R.id.right_fragment).getView();
		type(v, R.id.device_edit_name, "Gate");
		type(v, R.id.device_edit_sn, "VTO2LK0000004");
		type(v, R.id.device_edit_password, "admin123");
		click(v.findViewById(R.id.title_right_image));
		// Saving finishes the add activity only after the worker has logged in, so the test waits
		// for isFinishing.
		waitFor(() -> aa.isFinishing());
		assertEquals(AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_SUCCESS_RESULT_CODE, shadowOf(aa).getResultCode());
		assertTrue(INetSDK.pushSubscriptions(VTO, 37777).toString().contains(byName("Gate").getUid()));
	}

	@Test
	public void wrongPasswordRemovesTheNewDevice() throws Exception {
		DoorActivity a = door();
		// The subscription count before adding is kept to show that a refused login adds no
		// subscription.
		int before = INetSDK.pushSubscriptions(VTO, 37777).size();
		assertNull(addDoor(a, "Front", "wrong"));
		assertEquals(before, INetSDK.pushSubscriptions(VTO, 37777).size());
	}

	@Test
	public void listEditAndDelete() throws Exception {
		DoorActivity a = door();
		addDoor(a, "Front", "admin123");
		Fragment dmf = a.getSupportFragmentManager().findFragmentById(R.id.content);
		ListView list = (ListView) dmf.getView().findViewById(R.id.devicemanager_listview);
		// One station gives two rows: one extra row plus the station's row at position 1.
		assertEquals(2, list.getAdapter().getCount());
		unhurried();
		// A real row view is built with getView so the click listener gets a view rather than
		// null.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		idle();
		Fragment dsf = dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		// The detail fragment's edit row opens the edit form in the same right_fragment.
		click(dsf.getView().findViewById(R.id.devicemanager_editdevice_layout));
		Fragment ddf = dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		type(ddf.getView(), R.id.device_edit_name, "Back");
		click(ddf.getView().findViewById(R.id.title_right_image));
		assertNotNull(byName("Back"));
		dsf = dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		// After saving, right_fragment holds the detail fragment again, so it is fetched anew; its
		// title must show the new name.
		assertEquals("Back", ((TextView) dsf.getView().findViewById(R.id.title_center)).getText().toString());
		// long press: confirm delete
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		idle();
		Dialog dlg = ShadowDialog.getLatestDialog();
		click(shown(dlg.getWindow().getDecorView(), app.getString(R.string.common_title_del)));
		waitFor(() -> DeviceManager.instance().getAllDevice(1).isEmpty());
		assertTrue(DeviceManager.instance().getAllDevice(1).isEmpty());
	}

	@Test
	public void addStaysOnAfterTheLastStationIsDeletedFromTheAddPage() throws Exception {
		DoorActivity a = door();
		addDoor(a, "Front", "admin123");
		// The add button is kept as a view before the click, so its state can still be read after
		// the station is deleted.
		View add = a.findViewById(R.id.devicemanager_adddevice_btn);
		click(add);
		deleteLastStation(a);
		// Deleting the last station while the add page is open must not disable the add button.
		assertTrue(add.isEnabled());
	}

	@Test
	public void deviceCardOpensTheQrCode() throws Exception {
		DoorActivity a = door();
		addDoor(a, "Front", "admin123");
		Fragment dmf = a.getSupportFragmentManager().findFragmentById(R.id.content);
		// The QR-code button opens a device picker in right_fragment.
		click(dmf.getView().findViewById(R.id.devicemanager_qrcode_btn));
		Fragment dcf = dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		ListView l = (ListView) dcf.getView().findViewById(R.id.common_list);
		// Row 1 is selected and confirm is clicked; the click helper drains the looper for both
		// steps.
		l.performItemClick(null, 1, 0);
		click(dcf.getView().findViewById(R.id.confirm));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(com.mm.android.direct.gdmsspad.deviceManager.QRCodeActivity.class.getName(), next.getComponent().getClassName());
		// The QR screen is started with a non-empty encodeResult extra.
		assertTrue(next.getStringExtra("encodeResult").length() > 0);
	}

	@Test
	public void addByWifiGoesToSmartConfig() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported connected before the activity is built, so the screens read that state
		// from the start.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DoorActivity a = door();
		menu(a, 2);
		Fragment dmf = a.getSupportFragmentManager().findFragmentById(R.id.content);
		click(dmf.getView().findViewById(R.id.devicemanager_adddevice_btn));
		Fragment dtf = dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		click(dtf.getView().findViewById(R.id.device_type_smart_config));
		Fragment ddf = dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		type(ddf.getView(), R.id.device_edit_sn, "VTO2LK0000004");
		type(ddf.getView(), R.id.device_edit_password, "admin123");
		click(ddf.getView().findViewById(R.id.next_btn));
		Fragment next = dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		// The class is compared by simple name because it is not imported here.
		assertEquals("SmartConfigFragment", next.getClass().getSimpleName());
	}

	/** Adds the station and plays it in the preview from the title's device list. */
	DoorPreviewFragment preview(DoorActivity a, String user, String password) throws Exception {
		addDoor(a, "Front", VTO, user, password);
		menu(a, 1);
		DoorPreviewFragment p = (DoorPreviewFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
		click(a.findViewById(R.id.title_right_image));
		// The device tree is taken only where it is shown inside door_listview.
		ListView list = (ListView) shown(p.getView().findViewById(R.id.door_listview), R.id.list_tree);
		// Row 0 is clicked; if the list then has more than one row, row 1 is clicked as well
		// before the stream is awaited.
		list.performItemClick(null, 0, 0);
		idle();
		if (list.getAdapter().getCount() > 1) {
			list.performItemClick(null, 1, 0);
			idle();
		}
		PlayWindow w = (PlayWindow) p.getView().findViewById(R.id.playwindow);
		// Waits for window 0 to report a played stream; the login and the stream start off the
		// main thread.
		waitFor(() -> w.isStreamPlayed(0));
		assertTrue(w.isStreamPlayed(0));
		return p;
	}

	@Test
	public void previewSnapshotRecordTalkAndUnlockTheSecondLock() throws Exception {
		DoorActivity a = door();
		DoorPreviewFragment p = preview(a, "admin", "admin123");
		View v = p.getView();
		// The door module's snapshot folder sits under external storage, which setUp has emptied.
		File dir = new File(Environment.getExternalStorageDirectory(), "snapshot/door");
		click(v.findViewById(R.id.preview_snapshot));
		waitFor(() -> dir.list() != null && dir.list().length > 0);
		assertTrue(dir.list().length > 0);
		click(v.findViewById(R.id.preview_record));
		// The recording runs for over one second of wall-clock time before the second click stops
		// it and writes the file.
		Thread.sleep(1100);
		click(v.findViewById(R.id.preview_record));
		// Recordings go into a video subfolder of the snapshot folder.
		File video = new File(dir, "video");
		waitFor(() -> video.list() != null && video.list().length > 0);
		assertTrue(video.list().length > 0);
		// Talk starts off the main thread, so the test waits for isTalking.
		click(v.findViewById(R.id.menu_starttalk));
		waitFor(() -> p.isTalking());
		assertTrue(p.isTalking());
		// two locks: the popup offers both
		waitFor(() -> v.findViewById(R.id.unlock_num).getVisibility() == View.VISIBLE);
		click(v.findViewById(R.id.menu_unlock));
		// The unlock popup is the latest popup window of the app; open2 picks the second lock.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		click(popup.findViewById(R.id.open2));
		// Unlocking asks for confirmation first.
		confirm();
		waitFor(() -> app.getString(R.string.open_door_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.open_door_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unlockRefusedToAUserWithoutTheRight() throws Exception {
		DoorActivity a = door();
		// Logs the preview in as visitor, who lacks the unlock right.
		DoorPreviewFragment p = preview(a, "visitor", "visitor123");
		waitFor(() -> p.getView().findViewById(R.id.unlock_num).getVisibility() == View.VISIBLE);
		click(p.getView().findViewById(R.id.menu_unlock));
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.open1));
		confirm();
		// The failure toast appears only after the station has answered, so the test waits for it.
		waitFor(() -> app.getString(R.string.open_door_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.open_door_failed), ShadowToast.getTextOfLatestToast());
	}

	static void confirm() {
		// Clicks the positive button of the latest alert dialog; this throws if no dialog has been
		// shown.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The app in front: its process listed with foreground importance. */
	void inFront(boolean front) {
		// A single process entry with pid 1 under the app's package; it replaces whatever process
		// list was there before.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1,
				new String[] {app.getPackageName()});
		// The tests show the effect: in the foreground a ring opens DoorCallActivity, and in the
		// background it posts a notification instead.
		info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	/** The station rings: the push reaches the app's messaging service, which is run; returns the screen it opens. */
	Intent ring(String event, String callId) throws Exception {
		return ring(VTO, event, callId);
	}

	/**
	 * INetSDK raises the call on the station; that starts the push service, possibly more than
	 * once.
	 */
	Intent ring(String ip, String event, String callId) throws Exception {
		INetSDK.raiseCall(ip, 37777, event, callId);
		Intent push;
		// Each started service is removed from the queue and run, until none is left, so every
		// push is handled before the screen is read.
		while ((push = shadowOf(app).getNextStartedService()) != null) {
			run(push);
		}
		// Returns null when no activity was started, as with the app in the background.
		return shadowOf(app).getNextStartedActivity();
	}

	void run(Intent push) throws Exception {
		// The service is built with the push intent, then created and started with flags 0 and
		// start id 1.
		ServiceController<ReceivePushMsgService> sc = Robolectric.buildService(ReceivePushMsgService.class, push).create();
		sc.startCommand(0, 1);
		// the service handles it on its worker and stops itself
		waitFor(() -> shadowOf(sc.get()).isStoppedBySelf());
	}

	@Test
	public void callInFrontAnsweredTalksAndUnlocks() throws Exception {
		DoorActivity a = door();
		// The device is kept so its uid can be checked in the answered map later.
		Device d = addDoor(a, "Front", "admin123");
		inFront(true);
		Intent call = ring("NoAnswerCall", "42");
		assertEquals(DoorCallActivity.class.getName(), call.getComponent().getClassName());
		DoorCallActivity c = Robolectric.buildActivity(DoorCallActivity.class, call).setup().get();
		idle();
		PlayWindow w = (PlayWindow) c.findViewById(R.id.playwindow);
		// The call screen shows the station's video before anyone answers.
		waitFor(() -> w.isStreamPlayed(0));
		assertTrue(w.isStreamPlayed(0));
		click(c.findViewById(R.id.answer));
		Intent answer = shadowOf(c).getNextStartedActivity();
		assertEquals(11, answer.getIntExtra("source", 0));
		// Answering starts DoorActivity and closes the call screen.
		assertTrue(c.isFinishing());
		Robolectric.buildActivity(DoorActivity.class, answer).setup();
		idle();
		// The door preview is reached through its static instance, which the new DoorActivity sets
		// up.
		DoorPreviewFragment p = DoorPreviewFragment.instance;
		waitFor(() -> p.isTalking());
		assertTrue(p.isTalking());
		// The answered map for the station's uid must hold true.
		assertTrue(MyApplication.getInstance().getRealAnsweredVTO().get(d.getUid()));
		waitFor(() -> p.getView().findViewById(R.id.unlock_num).getVisibility() == View.VISIBLE);
		click(p.getView().findViewById(R.id.menu_unlock));
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.open1));
		confirm();
		waitFor(() -> app.getString(R.string.open_door_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.open_door_success), ShadowToast.getTextOfLatestToast());
		// the station hangs up: the talk ends
		INetSDK.raiseHangUp(VTO, 37777);
		// The hang-up raised on the station must end the talk without any tap on the phone.
		waitFor(() -> !p.isTalking());
		assertFalse(p.isTalking());
	}

	@Test
	public void callAnsweredElsewhereOrHungUpEndsTheRingAndAMissedCallIsKept() throws Exception {
		DoorActivity a = door();
		addDoor(a, "Front", "admin123");
		inFront(true);
		DoorCallActivity c = Robolectric.buildActivity(DoorCallActivity.class, ring("NoAnswerCall", "7")).setup().get();
		idle();
		// IgnoreInvite, with no call id, must close the ringing screen.
		ring("IgnoreInvite", null);
		idle();
		assertTrue(c.isFinishing());
		c = Robolectric.buildActivity(DoorCallActivity.class, ring("NoAnswerCall", "8")).setup().get();
		idle();
		// A local hang-up closes the screen at once.
		click(c.findViewById(R.id.hang_up));
		assertTrue(c.isFinishing());
		// CallNoAnswered for the same call id must be kept as an event message.
		ring("CallNoAnswered", "8");
		List<DoorMessageBean> msgs = DoorMessageManager.instance().getMassages(app);
		assertEquals("CallNoAnswered", msgs.get(0).mMessage);
	}

	@Test
	public void aSecondStationCallingTheOpenCallScreenIsShown() throws Exception {
		DoorActivity a = door();
		Device front = addDoor(a, "Front", "admin123");
		inFront(true);
		ActivityController<DoorCallActivity> cc = Robolectric.buildActivity(DoorCallActivity.class, ring("NoAnswerCall", "7")).setup();
		idle();
		// a second station rings while the screen is open
		Device back = addDoor(a, "Back", "127.0.0.8", "admin", "admin123");
		// The new call reaches the existing screen through onNewIntent rather than as a new
		// activity.
		cc.newIntent(ring("127.0.0.8", "NoAnswerCall", "8"));
		idle();
		DoorCallActivity c = cc.get();
		assertEquals("Back", ((TextView) c.findViewById(R.id.device_title)).getText().toString());
		PlayWindow w = (PlayWindow) c.findViewById(R.id.playwindow);
		waitFor(() -> w.isStreamPlayed(0));
		// The camera now playing logs in with the second station's device id, converted to a
		// string.
		assertEquals(String.valueOf(back.getId()),
				((DirectRTCamera) w.getCamera(0)).getLoginParam().getDeviceID());
		// the first station's call taken on another monitor leaves the second one ringing
		ring("IgnoreInvite", null);
		assertFalse(c.isFinishing());
		// the first station, now sound only, calls again: its name shows and the other's video is gone
		((DoorDevice) front).setSoundOnly(1);
		DeviceManager.instance().updateDevice(front);
		cc.newIntent(ring("NoAnswerCall", "9"));
		idle();
		assertEquals("Front", ((TextView) c.findViewById(R.id.device_title)).getText().toString());
		// The sound-only call clears window 0 instead of leaving the other station's camera there.
		assertFalse(w.isCameraExist(0));
	}

	@Test
	public void hangUpRightAwayOrACallOfADeletedStationClosesTheCallScreen() throws Exception {
		DoorActivity a = door();
		addDoor(a, "Front", "admin123");
		inFront(true);
		DoorCallActivity c = Robolectric.buildActivity(DoorCallActivity.class, ring("NoAnswerCall", "7")).setup().get();
		// Clicked without the helper, so no looper idling and no clock jump runs before the ring
		// has stopped.
		c.findViewById(R.id.hang_up).performClick();
		// the hang-up stops the ring on a worker thread: let it end before the 200 ms to the ring go by (waitFor would pass them)
		for (long end = System.currentTimeMillis() + 5000; PlaybackTest.field(c, "mMusicTool") != null && System.currentTimeMillis() < end;) Thread.sleep(20);
		idle();
		assertTrue(c.isFinishing());
		// The call intent is taken first; once the station is deleted, a call screen built from
		// that intent must finish immediately.
		Intent call = ring("NoAnswerCall", "8");
		deleteLastStation(a);
		assertTrue(Robolectric.buildActivity(DoorCallActivity.class, call).setup().get().isFinishing());
	}

	@Test
	public void callAndAlarmInTheBackgroundPostNotificationsUntilSubscribeIsOff() throws Exception {
		DoorActivity a = door();
		addDoor(a, "Front", "admin123");
		inFront(false);
		// In the background no screen is started, so ring returns null and a notification is
		// posted instead.
		assertNull(ring("NoAnswerCall", "9"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DoorActivity.class.getName(), open.getComponent().getClassName());
		// The notification reopens DoorActivity with the NoAnswerCall flag set.
		assertTrue(open.getBooleanExtra("NoAnswerCall", false));
		// a door contact alarm of the station: pushed, kept as an event row and notified
		assertEquals(1, INetSDK.raiseAlarm(VTO, 37777, 0, "ProfileAlarmTransmit"));
		// The service started by the alarm push is run right away.
		run(shadowOf(app).getNextStartedService());
		// Exactly one event row with this message and the "Door contact" type must exist.
		assertEquals(1, DoorMessageManager.instance().getMassages(app).stream()
				.filter(m -> "ProfileAlarmTransmit".equals(m.mMessage) && "Door contact".equals(m.mEventType)).count());
		assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(
				x -> shadowOf(x.contentIntent).getSavedIntent().getStringExtra("msg").contains("ProfileAlarmTransmit")
						&& shadowOf(x).getContentTitle().toString().startsWith("Door contact")));
		// subscribe switched off in the station's settings: nothing more is pushed
		Fragment dmf = a.getSupportFragmentManager().findFragmentById(R.id.content);
		ListView list = (ListView) dmf.getView().findViewById(R.id.devicemanager_listview);
		unhurried();
		// Opens the station's detail page, then its edit page, then taps the subscribe switch.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		idle();
		click(dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment).getView().findViewById(R.id.devicemanager_editdevice_layout));
		click(dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment).getView().findViewById(R.id.subscribeitemimage));
		// Turning subscribe off is saved only after the station replies, so the test waits for the
		// stored value.
		waitFor(() -> ((DoorDevice) byName("Front")).getSubscribe() == 0);
		assertEquals(0, ((DoorDevice) byName("Front")).getSubscribe());
		assertEquals(0, INetSDK.raiseAlarm(VTO, 37777, 0, "ProfileAlarmTransmit"));
	}

	@Test
	public void callForAnUnknownStationIsDropped() throws Exception {
		DoorActivity a = door();
		inFront(true);
		// A push is delivered straight to the messaging service with a msg naming no station the
		// app has.
		Intent push = FirebaseMessagingService.deliver(app, Collections.singletonMap("msg",
				"Front::no-such-id::0::NoAnswerCall::2026-01-01 10:00:00::VTO::5"));
		// The service start queued by the delivery is removed, since run(push) handles that push
		// itself.
		shadowOf(app).getNextStartedService();
		run(push);
		assertNull(shadowOf(app).getNextStartedActivity());
		// A push for an unknown station opens no screen and stores no event.
		assertTrue(DoorMessageManager.instance().getMassages(app).isEmpty());
	}

	@Test
	public void missedCallsListedReadFromTheNotificationAndDeleted() throws Exception {
		DoorActivity a = door();
		addDoor(a, "Front", "admin123");
		inFront(false);
		ring("CallNoAnswered", "3");
		ring("CallNoAnswered", "4");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The notification's msg extra is split at "::", and its first part must match the key of
		// the message marked read.
		String key = open.getStringExtra("msg").split("::")[0];
		// Opening the notification's intent on the running door screen marks that one message as
		// read.
		a.onNewIntent(open);
		idle();
		// Row 4 opens the event message list.
		menu(a, 4);
		Fragment msf = a.getSupportFragmentManager().findFragmentById(R.id.content);
		ListView l = (ListView) msf.getView().findViewById(R.id.list);
		assertEquals(2, l.getAdapter().getCount());
		int read = 0;
		for (DoorMessageBean b : DoorMessageManager.instance().getMassages(app)) {
			assertEquals("CallNoAnswered", b.mMessage);
			if (b.mIsRead) {
				assertEquals(key, b.mMessageKey);
				read++;
			}
		}
		// Only the message opened from the notification is read; the other stays unread.
		assertEquals(1, read);
		// A long press on row 0 asks for confirmation, and confirm deletes that one event from
		// both the store and the list.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		idle();
		confirm();
		assertEquals(1, DoorMessageManager.instance().getMassages(app).size());
		assertEquals(1, l.getAdapter().getCount());
		// a call comes in while the confirm is open: the pressed event goes, the new one stays
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// A new missed call arrives while the confirm dialog is open.
		ring("CallNoAnswered", "5");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only the pressed event is deleted; the list keeps one row, and it is the new call 5.
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("5", DoorMessageManager.instance().getMassages(app).get(0).mCallID);
	}

	@Test
	public void localFilesOfTheDoorModuleShowItsSnapshots() throws Exception {
		DoorActivity a = door();
		DoorPreviewFragment p = preview(a, "admin", "admin123");
		click(p.getView().findViewById(R.id.preview_snapshot));
		File dir = new File(Environment.getExternalStorageDirectory(), "snapshot/door");
		waitFor(() -> dir.list() != null && dir.list().length > 0);
		menu(a, 3);
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content);
		// The local file fragment is told which module it shows through its "LocalFileModule"
		// argument.
		assertEquals("DOOR", f.getArguments().getString("LocalFileModule"));
		click(f.getView().findViewById(R.id.tag_photo));
		// The photo tab loads its items off the main thread, so the test waits for a non-zero
		// count.
		waitFor(() -> items(f.getView()) > 0);
		assertTrue(items(f.getView()) > 0);
	}

	/** Items of the shown list or grid under root. */
	static int items(View root) {
		// Depth first, this returns the first non-zero count of a shown AdapterView. A shown view
		// with no items yields 0, and the search goes on among its siblings; when nothing is found
		// the result is 0.
		if (root instanceof android.widget.AdapterView && root.isShown()) return ((android.widget.AdapterView<?>) root).getCount();
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				int n = items(g.getChildAt(i));
				if (n > 0) return n;
			}
		}
		return 0;
	}

	static Device byName(String name) {
		// Returns the first device whose name matches exactly, or null when there is none.
		for (Device d : DeviceManager.instance().getAllDevice(1)) {
			if (d.getDeviceName().equals(name)) {
				return d;
			}
		}
		return null;
	}

	/** The shown view of that id under root. */
	static View shown(View root, int id) {
		// Depth first, this returns the first match; isShown also requires every ancestor to be
		// visible, so hidden copies with the same id are skipped.
		if (root.getId() == id && root.isShown()) return root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = shown(g.getChildAt(i), id);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** The shown text view with that text under root. */
	static View shown(View root, String text) {
		// contentEquals compares the text exactly, including case, against the view's
		// CharSequence; null is returned when no shown view matches.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = shown(g.getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}
}
