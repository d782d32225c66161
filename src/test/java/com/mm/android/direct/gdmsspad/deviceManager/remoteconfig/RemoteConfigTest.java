package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.LaunchApp;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.PlaybackTest;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceSettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common.SetTime;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.DetectAreaFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionAreaView;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanSettingFragment;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.gdmsspad.preview.StreamCustomActivity;
import com.mm.db.AlarmChannelManager;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote configuration as a user reaches it: main menu -> device manager -> the device's settings pane ->
 * remote configuration list -> each screen, against the stand-in devices.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
	/**
	 * The main activity of the current test, set by openDeviceManager or playNvr;
	 * alarmOutRenamedByLongPress reads its started-activity record.
	 */
	MainActivity activity;

	@Before
	public void setUp() {
		LaunchApp.deviceLike(RuntimeEnvironment.getApplication());
		// a door call left open by an earlier test in this JVM would route window stops to the door screen
		new com.mm.android.direct.gdmsspad.door.DoorPreviewManager(null).setDoorCallMode(false, -1);
	}

	// ---- helpers ----

	/** Adds a device to the app's database as the device editor does after a good login. */
	static int addDevice(String name, String ip, String pwd, String... channels) {
		// Fills the fields a saved device carries, with port 37777 and user admin. The uid is the
		// device name, so two devices with the same name would share a uid.
		Device d = new Device();
		d.setDeviceName(name);
		d.setIp(ip);
		d.setPort("37777");
		d.setUserName("admin");
		d.setPassWord(pwd);
		// The channel count always matches the names passed, so a single name gives a one-channel
		// device.
		d.setChannelCount(channels.length);
		d.setUid(name);
		d.setDeviceType(1);
		DeviceManager.instance().addDevice(d);
		// The id is read from the devices table sequence right after the insert, so nothing else
		// may insert a device in between.
		int id = DBHelper.instance().getSequence("devices");
		// Channels are numbered in argument order: channel 0 is the first name, as
		// encodeBitRateRangeAndSave checks.
		ChannelManager.instance().insertChannelsByDid(id, channels);
		// Alarm output rows are inserted too, named from "Alarm out", which the alarm-out screens
		// list.
		AlarmChannelManager.instance().insertAlarmChannelByDev(id, 20, "Alarm out");
		return id;
	}

	static void idle() {
		// Runs every main-looper task that is due now; tasks delayed into the future stay queued.
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the condition holds (worker threads post back to it). */
	static void waitFor(Callable<Boolean> c) throws Exception {
		// Each round idles before checking, so results already posted are applied first; the
		// deadline test follows the check, so a condition met during the last sleep is still seen.
		// Rounds are 20 ms apart.
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			idle();
			if (c.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Starts the app's main screen and opens the device manager from the menu (id 3). */
	DeviceManagerFragment openDeviceManager() throws Exception {
		// The controller is kept in mainCtl so tests can later recreate, pause or resume the same
		// activity.
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		activity = mainCtl.get();
		idle();
		// The menu rows are read by reflection so the row with id 3 is tapped at its actual list
		// position, whatever order the menu has.
		Field f = MainActivity.class.getDeclaredField("mDataList");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> menu = (List<Map<String, Object>>) f.get(activity);
		ListView list = (ListView) activity.findViewById(R.id.function_list);
		// a user's tap never falls within the app's double-tap guard (0.5 s) of the previous test's last one
		PlaybackTest.allowClick();
		for (int i = 0; i < menu.size(); i++) {
			if (Integer.valueOf(3).equals(menu.get(i).get("id"))) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		idle();
		// The check catches a tap that did not change the main screen.
		Fragment dm = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		assertTrue(dm instanceof DeviceManagerFragment);
		return (DeviceManagerFragment) dm;
	}

	static Fragment top(Fragment parent) {
		// The uppermost screen in the device manager's right pane, or null before the pane is
		// filled.
		return parent.getChildFragmentManager().findFragmentById(R.id.right_fragment);
	}

	/** Opens the remote configuration list of the first device and waits for its capability query. */
	TeleConfigListFragment openTeleConfig() throws Exception {
		final DeviceManagerFragment dm = openDeviceManager();
		// The first device's settings pane appears asynchronously after the manager opens, so it
		// is awaited before its remote-config row is tapped.
		waitFor(() -> top(dm) instanceof DeviceSettingFragment);
		top(dm).getView().findViewById(R.id.devicemanager_remoteconfig_layout).performClick();
		idle();
		final TeleConfigListFragment tcl = (TeleConfigListFragment) top(dm);
		// The list queries the device's capabilities behind a progress dialog; the helper returns
		// only once that dialog is gone.
		waitFor(() -> !busy(tcl));
		return tcl;
	}

	/** True while the fragment's wait dialog shows. */
	static boolean busy(Fragment f) throws Exception {
		// The field is declared on BaseFragment, so f must be a BaseFragment subclass or Field.get
		// throws IllegalArgumentException. A null dialog counts as not busy.
		Field p = com.mm.common.baseClass.BaseFragment.class.getDeclaredField("mProgressDialog");
		p.setAccessible(true);
		android.app.Dialog d = (android.app.Dialog) p.get(f);
		return d != null && d.isShowing();
	}

	static List<String> rows(TeleConfigListFragment f) {
		// Builds each row view fresh from the adapter. A visible changel_item_cname marks a group
		// title and is read as is; otherwise the item name is prefixed with two spaces, so "Alarm"
		// and "  Local alarm" are told apart.
		ListView lv = (ListView) f.getView().findViewById(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView cn = (TextView) v.findViewById(R.id.changel_item_cname);
			TextView dn = (TextView) v.findViewById(R.id.changel_item_dname);
			out.add(cn.getVisibility() == View.VISIBLE ? cn.getText().toString() : "  " + dn.getText());
		}
		return out;
	}

	static void clickRow(TeleConfigListFragment f, String title) {
		ListView lv = (ListView) f.getView().findViewById(android.R.id.list);
		// A group title is tried first, then an item with the two-space prefix; on failure the
		// assertion message lists every row.
		int i = rows(f).indexOf(title);
		if (i < 0) i = rows(f).indexOf("  " + title);
		assertTrue(title + " in " + rows(f), i >= 0);
		lv.performItemClick(null, i, i);
		idle();
	}

	/** Opens an item of the list and waits for its screen. */
	static Fragment openItem(TeleConfigListFragment tcl, String item) throws Exception {
		// The manager is taken before the tap. The helper waits until the right pane holds
		// something other than the list, then idles once more so the new screen's first posted
		// work runs.
		final FragmentManager fm = tcl.getFragmentManager();
		clickRow(tcl, item);
		waitFor(() -> fm.findFragmentById(R.id.right_fragment) != tcl);
		idle();
		return fm.findFragmentById(R.id.right_fragment);
	}

	/** The title's back button. */
	static void back(Fragment f) {
		// Screens here close through their title's left image.
		click(f, R.id.title_left_image);
	}

	/** From the device's settings pane, the list of the screen behind one of its rows. */
	static ListView openList(DeviceManagerFragment dm, int row, Class<?> screen) throws Exception {
		// The two waits are both needed: the settings pane and the tapped row's screen are each
		// put in place asynchronously, and each is awaited by its class before the list is read
		// from R.id.common_list.
		waitFor(() -> top(dm) instanceof DeviceSettingFragment);
		click(top(dm), row);
		waitFor(() -> screen.isInstance(top(dm)));
		return (ListView) top(dm).getView().findViewById(R.id.common_list);
	}

	static void click(Fragment f, int id) {
		// The view is looked up in the fragment's own view, so an id that is missing there throws
		// NullPointerException.
		f.getView().findViewById(id).performClick();
		idle();
	}

	/** Taps save and waits for the toast that reports the result. */
	static String save(Fragment f) throws Exception {
		// The toast record is cleared first so the wait sees only the toast this save produces.
		// Any toast ends the wait, success or error, and its text is returned for comparison with
		// saved().
		ShadowToast.reset();
		click(f, R.id.title_right_image);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String saved() {
		// The success text that saves are compared against.
		return RuntimeEnvironment.getApplication().getString(R.string.common_msg_save_cfg_success);
	}

	static void type(Fragment f, int id, String text) {
		((TextView) f.getView().findViewById(id)).setText(text);
	}

	static TeleConfigListFragment expanded(TeleConfigListFragment tcl) {
		// Groups are tapped in this order only when present. A tap toggles a group, as
		// menuGroupsFollowDeviceCaps shows, so calling this on an already expanded list collapses
		// it again. Titles are matched by their exact English text.
		for (String g : new String[] {"Account", "Storage", "Camera", "Alarm", "Video detection"}) {
			if (rows(tcl).contains(g)) clickRow(tcl, g);
		}
		return tcl;
	}

	static String string(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	static Fragment current(FragmentManager fm) {
		// Same as top(), but from a fragment manager kept by the test.
		return fm.findFragmentById(R.id.right_fragment);
	}

	/** Taps a row of a channel or weekday list (android.R.id.list). */
	static void pick(Fragment f, int position) {
		ListView lv = (ListView) f.getView().findViewById(android.R.id.list);
		// A freshly built row view is passed as the clicked view, for lists whose listener reads
		// the view rather than only the position.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** The week chart's bars as "day begin-end" strings (DetectShowFragment's map drawn by DetectView). */
	@SuppressWarnings("unchecked")
	static List<String> chart(Fragment show) throws Exception {
		// mTimeMap is read by reflection. Keys are day labels and values the periods of that day;
		// each period is printed with two-digit fields, so 8:00 to 17:30 gives "<day>
		// 08:00-17:30". The order follows the map's own iteration.
		Field f = DetectShowFragment.class.getDeclaredField("mTimeMap");
		f.setAccessible(true);
		List<String> out = new ArrayList<String>();
		for (Map.Entry<String, List<SetTime>> e
				: ((Map<String, List<SetTime>>) f.get(show)).entrySet()) {
			for (SetTime t : e.getValue()) {
				out.add(String.format("%s %02d:%02d-%02d:%02d", e.getKey(), t.startTime.hour, t.startTime.minute, t.endTime.hour, t.endTime.minute));
			}
		}
		return out;
	}

	// ---- jobs ----

	@Test
	public void menuGroupsFollowDeviceCaps() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		TeleConfigListFragment tcl = openTeleConfig();
		// The four-channel device shows five collapsed groups, in this order.
		assertEquals(Arrays.asList("Video detection", "Alarm", "Camera", "Storage", "Account"), rows(tcl));
		expanded(tcl);
		// 4 alarm inputs: alarm group shown; no flash light on this device
		assertTrue(rows(tcl).contains("  Local alarm"));
		assertFalse(rows(tcl).contains("  Flash light"));
		assertFalse(rows(tcl).contains("  PIR alarm"));
		// A second tap on the group title collapses it, and its items leave the list.
		clickRow(tcl, "Alarm");
		assertFalse(rows(tcl).contains("  Local alarm"));
		// the list's view built again (back from a screen that replaced it) shows each group once
		FragmentManager fm = tcl.getFragmentManager();
		// Detaching and attaching rebuilds the fragment's view, as returning from a screen that
		// replaced it would; commitNow applies each step at once.
		fm.beginTransaction().detach(tcl).commitNow();
		fm.beginTransaction().attach(tcl).commitNow();
		waitFor(() -> !busy(tcl));
		// After the repeated query, each group is listed once, not doubled.
		assertEquals(Arrays.asList("Video detection", "Alarm", "Camera", "Storage", "Account"), rows(tcl));
	}

	@Test
	public void flashLightItemOnlyWithFlashAndAlarmGroupOnlyWithInputs() throws Exception {
		addDevice("IPC", "127.0.0.3", "admin123", "Garden");
		TeleConfigListFragment tcl = expanded(openTeleConfig());
		assertTrue(rows(tcl).toString(), rows(tcl).contains("  Flash light"));
		Fragment f = openItem(tcl, "Flash light");
		assertTrue(f instanceof com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.flashlight.FlashlightConfigFragment);
		// Enable is toggled and saved; the reopened screen shows the switch selected.
		click(f, R.id.enable_layout);
		assertEquals(saved(), save(f));
		back(f);
		f = openItem(tcl, "Flash light");
		assertTrue(f.getView().findViewById(R.id.enable_btn).isSelected());
	}

	@Test
	public void motionDetectEnableSavedAndReadBack() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		TeleConfigListFragment tcl = expanded(openTeleConfig());
		Fragment f = openItem(tcl, "Motion detection");
		// The starting state is recorded so the test checks a toggle, not a fixed value.
		boolean was = f.getView().findViewById(R.id.enable_btn).isSelected();
		click(f, R.id.motion_enable_layout);
		assertEquals(saved(), save(f));
		back(f);
		f = openItem(tcl, "Motion detection");
		// The reopened screen shows the opposite of the starting state, so the save reached the
		// device and was read back.
		assertEquals(!was, f.getView().findViewById(R.id.enable_btn).isSelected());
		// the device goes away: the save reports failure
		com.company.NetSDK.INetSDK.setOnline("127.0.0.2", 37777, false);
		// With the device offline the save reports something other than the success text. The
		// finally block puts it back online so later steps and tests find it reachable.
		try {
			click(f, R.id.motion_enable_layout);
			assertNotEquals(saved(), save(f));
		} finally {
			com.company.NetSDK.INetSDK.setOnline("127.0.0.2", 37777, true);
		}
	}

	@Test
	public void encodeBitRateRangeAndSave() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		TeleConfigListFragment tcl = expanded(openTeleConfig());
		Fragment f = openItem(tcl, "Encode");
		// The screen opens on the first channel, Entrance.
		assertEquals("Entrance", ((TextView) f.getView().findViewById(R.id.channel_name_text)).getText().toString());
		// the screen opens on the sub stream: its range is the device's 64~2048
		type(f, R.id.bitrate_text, "99999");
		// The out-of-range value is refused with a toast; only its ending, the device's range, is
		// compared.
		String msg = save(f);
		assertTrue(msg, msg.endsWith("64~2048"));
		type(f, R.id.bitrate_text, "1024");
		type(f, R.id.channel_name_text, "Front gate");
		// switching streams keeps the typed name for this channel
		click(f, R.id.tab_main);
		click(f, R.id.tab_sub);
		assertEquals("Front gate", ((TextView) f.getView().findViewById(R.id.channel_name_text)).getText().toString());
		assertEquals(saved(), save(f));
		// getLastDevice gives the device just added; the typed name is saved into the channel
		// table for channel 0 only, while channel 1 keeps Parking.
		int did = DeviceManager.instance().getLastDevice().getId();
		assertEquals("Front gate", ChannelManager.instance().getChannelByDIDAndNum(did, 0).getName());
		assertEquals("Parking", ChannelManager.instance().getChannelByDIDAndNum(did, 1).getName());
		back(f);
		f = openItem(tcl, "Encode");
		// A freshly opened screen shows both the new name and the saved 1024.
		assertEquals("Front gate", ((TextView) f.getView().findViewById(R.id.channel_name_text)).getText().toString());
		assertEquals("1024", ((TextView) f.getView().findViewById(R.id.bitrate_text)).getText().toString());
	}

	@Test
	public void passwordRulesThenChangeUsedAtNextLogin() throws Exception {
		int id = addDevice("IPC", "127.0.0.3", "admin123", "Garden");
		TeleConfigListFragment tcl = expanded(openTeleConfig());
		Fragment f = openItem(tcl, "Modify password");
		type(f, R.id.password_old_text, "admin123");
		type(f, R.id.password_new_text, "abc");
		type(f, R.id.password_confirm_text, "abc");
		// A three-letter new password breaks a rule, so the save reports something other than
		// success; that message is kept to tell it from the next one.
		String rule = save(f);
		assertNotEquals(saved(), rule);
		type(f, R.id.password_new_text, "Garden2024");
		type(f, R.id.password_confirm_text, "Garden2025");
		// A confirm that differs from the new password gives a different message than the rule.
		assertNotEquals(rule, save(f));
		// the device checks the old password
		type(f, R.id.password_old_text, "wrong999");
		// With a wrong old password the stored password stays admin123; save() only waits for the
		// toast.
		type(f, R.id.password_confirm_text, "Garden2024");
		save(f);
		assertEquals("admin123", DeviceManager.instance().getDeviceByID(id).getPassWord());
		type(f, R.id.password_old_text, "admin123");
		save(f);
		// Once the old password is right, the app stores the new password for the device
		// asynchronously, and the edit screen closes back to the list.
		waitFor(() -> "Garden2024".equals(DeviceManager.instance().getDeviceByID(id).getPassWord()));
		waitFor(() -> tcl.getFragmentManager().findFragmentById(R.id.right_fragment) == tcl);
		// the next login uses the new password; then the password is changed back
		Fragment m = openItem(tcl, "Motion detection");
		// Opening motion detection logs in to the device again, with the stored new password.
		assertTrue(m instanceof com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment);
		back(m);
		f = openItem(tcl, "Modify password");
		type(f, R.id.password_old_text, "Garden2024");
		type(f, R.id.password_new_text, "admin123");
		type(f, R.id.password_confirm_text, "admin123");
		save(f);
		// The password is changed back, and the stored value is awaited before the test ends.
		waitFor(() -> "admin123".equals(DeviceManager.instance().getDeviceByID(id).getPassWord()));
	}

	@Test
	public void diskInfoShowsStatusAndSpace() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		final DeviceManagerFragment dm = openDeviceManager();
		ListView lv = openList(dm, R.id.devicemanager_hdd_layout, com.mm.android.direct.gdmsspad.diskInfo.DeviceDiskInfoListFragment.class);
		// Items begin after the list's header views; the device reports two disks, so the count is
		// headers plus 2.
		int first = lv.getHeaderViewsCount();
		assertEquals(first + 2, lv.getAdapter().getCount());
		lv.performItemClick(null, first, first);
		idle();
		View v = top(dm).getView();
		// Tapping the first disk shows its free and total space with two decimals and a G suffix,
		// along with a non-empty state.
		assertEquals("803.07 G", ((TextView) v.findViewById(R.id.devicemanager_device_disk_free_capacity_text)).getText().toString());
		assertEquals("1863.02 G", ((TextView) v.findViewById(R.id.devicemanager_device_disk_total_capacity_text)).getText().toString());
		assertTrue(((TextView) v.findViewById(R.id.devicemanager_device_disk_state_text)).getText().length() > 0);
	}

	@Test
	public void alarmOutSwitchesOneOutput() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		final DeviceManagerFragment dm = openDeviceManager();
		ListView lv = openList(dm, R.id.devicemanager_alarmcontrol_layout, com.mm.android.direct.gdmsspad.alarmOut.AlarmOutFragment.class);
		int first = lv.getHeaderViewsCount();
		// Two outputs are listed, and the first starts off.
		assertEquals(first + 2, lv.getAdapter().getCount());
		View sw = lv.getAdapter().getView(first, null, lv).findViewById(R.id.device_check);
		assertFalse(sw.isSelected());
		sw.performClick();
		// The row view is built again on each check because the switch state comes from the
		// adapter's data, not from the view fetched earlier.
		waitFor(() -> lv.getAdapter().getView(first, null, lv).findViewById(R.id.device_check).isSelected());
		assertFalse(lv.getAdapter().getView(first + 1, null, lv).findViewById(R.id.device_check).isSelected());
		// the device goes away: the second output's tap fails; once it is back, the next tap turns it on
		com.company.NetSDK.INetSDK.setOnline("127.0.0.2", 37777, false);
		try {
			lv.getAdapter().getView(first + 1, null, lv).findViewById(R.id.device_check).performClick();
			// the failed reply has come back once the tasks queued before this one are done
			FutureTask<Void> replied = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(replied);
			replied.get();
			// idle then applies what that task posted to the main looper.
			idle();
		} finally {
			com.company.NetSDK.INetSDK.setOnline("127.0.0.2", 37777, true);
		}
		// The failed tap leaves the second output off.
		assertFalse(lv.getAdapter().getView(first + 1, null, lv).findViewById(R.id.device_check).isSelected());
		lv.getAdapter().getView(first + 1, null, lv).findViewById(R.id.device_check).performClick();
		waitFor(() -> lv.getAdapter().getView(first + 1, null, lv).findViewById(R.id.device_check).isSelected());
		// read back from the device: open the screen again
		top(dm).getFragmentManager().popBackStackImmediate();
		// Popping the back stack leaves the settings pane on top, so openList can tap the row
		// again and get a screen that reads the state afresh.
		ListView lv2 = openList(dm, R.id.devicemanager_alarmcontrol_layout, com.mm.android.direct.gdmsspad.alarmOut.AlarmOutFragment.class);
		// The first output, turned on earlier, is read back as on.
		assertTrue(lv2.getAdapter().getView(first, null, lv2).findViewById(R.id.device_check).isSelected());
	}

	@Test
	public void blindDetectDelayAndScheduleSavedAndReadBack() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		TeleConfigListFragment tcl = expanded(openTeleConfig());
		FragmentManager fm = tcl.getFragmentManager();
		// The blind-detection title comes from resources rather than a literal, unlike the other
		// item names here.
		String item = string(R.string.remote_type_video_detect_blind);
		Fragment f = openItem(tcl, item);
		boolean was = f.getView().findViewById(R.id.enable_btn).isSelected();
		click(f, R.id.blind_enable_layout);
		// the record delay picker takes 10..300 s only
		click(f, R.id.more_config_btn_layout);
		// More settings opens the hidden rows before the record delay row is tapped.
		click(f, R.id.record_time_layout);
		Fragment d = current(fm);
		assertTrue(d instanceof DelaySettingFragment);
		type(d, R.id.time_text, "5");
		// The toast record is reset so only the refusal toast of 5 can satisfy the check below.
		ShadowToast.reset();
		click(d, R.id.confirm_btn);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// A refused value leaves the picker on top.
		assertSame(d, current(fm));
		type(d, R.id.time_text, "120");
		click(d, R.id.confirm_btn);
		// 120 is accepted: the picker closes and the row reads 120 with the seconds unit.
		assertSame(f, current(fm));
		assertEquals("120" + string(R.string.remote_second), text(f, R.id.record_time_text));
		// schedule: week view -> editor; Sunday's first period 08:00-17:30 switched on, copied to every day
		click(f, R.id.detect_time_layout);
		// The week chart starts empty for this channel.
		Fragment show = current(fm);
		assertTrue(show instanceof DetectShowFragment);
		assertEquals(new ArrayList<String>(), chart(show));
		click(show, R.id.title_right_image);
		Fragment ed = current(fm);
		assertTrue(ed instanceof DetectSettingFragment);
		click(ed, R.id.detect_time1_layout);
		Fragment date = current(fm);
		TimePicker from = (TimePicker) date.getView().findViewById(R.id.timePicker);
		TimePicker to = (TimePicker) date.getView().findViewById(R.id.timePicker2);
		from.setCurrentHour(8);
		from.setCurrentMinute(0);
		to.setCurrentHour(17);
		to.setCurrentMinute(30);
		click(date, R.id.date_ok);
		assertSame(ed, current(fm));
		// The editor shows seconds, and an end minute closes at :59, so 17:30 reads 17:30:59.
		assertEquals("08:00:00-17:30:59", text(ed, R.id.detect_time1));
		click(ed, R.id.detect_time1_check);
		click(ed, R.id.detect_copy_layout);
		Fragment days = current(fm);
		// Row 0 of the day list copies the period to every day: the chart then holds seven bars,
		// the seventh ending 08:00-17:30.
		pick(days, 0);
		click(days, R.id.title_right_image);
		back(ed);
		assertSame(show, current(fm));
		assertEquals(7, chart(show).size());
		assertTrue(chart(show).toString(), chart(show).get(6).endsWith(" 08:00-17:30"));
		back(show);
		// Save sits on the detection screen, so the schedule screens are closed first.
		assertEquals(saved(), save(f));
		back(f);
		f = openItem(tcl, item);
		// The reopened screen shows the toggled enable, the 120 s delay and, below, seven bars
		// again.
		assertEquals(!was, f.getView().findViewById(R.id.enable_btn).isSelected());
		assertEquals("120" + string(R.string.remote_second), text(f, R.id.record_time_text));
		click(f, R.id.detect_time_layout);
		assertEquals(7, chart(current(fm)).size());
	}

	@Test
	public void oneChannelDeviceStillPicksItsAlarmOutputsInDetection() throws Exception {
		addDevice("IPC", "127.0.0.3", "admin123", "Garden");
		TeleConfigListFragment tcl = expanded(openTeleConfig());
		for (String item : new String[] {string(R.string.remote_type_video_detect_blind), "Motion detection"}) {
			Fragment f = openItem(tcl, item);
			// With one channel the channel chooser is hidden, while the alarm-output chooser still
			// shows, for both blind and motion detection.
			assertEquals(item, View.GONE, f.getView().findViewById(R.id.channel_choose_layout).getVisibility());
			assertEquals(item, View.VISIBLE, f.getView().findViewById(R.id.alarmout_channel_layout).getVisibility());
			back(f);
		}
	}

	/** A config reply that comes back after the tablet was turned (the screen built again) is dropped. */
	@Test
	public void configRepliesAfterTheScreenIsRebuiltAreDropped() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		for (String item : new String[] {string(R.string.remote_type_video_detect_blind), "Motion detection"}) {
			TeleConfigListFragment tcl = expanded(openTeleConfig());
			FragmentManager fm = tcl.getFragmentManager();
			Fragment f = openItem(tcl, item);
			// A task blocking on hold occupies the serial executor, so the config query that
			// picking channel 1 starts queues behind it and cannot reply yet.
			CountDownLatch hold = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			});
			click(f, R.id.channel_choose_layout);
			pick(current(fm), 1);
			// recreate destroys the activity and builds a new one with new fragments while the
			// reply is still held back.
			mainCtl.recreate();
			// Releases the block, then waits on an empty task queued after the query, so its reply
			// has been produced before idle delivers it.
			hold.countDown();
			FutureTask<Void> replied = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(replied);
			replied.get();
			idle();
			// The old screen is left with no activity after the rebuild.
			assertNull(item, f.getActivity());
		}
	}

	@Test
	public void alarmLinkagesSavedPerInputAndPickerRefetches() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		TeleConfigListFragment tcl = expanded(openTeleConfig());
		FragmentManager fm = tcl.getFragmentManager();
		// The same steps run for four alarm items, whose titles come from resources.
		for (int res : new int[] {R.string.remote_type_alarm_local, R.string.remote_type_alarm_network,
				R.string.remote_type_alarm_ipc_outside, R.string.remote_type_alarm_ipc_outline}) {
			String item = string(res);
			Fragment f = openItem(tcl, item);
			String first = text(f, R.id.alarm_channel);
			// The first input's name and startup state are recorded for the comparisons below.
			boolean was = f.getView().findViewById(R.id.alarm_startup).isSelected();
			// the picker refetches the third input/channel; its switch is changed and saved
			click(f, R.id.alarm_channel_layout);
			// Row 2 refetches the third input behind the busy dialog; once the dialog is gone, its
			// name must differ from the first input's.
			pick(current(fm), 2);
			final Fragment cf = f;
			waitFor(() -> !busy(cf));
			String third = text(f, R.id.alarm_channel);
			assertNotEquals(item, first, third);
			// Startup is toggled, and the dejitter time is set to 30 through the same number
			// picker used for delays.
			click(f, R.id.alarm_startup_layout);
			click(f, R.id.alarm_dejitter_layout);
			type(current(fm), R.id.time_text, "30");
			click(current(fm), R.id.confirm_btn);
			assertEquals(item, saved(), save(f));
			back(f);
			f = openItem(tcl, item);
			// The reopened screen shows the first input with its startup unchanged, so the save
			// went to the third input only.
			assertEquals(item, was, f.getView().findViewById(R.id.alarm_startup).isSelected());
			click(f, R.id.alarm_channel_layout);
			pick(current(fm), 2);
			final Fragment rf = f;
			waitFor(() -> !busy(rf));
			// Picking the third input again shows its saved name, toggled startup and 30 s
			// dejitter.
			assertEquals(item, third, text(f, R.id.alarm_channel));
			assertEquals(item, !was, f.getView().findViewById(R.id.alarm_startup).isSelected());
			assertEquals(item, "30" + string(R.string.remote_second), text(f, R.id.alarm_dejitter));
			// the device goes away while the first input is picked: a save then still goes to the third
			com.company.NetSDK.INetSDK.setOnline("127.0.0.2", 37777, false);
			// The failed fetch of the first input leaves the screen on the third input's data, so
			// the save below rewrites the third.
			try {
				click(f, R.id.alarm_channel_layout);
				pick(current(fm), 0);
				waitFor(() -> !busy(rf));
			} finally {
				com.company.NetSDK.INetSDK.setOnline("127.0.0.2", 37777, true);
			}
			assertEquals(item, saved(), save(f));
			back(f);
			f = openItem(tcl, item);
			// The first input still shows its old state after that save.
			assertEquals(item, was, f.getView().findViewById(R.id.alarm_startup).isSelected());
			back(f);
		}
	}

	@Test
	public void recordPlanDayEditorCopiesToOtherDays() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		TeleConfigListFragment tcl = expanded(openTeleConfig());
		FragmentManager fm = tcl.getFragmentManager();
		String item = string(R.string.remote_type_storage_time);
		Fragment f = openItem(tcl, item);
		// second channel from the picker, then its day editor
		click(f, R.id.channel_choose_layout);
		// Row 1 is the second channel, Parking, fetched from the device behind the busy dialog.
		pick(current(fm), 1);
		final Fragment cf = f;
		waitFor(() -> !busy(cf));
		assertEquals("Parking", text(f, R.id.channel_choose_text));
		// The title's right button opens the day editor for the chosen channel.
		click(f, R.id.title_right_image);
		Fragment ed = current(fm);
		assertTrue(ed instanceof RecordPlanSettingFragment);
		// Monday (from the day list): period 1 22:00-23:00 motion record, copied to Tuesday
		click(ed, R.id.detect_date_layout);
		// Row 1 of the day list is the second week_short label, and the editor shows it as the
		// day.
		pick(current(fm), 1);
		assertEquals(getWeek()[1], text(ed, R.id.detect_date));
		click(ed, R.id.detect_time1_layout);
		Fragment date = current(fm);
		((TimePicker) date.getView().findViewById(R.id.timePicker)).setCurrentHour(22);
		((TimePicker) date.getView().findViewById(R.id.timePicker)).setCurrentMinute(0);
		((TimePicker) date.getView().findViewById(R.id.timePicker2)).setCurrentHour(23);
		((TimePicker) date.getView().findViewById(R.id.timePicker2)).setCurrentMinute(0);
		click(date, R.id.date_ok);
		// Turns on motion recording for period 1; the read-back checks it by the view's tag.
		click(ed, R.id.time1_motion);
		click(ed, R.id.detect_copy_layout);
		// In the copy list row 0 stands for all days, as in blind detection, so row 3 matches
		// index 2 of the day list, the day read back below.
		pick(current(fm), 3);
		click(current(fm), R.id.title_right_image);
		// Save sits on the day editor, not the plan screen.
		assertEquals(saved(), save(ed));
		back(ed);
		back(f);
		// read back: channel 2's Tuesday holds the copy, channel 1 is untouched
		f = openItem(tcl, item);
		click(f, R.id.channel_choose_layout);
		pick(current(fm), 1);
		final Fragment rf = f;
		waitFor(() -> !busy(rf));
		click(f, R.id.title_right_image);
		ed = current(fm);
		click(ed, R.id.detect_date_layout);
		pick(current(fm), 2);
		assertEquals("22:00:00-23:00:59", text(ed, R.id.detect_time1));
		// Record kinds are toggles whose tag reads "on" or "off": motion was turned on and alarm
		// left off.
		assertEquals("on", ed.getView().findViewById(R.id.time1_motion).getTag());
		assertEquals("off", ed.getView().findViewById(R.id.time1_alarm).getTag());
		back(ed);
		// the device goes away while channel 1 is picked: the screen and a save stay on channel 2
		com.company.NetSDK.INetSDK.setOnline("127.0.0.2", 37777, false);
		try {
			click(f, R.id.channel_choose_layout);
			pick(current(fm), 0);
			waitFor(() -> !busy(rf));
		} finally {
			com.company.NetSDK.INetSDK.setOnline("127.0.0.2", 37777, true);
		}
		// The failed fetch of channel 1 leaves the chooser on Parking.
		assertEquals("Parking", text(f, R.id.channel_choose_text));
		click(f, R.id.title_right_image);
		// Saving from the editor writes channel 2's plan again, not channel 1's.
		assertEquals(saved(), save(current(fm)));
		back(current(fm));
		back(f);
		// A fresh screen opens on the first channel, whose day 2 never got the 22:00 period.
		f = openItem(tcl, item);
		click(f, R.id.title_right_image);
		ed = current(fm);
		click(ed, R.id.detect_date_layout);
		pick(current(fm), 2);
		assertNotEquals("22:00:00-23:00:59", text(ed, R.id.detect_time1));
	}

	static String[] getWeek() {
		// The short day labels the day list shows; index 1 is the label the editor shows after row
		// 1 is picked.
		return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.week_short);
	}

	@Test
	public void motionSensitivityScheduleAndAreaOverTheLivePicture() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		TeleConfigListFragment tcl = expanded(openTeleConfig());
		FragmentManager fm = tcl.getFragmentManager();
		String item = string(R.string.remote_type_video_detect_motion);
		Fragment f = openItem(tcl, item);
		click(f, R.id.more_config_btn_layout);
		// sensitivity 1..6
		click(f, R.id.level_layout);
		// 9 is outside 1 to 6, so the picker stays on top; 5 is accepted and shown.
		type(current(fm), R.id.time_text, "9");
		click(current(fm), R.id.confirm_btn);
		assertTrue(current(fm) instanceof DelaySettingFragment);
		type(current(fm), R.id.time_text, "5");
		click(current(fm), R.id.confirm_btn);
		assertEquals("5", text(f, R.id.level_text));
		// area: the channel plays under the grid; a drag marks a block of cells
		click(f, R.id.region_layout);
		// The area screen plays the channel under the grid.
		Fragment area = current(fm);
		assertTrue(area instanceof DetectAreaFragment);
		final PlayWindow pw = (PlayWindow) area.getView().findViewById(R.id.playwindow);
		// Waits until window 0 reports player status 0, the same condition playNvr waits for,
		// before touching the grid.
		waitFor(() -> pw.getPlayerStatus(0) == 0);
		View grid = area.getView().findViewById(R.id.motion_areaView);
		// The grid needs a size before it can map touches to cells; the drag runs from (5, 5) to
		// (25, 15), after which cell [1][2] reads 1 and [2][3] stays 0.
		grid.layout(0, 0, 220, 180);
		touch(grid, MotionEvent.ACTION_DOWN, 5, 5);
		touch(grid, MotionEvent.ACTION_MOVE, 25, 15);
		touch(grid, MotionEvent.ACTION_UP, 25, 15);
		byte[][] cells = ((MotionAreaView) grid).getAreas();
		assertEquals(1, cells[1][2]);
		assertEquals(0, cells[2][3]);
		back(area);
		// schedule: Sunday's first period switched on
		click(f, R.id.detect_time_layout);
		Fragment show = current(fm);
		click(show, R.id.title_right_image);
		Fragment ed = current(fm);
		// Only period 1 of the first day is switched on, which gives one bar.
		click(ed, R.id.detect_time1_check);
		back(ed);
		assertEquals(1, chart(show).size());
		back(show);
		assertEquals(saved(), save(f));
		back(f);
		// The reopened screen reads the sensitivity, the schedule and the area back from the
		// device.
		f = openItem(tcl, item);
		assertEquals("5", text(f, R.id.level_text));
		click(f, R.id.detect_time_layout);
		assertEquals(1, chart(current(fm)).size());
		back(current(fm));
		click(f, R.id.more_config_btn_layout);
		click(f, R.id.region_layout);
		area = current(fm);
		cells = ((MotionAreaView) area.getView()
				.findViewById(R.id.motion_areaView)).getAreas();
		assertEquals(1, cells[1][2]);
		assertEquals(0, cells[2][3]);
	}

	static void touch(View v, int action, float x, float y) {
		// Times are zero and the event is recycled after dispatch; it goes straight to the view,
		// so no parent can intercept it.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void alarmOutRenamedByLongPress() throws Exception {
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		final DeviceManagerFragment dm = openDeviceManager();
		ListView lv = openList(dm, R.id.devicemanager_alarmcontrol_layout, com.mm.android.direct.gdmsspad.alarmOut.AlarmOutFragment.class);
		int first = lv.getHeaderViewsCount();
		// A long press on the second output starts DialogActivity for a result, to rename it.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, first + 1, first + 1);
		Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DialogActivity.class.getName(), i.getComponent().getClassName());
		DialogActivity dialog = Robolectric.buildActivity(
				DialogActivity.class, i).setup().get();
		// a name another output has is refused
		String other = ((TextView) lv.getAdapter().getView(first, null, lv).findViewById(R.id.device_item_desc)).getText().toString();
		((TextView) dialog.findViewById(R.id.first_edit)).setText(other);
		// The first output's name is refused, and the dialog does not finish.
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertFalse(dialog.isFinishing());
		((TextView) dialog.findViewById(R.id.first_edit)).setText("Siren");
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertTrue(dialog.isFinishing());
		// The dialog's finish is delivered to the main activity with code 108 and no data, after
		// which the list shows the new name.
		shadowOf(activity).receiveResult(i, 108, null);
		idle();
		assertEquals("Siren", ((TextView) lv.getAdapter().getView(first + 1, null, lv).findViewById(R.id.device_item_desc)).getText().toString());
	}

	/**
	 * Shared by openDeviceManager, playNvr and the tests that recreate, pause or resume the main
	 * activity.
	 */
	ActivityController<MainActivity> mainCtl;

	/** Live preview (the app's start screen) playing the NVR's four channels from the device list. */
	LivePreviewFragment playNvr() throws Exception {
		// Stores a country so MainActivity starts no picker and stays on live preview, its start
		// screen.
		com.mm.logic.utility.SharedPreferUtility.setIsFirstSelectCountry(RuntimeEnvironment.getApplication(), "done");
		addDevice("NVR", "127.0.0.2", "admin123", "Entrance", "Parking", "Warehouse", "Office");
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		activity = mainCtl.get();
		idle();
		// LivePreviewFragment keeps a static instance, read here instead of searching the fragment
		// manager.
		final LivePreviewFragment live =
				LivePreviewFragment.instance;
		// The title's right button opens the device list; the first device's arrow expands it, and
		// start_parent plays its channels.
		activity.findViewById(R.id.title_right).performClick();
		idle();
		// shown() is needed because hidden tabs hold views with the same ids.
		ListView list = (ListView) shown(live.getView().findViewById(R.id.listview), R.id.list_tree);
		list.getAdapter().getView(0, null, list).findViewById(R.id.device_arrow).performClick();
		idle();
		shown(live.getView().findViewById(R.id.listview), R.id.start_parent).performClick();
		final PlayWindow grid = (PlayWindow) live.getView().findViewById(R.id.preview_window);
		// Playback has started once window 0 reports status 0.
		waitFor(() -> grid.getPlayerStatus(0) == 0);
		return live;
	}

	/** The shown view of that id under root (the device list keeps its hidden tabs). */
	static View shown(View root, int id) {
		// The first depth-first match that is visible along with all its ancestors (isShown);
		// copies of the id inside hidden tabs are skipped.
		if (root.getId() == id && root.isShown()) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = shown(((ViewGroup) root).getChildAt(i), id);
				if (v != null) return v;
			}
		}
		return null;
	}

	static SeekBar slider(View popup, int id, int value) {
		SeekBar bar = (SeekBar) popup.findViewById(id);
		bar.setProgress(value);
		// setProgress alone only moves the bar; calling onStopTrackingTouch runs the listener as a
		// finished drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		return bar;
	}

	@Test
	public void videoColourFromLivePreviewSetReadBackAndReset() throws Exception {
		LivePreviewFragment live = playNvr();
		final Fragment lf = live;
		// The colour popup opens after the device's values are fetched; brightness starts at 50.
		live.getView().findViewById(R.id.livepreview_imageadjustment_btn).performClick();
		waitFor(() -> !busy(lf));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(50, ((SeekBar) popup.findViewById(R.id.livepreview_brightness_slider)).getProgress());
		int[] ids = {R.id.livepreview_brightness_slider, R.id.livepreview_contrast_slider, R.id.livepreview_hue_slider,
				R.id.livepreview_saturation_slider};
		// Sets the four sliders to 60, 61, 62 and 63 in turn, waiting for each change to end
		// before the next.
		for (int i = 0; i < 4; i++) {
			slider(popup, ids[i], 60 + i);
			waitFor(() -> !busy(lf));
		}
		// read back: the sliders are moved away, the device's values come back on the next open
		for (int id : ids) ((SeekBar) popup.findViewById(id)).setProgress(0);
		// Reopening fetches the values again, and they must be 60 to 63 despite the sliders being
		// moved to 0.
		live.getView().findViewById(R.id.livepreview_imageadjustment_btn).performClick();
		waitFor(() -> !busy(lf));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < 4; i++) {
			assertEquals(60 + i, ((SeekBar) popup.findViewById(ids[i])).getProgress());
		}
		// Reset brings all four back to 50.
		popup.findViewById(R.id.livepreview_reset_btn).performClick();
		waitFor(() -> !busy(lf));
		live.getView().findViewById(R.id.livepreview_imageadjustment_btn).performClick();
		waitFor(() -> !busy(lf));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int id : ids) {
			assertEquals(50, ((SeekBar) popup.findViewById(id)).getProgress());
		}
	}

	/** Opens the preview stream settings screen of the selected window's sub stream as the stream menu does. */
	StreamCustomActivity openStreamCustom(
			LivePreviewFragment live) throws Exception {
		// The encoding popup's SD custom button starts StreamCustomActivity; the intent is
		// captured, and the main activity is paused as it would be while another activity covers
		// it.
		live.getView().findViewById(R.id.livepreview_encoding_btn).performClick();
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.livepreview_SD_custom_btn).performClick();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		mainCtl.pause();
		// The stream screen is built from the captured intent so it sees the extras live preview
		// passed.
		return Robolectric.buildActivity(StreamCustomActivity.class, next[0]).setup().get();
	}

	@Test
	public void previewStreamSettingsSavedAndReadBack() throws Exception {
		LivePreviewFragment live = playNvr();
		final StreamCustomActivity sc = openStreamCustom(live);
		TextView fps = (TextView) sc.findViewById(R.id.stream_feamrate_name);
		// The sub stream opens at 15 fps and D1.
		assertEquals("15", fps.getText().toString());
		assertEquals("D1", ((TextView) sc.findViewById(R.id.stream_resolution_name)).getText().toString());
		// frame rate 10 from the list (the device's caps are asked again)
		sc.findViewById(R.id.stream_feamrate_layout).performClick();
		idle();
		ListView lv = (ListView) sc.getSupportFragmentManager().findFragmentById(R.id.spinner_fragment).getView()
				.findViewById(R.id.common_list);
		// Position 9 after the headers is the choice the wait below expects to show as 10; the
		// text updates after the caps reply.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 9, 0);
		waitFor(() -> "10".equals(fps.getText().toString()));
		ShadowToast.reset();
		sc.findViewById(R.id.title_right).performClick();
		// Saving finishes the stream screen and toasts success.
		waitFor(() -> sc.isFinishing());
		assertEquals(saved(), ShadowToast.getTextOfLatestToast());
		// Resuming the main activity must bring window 0 back to playing before the screen is
		// opened again.
		mainCtl.resume();
		final PlayWindow grid = (PlayWindow) live.getView().findViewById(R.id.preview_window);
		waitFor(() -> grid.getPlayerStatus(0) == 0);
		StreamCustomActivity again = openStreamCustom(live);
		// The reopened screen reads the saved frame rate back from the device.
		assertEquals("10", ((TextView) again.findViewById(R.id.stream_feamrate_name)).getText().toString());
	}
}
