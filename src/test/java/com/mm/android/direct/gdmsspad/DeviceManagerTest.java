/*
 * Drives the device manager of MainActivity through Robolectric as a user would. Each test opens
 * the menu entry, taps views by id inside the right-hand pane of DeviceManagerFragment and fills
 * forms. It then checks the database through DeviceManager and ChannelManager, along with toasts,
 * dialogs and which fragment is shown. The helpers share the activity built in setUp and run the
 * main looper either for a fixed span (idle) or until a condition holds (waitFor). They also reset
 * the app's last-click time before each tap so consecutive taps are honoured. Scanner, QR and
 * add-device activities are built from the intents MainActivity starts, and their results are fed
 * back with receiveResult.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.client.android.ZxingView;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceEditFragment;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceInfo;
import com.mm.android.direct.gdmsspad.init.InitPwdFragment;
import com.mm.android.direct.gdmsspad.init.InitResultFragment;
import com.mm.android.direct.gdmsspad.deviceManager.QRCodeActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceEmptyFragment;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceSettingFragment;
import com.mm.android.direct.gdmsspad.alarmOut.AlarmOutFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.gdmsspad.diskInfo.DeviceDiskInfoListFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.gdmsspad.smartconfig.Step3Fragment;
import com.mm.uc.PlayWindow;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Device manager jobs, run from MainActivity's menu against the stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	/**
	 * setUp rebuilds this controller for each test, and tearDown uses it to take the activity
	 * through pause, stop and destroy.
	 */
	ActivityController<MainActivity> mc;
	MainActivity main;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		LaunchApp.deviceLike(app);
		// setup() runs create, start, resume and visible, so the menu list exists before the
		// helpers read it.
		mc = Robolectric.buildActivity(MainActivity.class).setup();
		main = mc.get();
		idle();
		// Drains every intent queued during startup, so later getNextStartedActivity calls return
		// only intents the test itself causes, such as the scanner taken by scan().
		while (shadowOf(app).getNextStartedActivity() != null) { } // the country choice
	}

	/** Live preview's players would go on into the next test, which has another database. */
	@After
	public void tearDown() {
		mc.pause().stop().destroy();
	}

	// ---- helpers ----

	static void idle() {
		// Runs main-looper tasks due within the next 400ms of scheduled time; work delayed longer
		// or done on other threads needs waitFor.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}

	/** Idles the main looper until the condition holds (worker threads run meanwhile). */
	static void waitFor(Callable<Boolean> c) throws Exception {
		// The budget is 15s of wall-clock time. Each pass advances the looper 100ms, checks the
		// condition, then sleeps 20ms of real time so background threads can progress. The
		// condition is checked before the timeout, so a success on the last pass still counts.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (c.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Taps the main menu row whose id is given (3 = device manager). */
	@SuppressWarnings("unchecked")
	DeviceManagerFragment openDeviceManager() throws Exception {
		// The row position is looked up in the activity's private list rather than assumed. If no
		// row has id 3, nothing is tapped and the method returns whatever fragment already sits in
		// main_fragment.
		Field f = MainActivity.class.getDeclaredField("mDataList");
		f.setAccessible(true);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) f.get(main);
		ListView menu = main.findViewById(R.id.function_list);
		for (int i = 0; i < rows.size(); i++) {
			if (Integer.valueOf(3).equals(rows.get(i).get("id"))) {
				// performItemClick does not go through tap(), so the click guard is reset here by
				// hand.
				noRecentTap();
				menu.performItemClick(null, i, i);
				break;
			}
		}
		idle();
		return (DeviceManagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	static Fragment pane(DeviceManagerFragment dmf) {
		// Idles first so pending fragment transactions commit before the right pane is looked up.
		idle();
		return dmf.getChildFragmentManager().findFragmentById(R.id.right_fragment);
	}

	static void click(Fragment f, int id) {
		View v = f.getView().findViewById(id);
		assertNotNull("view " + id, v);
		tap(v);
	}

	/** A user's tap: never within the app's double-tap guard of the previous one. */
	static void tap(View v) {
		// Setting the stored last-click time to 0 makes this click look far from any earlier one.
		noRecentTap();
		v.performClick();
		idle();
	}

	static void noRecentTap() {
		try {
			// The field is static, hence it is set with a null target.
			Field f = com.mm.android.direct.gdmsspad.utility.UIUtility.class.getDeclaredField("mLastClickTime");
			f.setAccessible(true);
			f.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Sets the text without idling; the screens read these fields when a button is clicked later.
	 */
	static void type(Fragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	/**
	 * Writes a device straight into the database, bypassing the UI, with port 37777, user admin
	 * and uid equal to the name. The channel count equals the names given, or one channel named
	 * ch1 when none are given. The returned id is read back through getLastDevice, so it depends
	 * on that returning the row just added.
	 */
	static int addStored(String name, String ip, String pwd, String... channels) {
		if (channels.length == 0) channels = new String[]{"ch1"};
		Device d = new Device();
		d.setDeviceName(name);
		d.setIp(ip);
		d.setPort("37777");
		d.setUserName("admin");
		d.setPassWord(pwd);
		d.setChannelCount(channels.length);
		d.setDeviceType(3);
		d.setPreviewType(1);
		d.setPlaybackType(2);
		d.setUid(name);
		DeviceManager.instance().addDevice(d);
		int id = DeviceManager.instance().getLastDevice().getId();
		ChannelManager.instance().insertChannelsByDid(id, channels);
		return id;
	}

	/** Device manager -> add device -> wired -> IP: the form, filled for the stand-in at ip. */
	DeviceEditFragment ipForm(DeviceManagerFragment dmf, String name, String ip, String pwd) {
		// Each click idles and each pane lookup idles again, so every screen's transaction has
		// committed before its buttons are searched.
		click(dmf, R.id.devicemanager_adddevice_btn);
		click(pane(dmf), R.id.add_device_type_wired);
		click(pane(dmf), R.id.device_type_ip);
		DeviceEditFragment form = (DeviceEditFragment) pane(dmf);
		type(form, R.id.devicemanager_name_edittext, name);
		type(form, R.id.devicemanager_adress_edittext, ip);
		type(form, R.id.devicemanager_username_edittext, "admin");
		type(form, R.id.devicemanager_password_edittext, pwd);
		return form;
	}

	// ---- jobs ----

	@Test
	public void listShowsDevicesSortsAndSelects() throws Exception {
		DeviceManagerFragment dmf = openDeviceManager();
		// With no devices stored, the right pane shows the empty fragment.
		assertTrue(pane(dmf) instanceof DeviceEmptyFragment);

		// The fragment is removed before rows are added, so the fresh instance switched in below
		// loads the list with both devices.
		main.getSupportFragmentManager().beginTransaction().remove(dmf).commitNow();
		addStored("Zeta", "127.0.0.2", "admin123");
		addStored("Alpha", "127.0.0.3", "admin123");
		dmf = new DeviceManagerFragment();
		main.switchContent(dmf);
		idle();
		ListView list = dmf.getView().findViewById(R.id.devicemanager_listview);
		// The adapter holds one item beyond the devices, hence the minus one: two stored devices
		// give a count of 3.
		assertEquals(2, list.getAdapter().getCount() - 1);
		// Once devices exist, the pane opens a device's settings instead of the empty view.
		assertTrue(pane(dmf) instanceof DeviceSettingFragment);
		// sort by name
		tap(dmf.getView().findViewById(R.id.devicemanager_sort_btn).findViewById(R.id.device_arrow));
		// After sorting by name, the first entry of the private mItems list wraps Alpha, although
		// Zeta was stored first.
		Device first = (Device) fieldOf(((List<?>) fieldOf(dmf, "mItems")).get(0), "device");
		assertEquals("Alpha", first.getDeviceName());
		// Position 0 holds the extra item, so position 2 is the second sorted device, Zeta; the
		// pane's deviceId argument shows which device it opened.
		list.performItemClick(list.getChildAt(2), 2, 2);
		idle();
		assertEquals("Zeta", DeviceManager.instance().getDeviceByID(
				pane(dmf).getArguments().getInt("deviceId")).getDeviceName());
	}

	@Test
	public void addByHandStartsLiveWithChannels() throws Exception {
		DeviceManagerFragment dmf = openDeviceManager();
		DeviceEditFragment form = ipForm(dmf, "Office", "127.0.0.2", "admin123");
		// The form has no channel fields, so the four channels and the first name, Entrance, are
		// filled in by the add flow itself, after the button saves the device.
		click(form, R.id.devicemanager_livepreview_btn);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof LivePreviewFragment);
		Device d = DeviceManager.instance().getLastDevice();
		assertEquals("Office", d.getDeviceName());
		assertEquals(4, d.getChannelCount());
		List<Channel> chs = ChannelManager.instance().getNormalChannelsByDid(d.getId());
		assertEquals("Entrance", chs.get(0).getName());
		// Every one of the four channel ids reaches the live preview fragment through its
		// arguments.
		assertEquals(4, main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)
				.getArguments().getIntegerArrayList("channelIds").size());
	}

	@Test
	public void formRefusesWrongPasswordDuplicatesAndBadPort() throws Exception {
		DeviceManagerFragment dmf = openDeviceManager();
		DeviceEditFragment form = ipForm(dmf, "Garden", "127.0.0.3", "wrong");
		click(form, R.id.devicemanager_livepreview_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		String msg = shownMessage();
		// The formatted message for 9 is turned into a pattern that accepts any digit from 1 to 5,
		// so the test passes whichever remaining-attempt count is shown.
		assertTrue(msg, msg.matches(main.getString(R.string.device_add_login_error_count, 9).replace("9", "[1-5]")));
		waitFor(() -> DeviceManager.instance().getAllDevice(0).isEmpty()); // the new row is not kept

		addStored("Garden", "127.0.0.3", "admin123");
		form = ipForm(dmf, "Other", "127.0.0.3", "admin123");
		click(form, R.id.devicemanager_livepreview_btn);
		assertEquals(main.getString(R.string.dev_msg_dev_exsit), ShadowToast.getTextOfLatestToast());

		form = ipForm(dmf, "Other", "127.0.0.2", "admin123");
		// 70000 is above the largest TCP port, 65535, so the port check refuses it with its own
		// toast.
		type(form, R.id.devicemanager_port_edittext, "70000");
		click(form, R.id.devicemanager_livepreview_btn);
		assertEquals(main.getString(R.string.dev_msg_port_invalid), ShadowToast.getTextOfLatestToast());
		// Only the Garden row added by addStored is left; none of the three refused forms stored
		// anything.
		assertEquals(1, DeviceManager.instance().getAllDevice(0).size());
	}


	@Test
	public void editSavesAndDeleteRemovesDevice() throws Exception {
		int id = addStored("Garden", "127.0.0.3", "admin123");
		DeviceManagerFragment dmf = openDeviceManager();
		// Editing from the settings pane and saving with the title's right button updates the row
		// in place under the same id, then returns to settings with the new title.
		click(pane(dmf), R.id.devicemanager_editdevice_layout);
		DeviceEditFragment form = (DeviceEditFragment) pane(dmf);
		type(form, R.id.devicemanager_name_edittext, "Back garden");
		click(form, R.id.title_right);
		assertEquals("Back garden", DeviceManager.instance().getDeviceByID(id).getDeviceName());
		assertTrue(pane(dmf) instanceof DeviceSettingFragment);
		assertEquals("Back garden", ((android.widget.TextView) pane(dmf).getView().findViewById(R.id.title_center)).getText().toString());

		// On the settings pane the title's right button asks to delete. The dialog's delete button
		// removes the device and its channels, and the empty pane follows since no device is left.
		click(pane(dmf), R.id.title_right);
		clickDialogButton(main.getString(R.string.common_title_del));
		assertNull(DeviceManager.instance().getDeviceByID(id));
		assertTrue(ChannelManager.instance().getChannelsByDid(id).isEmpty());
		assertTrue(pane(dmf) instanceof DeviceEmptyFragment);
	}

	@Test
	public void settingsPaneOpensAlarmOutDiskAndRemoteConfig() throws Exception {
		addStored("Garden", "127.0.0.3", "admin123");
		DeviceManagerFragment dmf = openDeviceManager();
		Fragment settings = pane(dmf);
		// The alarm-out and disk panes are awaited with waitFor, while remote config is checked
		// right after its click; each pane is popped off the child back stack to return to
		// settings before the next row is tapped.
		click(settings, R.id.devicemanager_alarmcontrol_layout);
		waitFor(() -> pane(dmf) instanceof AlarmOutFragment);
		dmf.getChildFragmentManager().popBackStackImmediate();
		click(pane(dmf), R.id.devicemanager_hdd_layout);
		waitFor(() -> pane(dmf) instanceof DeviceDiskInfoListFragment);
		dmf.getChildFragmentManager().popBackStackImmediate();
		click(pane(dmf), R.id.devicemanager_remoteconfig_layout);
		assertTrue(pane(dmf) instanceof TeleConfigListFragment);
	}

	@Test
	public void deviceCardExportsAndImportsByScan() throws Exception {
		addStored("Garden", "127.0.0.3", "admin123");
		addStored("Office", "127.0.0.2", "admin123");
		DeviceManagerFragment dmf = openDeviceManager();
		// Export: the QR button, the title button and then confirm_parent start QRCodeActivity,
		// which is built here from its intent and shows the card as a bitmap.
		click(dmf, R.id.devicemanager_qrcode_btn);
		click(pane(dmf), R.id.title_right);
		click(pane(dmf), R.id.confirm_parent);
		Intent shown = shadowOf(main).getNextStartedActivity();
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, shown).setup().get();
		idle();
		Bitmap card = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();

		// a fresh app: the card brings both devices in
		for (Device d : DeviceManager.instance().getAllDevice(0)) DeviceManager.instance().delDeviceById(d.getId());
		// Every device has been deleted just above, so the card has to recreate both; the add
		// pane's title button starts the scanner whose intent scan() consumes.
		click(dmf, R.id.devicemanager_adddevice_btn);
		click(pane(dmf), R.id.title_right);
		scan(card);
		assertEquals(2, DeviceManager.instance().getAllDevice(0).size());
		ListView list = dmf.getView().findViewById(R.id.devicemanager_listview);
		assertEquals(2, list.getAdapter().getCount() - 1);

		// a code that is no card
		click(dmf, R.id.devicemanager_adddevice_btn);
		// A QR code holding arbitrary text is refused with a toast and adds nothing.
		click(pane(dmf), R.id.title_right);
		scan(EncoderManager.encodeToQR("hello", 400));
		assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, DeviceManager.instance().getAllDevice(0).size());
	}

	@Test
	public void scanFillsSerialNumberIntoForm() throws Exception {
		DeviceManagerFragment dmf = openDeviceManager();
		click(dmf, R.id.devicemanager_adddevice_btn);
		click(pane(dmf), R.id.add_device_type_wired);
		click(pane(dmf), R.id.device_type_p2p);
		click(pane(dmf), R.id.devicemanager_qrcode_btn);
		// Only the text between SN: and the comma lands in the serial field.
		scan(EncoderManager.encodeToQR("ID:7;SN:IPC1CH0000002,X", 400));
		assertEquals("IPC1CH0000002", ((EditText) pane(dmf).getView().findViewById(R.id.devicemanager_sn_edittext)).getText().toString());
	}

	@Test
	public void lanSearchListsDevicesAndFillsForm() throws Exception {
		// Gives the app a connected Wi-Fi network with SSID Home before the search starts.
		wifiConnected();
		DeviceManagerFragment dmf = openDeviceManager();
		click(dmf, R.id.devicemanager_adddevice_btn);
		click(pane(dmf), R.id.add_device_type_net_search);
		Fragment search = pane(dmf);
		ListView list = search.getView().findViewById(R.id.device_listview);
		// Waits until at least four devices are found beyond the extra item at position 0, then
		// takes the row with the wanted serial; row stays -1 if none matches, which fails the next
		// assertion.
		waitFor(() -> list.getAdapter().getCount() - 1 >= 4);
		int row = -1;
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if ("IPC1CH0000002".equals(((DeviceInfo) list.getAdapter().getItem(i)).getSn())) row = i;
		}
		assertTrue(row > 0);
		// Selecting the row, then add_device and type_ip, carries the found device's address into
		// the IP form.
		list.performItemClick(null, row, row);
		click(search, R.id.add_device);
		click(search, R.id.type_ip);
		DeviceEditFragment form = (DeviceEditFragment) pane(dmf);
		assertEquals("127.0.0.3", ((EditText) form.getView().findViewById(R.id.devicemanager_adress_edittext)).getText().toString());
	}

	@Test
	public void cloudImportAddsAccountDevicesRefreshesAndLogsOut() throws Exception {
		DeviceManagerFragment dmf = openDeviceManager();
		click(dmf, R.id.devicemanager_adddevice_btn);
		click(pane(dmf), R.id.add_device_type_cloud);
		Fragment cloud = pane(dmf);
		// A wrong password first shows the login error toast and imports nothing.
		type(cloud, R.id.devicemanager_username_edittext, "demo@example.com");
		type(cloud, R.id.devicemanager_password_edittext, "nope");
		click(cloud, R.id.devicemanager_login_btn);
		waitFor(() -> main.getString(R.string.common_msg_pwd_modify_login_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());

		type(cloud, R.id.devicemanager_password_edittext, "demo1234");
		click(cloud, R.id.devicemanager_login_btn);
		View importRow = dmf.getView().findViewById(R.id.devicemanager_inportdevice_btn);
		waitFor(() -> importRow.getVisibility() == View.VISIBLE); // signed in: the left pane shows the account
		List<Device> got = DeviceManager.instance().getAllDevice(0);
		// Cloud devices are stored with their serial number in the ip field.
		assertEquals("NVR4CH0000001", got.get(0).getIp());

		// pull to refresh brings back a device removed here
		DeviceManager.instance().delDeviceById(got.get(0).getId());
		// Clears toasts so that waitFor sees the refresh toast from this call, not an older one.
		ShadowToast.reset();
		// Called directly, as the pull gesture would call it; the refresh brings the deleted
		// device back and the count returns to its earlier size.
		dmf.onRefresh();
		waitFor(() -> main.getString(R.string.ddns_dev_refresh).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(got.size(), DeviceManager.instance().getAllDevice(0).size());

		// The account row opens a popup window whose logout button signs out and hides the row
		// again.
		tap(importRow);
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.devicemanager_logout_btn));
		assertEquals(View.GONE, importRow.getVisibility());
	}

	@Test
	public void wiredInitialisationSetsPasswordThenLogsIn() throws Exception {
		DeviceManagerFragment dmf = openDeviceManager();
		click(dmf, R.id.devicemanager_adddevice_btn);
		click(pane(dmf), R.id.add_device_type_init_item);
		click(pane(dmf), R.id.device_type_wired);
		scan(EncoderManager.encodeToQR("SN:IPC1CH0000003", 400));
		Fragment edit = pane(dmf);
		assertEquals("IPC1CH0000003", ((EditText) edit.getView().findViewById(R.id.device_sn)).getText().toString());
		click(edit, R.id.devicemanager_next);
		waitFor(() -> pane(dmf) instanceof InitPwdFragment);
		Fragment pwd = pane(dmf);
		// A three-letter password is refused and the pane stays on the password step; the longer
		// mixed one below is accepted.
		type(pwd, R.id.device_password, "abc");
		type(pwd, R.id.device_password_again, "abc");
		click(pwd, R.id.devicemanager_next);
		assertTrue(pane(dmf) instanceof InitPwdFragment);
		type(pwd, R.id.device_password, "Stand1n2024");
		type(pwd, R.id.device_password_again, "Stand1n2024");
		click(pwd, R.id.devicemanager_next);
		waitFor(() -> pane(dmf) instanceof InitResultFragment);

		// After initialisation the device is added through the normal IP form with the new
		// password, and reaching live preview shows that the login worked.
		DeviceEditFragment form = ipForm(dmf, "New camera", "127.0.0.4", "Stand1n2024");
		click(form, R.id.devicemanager_livepreview_btn);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof LivePreviewFragment);
	}

	@Test
	public void wifiSmartConfigAddsDeviceOnceSeen() throws Exception {
		wifiConnected();
		DeviceManagerFragment dmf = openDeviceManager();
		click(dmf, R.id.devicemanager_adddevice_btn);
		click(pane(dmf), R.id.add_device_type_wifi);
		click(pane(dmf), R.id.device_type_wifi);
		Fragment form = pane(dmf);
		type(form, R.id.devicemanager_name_edittext, "Living");
		// no serial number yet: refused as such, the serial row takes the focus
		click(form, R.id.devicemanager_next);
		assertEquals(main.getString(R.string.dev_msg_sn_null), ShadowToast.getTextOfLatestToast());
		assertTrue(form.getView().findViewById(R.id.devicemanager_sn_edittext).isFocused());
		type(form, R.id.devicemanager_sn_edittext, "IPCWIFI000005");
		type(form, R.id.devicemanager_username_edittext, "admin");
		type(form, R.id.devicemanager_password_edittext, "admin123");
		click(form, R.id.devicemanager_next);
		// The Wi-Fi steps live in the pane's own child fragment manager under fragment_comment;
		// step one shows the SSID set by wifiConnected.
		Fragment step1 = pane(dmf).getChildFragmentManager().findFragmentById(R.id.fragment_comment);
		assertEquals("Home", ((android.widget.TextView) step1.getView().findViewById(R.id.ssid)).getText().toString());
		type(step1, R.id.wifi_pwd, "homepass");
		click(step1, R.id.next);
		waitFor(() -> pane(dmf).getChildFragmentManager().findFragmentById(R.id.fragment_comment) instanceof Step3Fragment);
		click(pane(dmf).getChildFragmentManager().findFragmentById(R.id.fragment_comment), R.id.start_preview);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof LivePreviewFragment);
		Device d = DeviceManager.instance().getLastDevice();
		// As with cloud devices, the device added over Wi-Fi keeps its serial in the ip field.
		assertEquals("IPCWIFI000005", d.getIp());
	}

	@Test
	public void wifiInitialisationJoinsThenSetsPassword() throws Exception {
		wifiConnected();
		DeviceManagerFragment dmf = openDeviceManager();
		click(dmf, R.id.devicemanager_adddevice_btn);
		click(pane(dmf), R.id.add_device_type_init_item);
		click(pane(dmf), R.id.device_type_wifi);
		// The scanned serial fills the form, so next goes straight on to the Wi-Fi steps.
		scan(EncoderManager.encodeToQR("SN:IPCWIFI000006", 400));
		click(pane(dmf), R.id.devicemanager_next);
		Fragment step1 = pane(dmf).getChildFragmentManager().findFragmentById(R.id.fragment_comment);
		type(step1, R.id.wifi_pwd, "homepass");
		click(step1, R.id.next);
		waitFor(() -> pane(dmf) instanceof InitPwdFragment);
		Fragment pwd = pane(dmf);
		type(pwd, R.id.device_password, "Stand1n2024");
		type(pwd, R.id.device_password_again, "Stand1n2024");
		click(pwd, R.id.devicemanager_next);
		waitFor(() -> pane(dmf) instanceof InitResultFragment);
		// The device found by serial is read through its private initialised flag to show that the
		// password was set on it.
		assertEquals(true, fieldOf(com.company.NetSDK.StandInDevice.bySerial("IPCWIFI000006"), "initialised"));
	}

	@Test
	public void saveNewDeviceWithPickedStreamTypes() throws Exception {
		DeviceManagerFragment dmf = openDeviceManager();
		DeviceEditFragment form = ipForm(dmf, "Garden", "127.0.0.3", "admin123");
		click(form, R.id.devicemanager_livepreview_layout);
		// Row 0 is picked in both the preview and playback lists, yet 0 and 1 are stored, so the
		// two lists map their first row to different stored codes.
		pickSpinnerRow(dmf.getChildFragmentManager(), 0);
		click(form, R.id.devicemanager_playback_layout);
		pickSpinnerRow(dmf.getChildFragmentManager(), 0);
		assertEquals(main.getString(R.string.dev_stream_main),
				((android.widget.TextView) form.getView().findViewById(R.id.devicemanager_playback_text)).getText().toString());
		click(form, R.id.title_right);
		Device d = DeviceManager.instance().getLastDevice();
		assertEquals("Garden", d.getDeviceName());
		assertEquals(0, d.getPreviewType());
		assertEquals(1, d.getPlaybackType());
		// After saving, the pane shows the settings of the new device.
		assertEquals(d.getId(), pane(dmf).getArguments().getInt("deviceId"));
	}

	@Test
	public void addFromLivePreviewStartsLiveOrSaves() throws Exception {
		AddDeviceActivity add = openAddFromPreview();
		tap(add.findViewById(R.id.add_device_type_wired));
		tap(add.findViewById(R.id.device_type_ip));
		View form = add.findViewById(R.id.content_layout);
		((EditText) form.findViewById(R.id.devicemanager_name_edittext)).setText("Office");
		((EditText) form.findViewById(R.id.devicemanager_adress_edittext)).setText("127.0.0.2");
		((EditText) form.findViewById(R.id.devicemanager_password_edittext)).setText("admin123");
		tap(form.findViewById(R.id.devicemanager_livepreview_btn));
		// Finishing is awaited with waitFor, since idle alone does not reach it.
		waitFor(add::isFinishing);
		assertEquals(AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_START_LIVE_RESULT_CODE, shadowOf(add).getResultCode());
		// The result goes to MainActivity together with the original request intent, as the
		// framework would deliver it, so live preview opens the new device's channels.
		shadowOf(main).receiveResult(addIntent, AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_START_LIVE_RESULT_CODE, shadowOf(add).getResultIntent());
		PlayWindow grid = LivePreviewFragment.instance.getView().findViewById(R.id.preview_window);
		// Waits until the grid holds four cameras and the player of window 3 reports status 0.
		waitFor(() -> grid.getAllCameras().size() == 4 && grid.getPlayerStatus(3) == 0);

		add = openAddFromPreview();
		tap(add.findViewById(R.id.add_device_type_wired));
		tap(add.findViewById(R.id.device_type_ip));
		form = add.findViewById(R.id.content_layout);
		((EditText) form.findViewById(R.id.devicemanager_name_edittext)).setText("Garden");
		((EditText) form.findViewById(R.id.devicemanager_adress_edittext)).setText("127.0.0.3");
		// Saving with the title button, with no password typed, finishes at once with the success
		// code and stores the device without starting live preview.
		tap(add.findViewById(R.id.title_right));
		assertTrue(add.isFinishing());
		assertEquals(AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_SUCCESS_RESULT_CODE, shadowOf(add).getResultCode());
		assertEquals("Garden", DeviceManager.instance().getLastDevice().getDeviceName());
	}

	@Test
	public void channelPickerPlaysTheChosenChannel() throws Exception {
		// Four named channels are stored, so the picker's second channel is Hall.
		addStored("Office", "127.0.0.2", "admin123", "Entrance", "Hall", "Yard", "Store");
		LivePreviewFragment live = LivePreviewFragment.instance;
		tap(main.findViewById(R.id.title_right));
		tap(live.getView().findViewById(R.id.livepreview_mode_btn));
		// The device list is found with shown() because a hidden tab keeps another view with the
		// same id.
		ListView devices = (ListView) shown(live.getView(), R.id.gridview);
		tap(devices.getAdapter().getView(0, null, devices).findViewById(R.id.group_title));
		// getView with a null convertView builds a fresh row, so a visible grid in this second row
		// shows that the expanded state set by the tap is kept outside the view.
		android.widget.GridView channels = devices.getAdapter().getView(0, null, devices).findViewById(R.id.grid);
		assertEquals(View.VISIBLE, channels.getVisibility());
		// Position 1 is the second channel, Hall, and the only one started.
		channels.performItemClick(null, 1, 1);
		tap(shown(live.getView(), R.id.start_parent));
		PlayWindow grid = live.getView().findViewById(R.id.preview_window);
		// Window 0's texts are collected to find the channel name shown over the playing window.
		waitFor(() -> grid.getPlayerStatus(0) == 0 && texts((View) grid.getWindow(0)).contains("Hall"));
		assertEquals(1, grid.getAllCameras().size());
	}

	/**
	 * Request intent of the latest add window, kept so that its result can be delivered back to
	 * MainActivity.
	 */
	Intent addIntent;

	/** Live preview's device list -> "add": the add-device window over the preview. */
	AddDeviceActivity openAddFromPreview() {
		tap(main.findViewById(R.id.title_right));
		tap(LivePreviewFragment.instance.getView().findViewById(R.id.livepreview_adddevice_btn));
		addIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(AddDeviceActivity.class.getName(), addIntent.getComponent().getClassName());
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, addIntent).setup().get();
		idle();
		return add;
	}

	static void pickSpinnerRow(android.support.v4.app.FragmentManager fm, int row) {
		ListView rows = fm.findFragmentById(R.id.spinner_fragment).getView().findViewById(R.id.common_list);
		// The spinner list has one extra item at position 0, so the list position is row + 1.
		rows.performItemClick(null, row + 1, row + 1);
		idle();
	}

	/**
	 * Joins the text of every TextView under v, depth-first, each followed by |; Buttons count
	 * too, since they extend TextView.
	 */
	static String texts(View v) {
		if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** The shown view of that id under root (hidden tabs keep theirs). */
	public static View shown(View root, int id) {
		// Depth-first search that returns the first match that is shown, skipping same-id views
		// under hidden ancestors; returns null when there is none.
		if (root.getId() == id && root.isShown()) return root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = shown(g.getChildAt(i), id);
				if (v != null) return v;
			}
		}
		return null;
	}

	void wifiConnected() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network and gives WifiManager connection info with SSID Home,
		// which step one of the Wi-Fi setup shows.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(wm).setConnectionInfo(info);
	}

	/** The started scanner reads the image as a camera frame; its result goes back to MainActivity. */
	void scan(Bitmap code) throws Exception {
		// Takes the next started intent, which must be the scanner, so any other activity started
		// in between fails the test.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, started).setup();
		ZxingView view = c.get().findViewById(R.id.zxing_view);
		// A non-null result means the image was decoded; the scanner should then finish on its
		// own, and its code and intent are passed back to MainActivity.
		assertNotNull(view.decodeBitmap(code));
		idle();
		assertTrue(c.get().isFinishing());
		ShadowActivity sc = shadowOf(c.get());
		shadowOf(main).receiveResult(started, sc.getResultCode(), sc.getResultIntent());
		idle();
	}

	static void clickDialogButton(String text) {
		idle();
		// Searches the latest dialog's views for a button with exactly this text and clicks it,
		// failing if there is none.
		assertTrue(findClick(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
		idle();
	}

	static boolean findClick(View v, String text) {
		// contentEquals compares against the button's CharSequence directly, so styled text still
		// matches.
		if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText())) {
			v.performClick();
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) if (findClick(g.getChildAt(i), text)) return true;
		}
		return false;
	}

	static String shownMessage() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Reads the dialog body through the platform message id, so the dialog must use the
		// standard message view.
		android.widget.TextView t = d.findViewById(android.R.id.message);
		return t.getText().toString();
	}

	static Object fieldOf(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so fields declared in a
		// superclass are not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
