package com.mm.android.direct.gdmsspad.push;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmsspad.c2dm.CCTVDataCenter;
import com.mm.android.direct.gdmsspad.c2dm.ReceivePushMsgService;
import com.mm.android.direct.gdmsspad.playback.PlaybackFragment;
import com.mm.android.direct.gdmsspad.playback.PlaybackImageFragment;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushHelper;
import com.mm.db.Channel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import static org.robolectric.Shadows.shadowOf;
import com.mm.android.direct.gdmsspad.LaunchApp;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.db.PushMessageManager;
import com.mm.logic.utility.SharedPreferUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static final String NVR = "127.0.0.2";
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LaunchApp.deviceLike(app);
		SharedPreferUtility.setIsFirstSelectCountry(app, "done");
		// the message store keeps the first context it is given: this test's app from now on; the push
		// screen of an earlier test (never destroyed here) no longer listens
		ReflectionHelpers.setStaticField(PushMessageManager.class, "messageManager", null);
		CCTVDataCenter.instance().setReciveListener(null);
	}

	/** The stand-in NVR stored as the add-device screen stores it (four channels). */
	static Device addNvr() {
		Device device = new Device();
		device.setDeviceName("Office");
		device.setIp(NVR);
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord("admin123");
		device.setChannelCount(4);
		device.setUid(UUID.randomUUID().toString());
		device.setDeviceType(3);
		DeviceManager.instance().addDevice(device);
		int id = DBHelper.instance().getSequence("devices");
		ChannelManager.instance().insertChannelsByDid(id, 4, "Channel");
		return DeviceManager.instance().getDeviceByID(id);
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	/** Starts the app's main screen and opens the alarm push screen from the menu. */
	static PushFragment openPush() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		tap(a.findViewById(R.id.title_left));
		click((ListView) a.findViewById(R.id.function_list), 7);
		return (PushFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/** Taps come more than 0.5 s apart, as a user's do (faster ones are dropped as double clicks). */
	static void pause() {
		try {
			Thread.sleep(510);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static void tap(View v) {
		pause();
		v.performClick();
		idle();
	}

	static void click(ListView l, int position) {
		pause();
		View row = l.getAdapter().getView(position, null, l);
		l.performItemClick(row, position, position);
		idle();
	}

	static Fragment right(PushFragment p) {
		idle();
		return p.getChildFragmentManager().findFragmentById(R.id.right_fragment);
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.common_list);
	}

	static String text(ListView l, int position, int id) {
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
	}

	@Test
	public void subscribeAndUnsubscribe() throws Exception {
		final Device d = addNvr();
		// a second device whose subscription has run out
		Device old = addNvr();
		PushManager.instance().insertPushItem(new PushItem(1, old.getId(), old.getUid(), "VideoMotion", 2, System.currentTimeMillis() - 1000));
		final PushFragment p = openPush();
		Fragment devices = right(p);
		assertEquals("Office", text(list(devices), 0, R.id.device_item_desc));
		assertEquals(app.getString(R.string.push_closed), text(list(devices), 1, R.id.device_state));
		assertFalse(PushManager.instance().isDeviceSubscribed(old.getId()));
		click(list(devices), 0);
		waitFor(() -> right(p) instanceof PushConfigFragment);
		final PushConfigFragment config = (PushConfigFragment) right(p);
		// switch on: the device's alarm types and channels are listed
		tap(config.getView().findViewById(R.id.push_config_enable_img));
		waitFor(() -> list(config).getAdapter().getCount() > 0);
		// motion detection (row 1): tick channel 2, back
		click(list(config), 1);
		Fragment picker = right(p);
		click(list(picker), 2);
		tap(picker.getView().findViewById(R.id.title_left));
		idle();
		assertTrue(text(list(config), 1, R.id.device_state).endsWith("02"));
		tap(config.getView().findViewById(R.id.title_right));
		// back on the device list, which shows the device on
		waitFor(() -> PushManager.instance().isDeviceSubscribed(d.getId()) && right(p) != config
				&& list(right(p)).getAdapter().getView(0, null, list(right(p))).findViewById(R.id.device_state).getVisibility() == View.GONE);
		List<PushItem> rows = PushManager.instance().getPushItemsByDid(d.getId());
		assertEquals(1, rows.size());
		assertEquals("VideoMotion", rows.get(0).getType());
		assertTrue(rows.get(0).getPeriod() > System.currentTimeMillis());
		List<String> subs = INetSDK.pushSubscriptions(NVR, 37777);
		assertEquals(1, subs.size());
		assertTrue(subs.get(0).contains(d.getUid()));
		// open it again and switch it off
		devices = right(p);
		assertEquals(View.GONE, list(devices).getAdapter().getView(0, null, list(devices)).findViewById(R.id.device_state).getVisibility());
		click(list(devices), 0);
		waitFor(() -> right(p) instanceof PushConfigFragment && ((PushConfigFragment) right(p)).getView().findViewById(R.id.push_config_enable_img).isSelected());
		final PushConfigFragment again = (PushConfigFragment) right(p);
		assertTrue(text(list(again), 1, R.id.device_state).endsWith("02"));
		tap(again.getView().findViewById(R.id.push_config_enable_img));
		confirm();
		waitFor(() -> !PushManager.instance().isDeviceSubscribed(d.getId()) && right(p) != again);
		assertTrue(INetSDK.pushSubscriptions(NVR, 37777).isEmpty());
		devices = right(p);
		assertEquals(app.getString(R.string.push_closed), text(list(devices), 0, R.id.device_state));
	}

	/** Subscribes these alarm types on channel 2 of a stored device the way the config screen saves them (push type 2 live, 0 video). */
	static void subscribe(Device d, int pushType, String... types) {
		LoginHandle login = LoginModule.instance().getLoginHandle(d);
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		Channel ch = ChannelManager.instance().getChannelByDIDAndNum(d.getId(), 1);
		for (String type : types) {
			map.put(type, new ArrayList<Integer>(Arrays.asList(1)));
			PushManager.instance().insertPushItem(new PushItem(ch.getId(), d.getId(), d.getUid(), type, pushType, System.currentTimeMillis() + 500654080L));
		}
		assertTrue(PushHelper.instance().startPushAlarm(login.handle, FirebaseInstanceId.getInstance().getToken(), 500654080L, map,
				d.getUid(), d.getDeviceName()));
		LoginManager.instance().release(String.valueOf(d.getId()));
	}

	/** The device raises an alarm; the push service starts the app's messaging service as Android does, which handles it. */
	void alarm(int channel, String type, int expectSent) throws Exception {
		assertEquals(expectSent, INetSDK.raiseAlarm(NVR, 37777, channel, type));
		Intent delivered;
		while ((delivered = shadowOf(app).getNextStartedService()) != null) {
			deliver(delivered);
		}
	}

	/** Starts the messaging service with a message intent and waits until it has handled it (it stops itself). */
	static void deliver(Intent intent) throws Exception {
		final ReceivePushMsgService service = Robolectric.buildService(ReceivePushMsgService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void alarmArrivesAndOpensThePushScreen() throws Exception {
		Device d = addNvr();
		subscribe(d, 2, "VideoMotion");
		// not subscribed on the device: nothing is sent
		alarm(2, "VideoMotion", 0);
		alarm(1, "VideoMotion", 1);
		Map<String, ?> stored = app.getSharedPreferences("pushMessage", 0).getAll();
		String msg = (String) stored.get("0");
		assertTrue(msg, msg.startsWith("Office::" + d.getId() + "::1::VideoMotion::"));
		assertTrue(msg.endsWith("::0"));
		// notified; the notification opens the push screen with this message (live video of its channel)
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notes = shadowOf(nm).getAllNotifications();
		assertEquals(1, notes.size());
		Intent open = shadowOf(notes.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(msg, open.getStringExtra("msg"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		idle();
		PushFragment p = (PushFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		Fragment detail = right(p);
		assertTrue(String.valueOf(detail), detail instanceof PushEventsTabFragment);
		assertTrue(detail.getChildFragmentManager().findFragmentById(R.id.fragment_content) instanceof LivePreviewFragment);
		assertTrue(app.getSharedPreferences("pushMessage", 0).getString("0", "").endsWith("::1"));
	}

	static String badge(PushFragment p) {
		TextView badge = (TextView) p.getView().findViewById(R.id.infopush_enventlist_btn_l).findViewById(R.id.device_item_number);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** The messages the list shows, top down, as "key type read". */
	static String rows(Fragment messages) {
		ListView l = (ListView) messages.getView().findViewById(R.id.event_list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			String[] m = ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.push_id)).getHint().toString().split("::");
			b.append(b.length() == 0 ? "" : ",").append(m[7]).append(' ').append(m[3]).append(' ').append(m[8]);
		}
		return b.toString();
	}

	@Test
	public void messageList() throws Exception {
		Device d = addNvr();
		subscribe(d, 2, "VideoMotion", "VideoBlind");
		alarm(1, "VideoMotion", 1);
		alarm(1, "VideoBlind", 1);
		alarm(1, "VideoMotion", 1);
		final PushFragment p = openPush();
		// three unread on the menu; the event list shows them newest first
		assertEquals("3", badge(p));
		tap(p.getView().findViewById(R.id.infopush_enventlist_btn_l));
		Fragment messages = right(p);
		assertEquals("2 VideoMotion 0,1 VideoBlind 0,0 VideoMotion 0", rows(messages));
		// filter: motion detection only
		AlarmTypePopWindow types = ReflectionHelpers.getField(messages, "mPopupWindow");
		tap(messages.getView().findViewById(R.id.title_center_parent));
		click((ListView) types.getContentView().findViewById(R.id.alarmtype_listview), 2);
		assertEquals("2 VideoMotion 0,0 VideoMotion 0", rows(messages));
		// a tap reads the message (and opens it)
		ListView l = (ListView) messages.getView().findViewById(R.id.event_list);
		click(l, 1);
		assertEquals("2", badge(p));
		assertTrue(right(p) instanceof PushEventsTabFragment);
		tap(right(p).getView().findViewById(R.id.title_back));
		messages = right(p);
		assertEquals("2 VideoMotion 0,0 VideoMotion 1", rows(messages));
		// delete one (long press), then all
		l = (ListView) messages.getView().findViewById(R.id.event_list);
		pause();
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		confirm();
		assertEquals("0 VideoMotion 1", rows(messages));
		assertEquals("1", badge(p));
		tap(messages.getView().findViewById(R.id.title_right));
		confirm();
		final Fragment cleared = messages;
		waitFor(() -> rows(cleared).isEmpty());
		assertEquals("", rows(messages));
		assertEquals("1", badge(p));
		// an alarm arriving while the list is open shows at once
		alarm(1, "VideoMotion", 1);
		idle();
		assertEquals("3 VideoMotion 0", rows(messages));
		assertEquals("2", badge(p));
	}

	@Test
	public void messageDetail() throws Exception {
		Device d = addNvr();
		subscribe(d, 0, "VideoMotion");
		alarm(1, "VideoMotion", 1);
		String msg = app.getSharedPreferences("pushMessage", 0).getString("0", null);
		final PushFragment p = openPush();
		tap(p.getView().findViewById(R.id.infopush_enventlist_btn_l));
		click((ListView) right(p).getView().findViewById(R.id.event_list), 0);
		Fragment detail = right(p);
		// a video push opens the recording around the alarm time (15 s each side) of its channel
		Fragment video = detail.getChildFragmentManager().findFragmentById(R.id.fragment_content);
		assertTrue(String.valueOf(video), video instanceof PlaybackFragment);
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
		long at = f.parse(msg.split("::")[4]).getTime();
		assertEquals(at - 15000, f.parse(video.getArguments().getString("startTime")).getTime());
		assertEquals(at + 15000, f.parse(video.getArguments().getString("endTime")).getTime());
		assertEquals(ChannelManager.instance().getChannelByDIDAndNum(d.getId(), 1).getId(), video.getArguments().getInt("channelId"));
		tap(detail.getView().findViewById(R.id.tag_photo));
		assertTrue(detail.getChildFragmentManager().findFragmentById(R.id.fragment_content) instanceof PlaybackImageFragment);
		tap(detail.getView().findViewById(R.id.tag_live));
		Fragment live = detail.getChildFragmentManager().findFragmentById(R.id.fragment_content);
		assertTrue(live instanceof LivePreviewFragment);
		assertEquals(msg, live.getArguments().getString("msg"));
	}

	/** A push message as Android delivers it to the messaging service (data pairs as extras). */
	void push(String msg, String collapseKey) throws Exception {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, ReceivePushMsgService.class).putExtra("msg", msg);
		if (collapseKey != null) {
			intent.putExtra("collapse_key", collapseKey);
		}
		deliver(intent);
	}

	Map<String, ?> stored() {
		return app.getSharedPreferences("pushMessage", 0).getAll();
	}

	@Test
	public void messagesAreParsedAndKeptOnlyWhenSubscribed() throws Exception {
		Device d = addNvr();
		Channel ch2 = ChannelManager.instance().getChannelByDIDAndNum(d.getId(), 1);
		PushManager.instance().insertPushItem(new PushItem(ch2.getId(), d.getId(), d.getUid(), "VideoMotion", 0, System.currentTimeMillis() + 60000));
		PushManager.instance().insertPushItem(new PushItem(2, d.getId(), d.getUid(), "AlarmLocal", 1, System.currentTimeMillis() + 60000));
		int id = PushManager.instance().getPushItemByChannelIDAndType(ch2.getId(), "VideoMotion").getId();
		// kept: the stored device's name and id, the channel, type and time, then its subscription, key and unread
		push("Cam::" + d.getUid() + "::1::VideoMotion::2024-05-06 10:00:05", null);
		assertEquals("Office::" + d.getId() + "::1::VideoMotion::2024-05-06 10:00:05::" + id + "::0::0::0", stored().get("0"));
		// alarm inputs are matched by their number; a JSON tail is read
		push("Cam::" + d.getUid() + "::2::AlarmLocal::2024-05-06 10:00:06::||{\"EventDetail\":{}}", null);
		assertTrue(((String) stored().get("1")).startsWith("Office::" + d.getId() + "::2::AlarmLocal::2024-05-06 10:00:06::"));
		// dropped: a channel the device lacks right after a kept message (whose subscription is not reused),
		// a type or channel not subscribed, an unknown device, a bad JSON tail, a message with a collapse key
		push("Cam::" + d.getUid() + "::7::VideoMotion::2024-05-06 10:00:07", null);
		push("Cam::" + d.getUid() + "::1::VideoBlind::2024-05-06 10:00:07", null);
		push("Cam::" + d.getUid() + "::0::VideoMotion::2024-05-06 10:00:08", null);
		push("Cam::" + UUID.randomUUID() + "::1::VideoMotion::2024-05-06 10:00:09", null);
		push("Cam::" + d.getUid() + "::1::VideoMotion::2024-05-06 10:00:10::||{broken", null);
		push("Cam::" + d.getUid() + "::1::VideoMotion::2024-05-06 10:00:11", "collapse");
		assertEquals(4, stored().size());
		// the notification tells of the last kept message
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(stored().get("1"), shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("msg"));
	}

	@Test
	public void atMostFiftyMessagesAreKeptDroppingTheOldest() throws Exception {
		Device d = addNvr();
		Channel ch2 = ChannelManager.instance().getChannelByDIDAndNum(d.getId(), 1);
		PushManager.instance().insertPushItem(new PushItem(ch2.getId(), d.getId(), d.getUid(), "VideoMotion", 2, System.currentTimeMillis() + 60000));
		for (int i = 0; i < 53; i++) {
			CCTVDataCenter.instance().handleMessage(app, "Cam::" + d.getUid() + "::1::VideoMotion::2024-05-06 10:" + (10 + i) + ":00");
		}
		Map<String, ?> all = stored();
		assertEquals(52, all.size());
		assertFalse(all.containsKey("2"));
		assertTrue(all.containsKey("3") && all.containsKey("52"));
		assertEquals(50, PushMessageManager.instance(app).getUnReadNum());
	}

	/** Taps the confirm button of the dialog on show. */
	static void confirm() {
		pause();
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.common_confirm)).performClick();
		idle();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
