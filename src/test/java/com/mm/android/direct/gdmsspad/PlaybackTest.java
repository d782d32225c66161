package com.mm.android.direct.gdmsspad;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.android.direct.gdmsspad.playback.PlaybackFragment;
import com.mm.android.direct.gdmsspad.playback.PlaybackImageFragment;
import com.mm.buss.playack.PlaybackManager;
import com.mm.buss.playack.PlaybackWinCell;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback of recordings and pictures, from the main menu, on the stand-in NVR (127.0.0.2). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private MainActivity main;
	private int nvrId;
	private String today;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		LaunchApp.deviceLike(app);
		nvrId = addDevice("Office NVR", "admin", "admin123");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---- helpers shared with the other media tests ----------------------------------------------

	/** The device row and its channels, as adding the NVR in the device manager leaves them. */
	static int addDevice(String name, String user, String pwd) {
		Device d = new Device();
		d.setDeviceName(name);
		d.setIp("127.0.0.2");
		d.setPort("37777");
		d.setUserName(user);
		d.setPassWord(pwd);
		d.setChannelCount(4);
		d.setDeviceType(3);
		DeviceManager.instance().addDevice(d);
		int id = DeviceManager.instance().getLastDevice().getId();
		ChannelManager.instance().insertChannelsByDid(id, new String[] { "Entrance", "Parking", "Warehouse", "Office" });
		return id;
	}

	/** Taps the main menu row with this id. */
	@SuppressWarnings("unchecked")
	public static void menu(MainActivity main, int id) throws Exception {
		List<Map<String, Object>> rows = (List<Map<String, Object>>) field(main, "mDataList");
		ListView list = (ListView) main.findViewById(R.id.function_list);
		for (int i = 0; i < rows.size(); i++) {
			if (Integer.valueOf(id).equals(rows.get(i).get("id"))) {
				allowClick();
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + id);
	}

	public static void allowClick() throws Exception {
		Field f = com.mm.android.direct.gdmsspad.utility.UIUtility.class.getDeclaredField("mLastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0);
	}

	static void click(View v) throws Exception {
		allowClick();
		assertTrue(v.performClick());
		idle();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the condition holds (workers and the player tick meanwhile). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	private int channelId(int did, int num) {
		return ChannelManager.instance().getChannelByDIDAndNum(did, num).getId();
	}

	/** The device list's answer for a channel and span, as DeviceListActivity gives it back. */
	private void pick(Fragment f, Intent data) {
		ShadowActivity sa = shadowOf(main);
		Intent started = sa.getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), started.getComponent().getClassName());
		sa.receiveResult(started, AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE, data);
		idle();
	}

	private Intent span(int channelId, String from, String to, int recordType) {
		return new Intent().putExtra("channelId", channelId).putExtra("startTime", from).putExtra("endTime", to)
				.putExtra("recordType", recordType);
	}

	/** Opens the record search from an empty window for channel/span; returns the playback screen. */
	private PlaybackFragment openRecords(Intent data) throws Exception {
		menu(main, 2);
		PlaybackFragment f = PlaybackFragment.instance;
		assertNotNull(f);
		PlayWindow pw = (PlayWindow) field(f, "mPlayWindow");
		f.onControlClick(pw.getSelectedWindowIndex(), IWindowListener.ControlType.Control_Open);
		pick(f, data);
		return f;
	}

	// ---- jobs -----------------------------------------------------------------------------------

	@Test
	public void recordsSearchedPlayedAndControlled() throws Exception {
		// channel 3 ("Warehouse" = 2) records 20:00-06:00 each night: today 00:00-06:00 and 20:00-23:59
		final PlaybackFragment f = openRecords(span(channelId(nvrId, 2), today + " 00:00:00", today + " 23:59:59", -1));
		final PlayWindow pw = (PlayWindow) field(f, "mPlayWindow");
		final PlaybackManager pbm = (PlaybackManager) field(f, "mPlayBackManager");
		waitFor(() -> pw.getPlayerStatus(0) == 0);
		PlaybackWinCell cell = (PlaybackWinCell) pw.getFlag(0, "winCell");
		List<NET_RECORDFILE_INFO> recs = cell.getRecordfiles();
		assertEquals(today + " 00:00:00", fmt(recs.get(0).starttime));
		assertEquals(today + " 23:59:59", fmt(recs.get(recs.size() - 1).endtime));
		// the time bar shows the records of the selected window
		DateSeekBar bar = (DateSeekBar) field(f, "mSeekBar");
		waitFor(() -> pw.getCurTime(0) > TimeUtils.NetTimeToSecode(recs.get(0).starttime));

		View root = f.getView();
		click(root.findViewById(R.id.playback_stop_btn)); // pause
		waitFor(() -> pw.getPlayerStatus(0) == 2);
		click(root.findViewById(R.id.playback_stop_btn)); // play on
		waitFor(() -> pw.getPlayerStatus(0) == 0);
		click(root.findViewById(R.id.playback_faster_btn));
		assertEquals(2.0f, pw.getPlaySpeed(0), 0);
		click(root.findViewById(R.id.playback_slower_btn));
		click(root.findViewById(R.id.playback_slower_btn));
		assertEquals(0.5f, pw.getPlaySpeed(0), 0);
		click(root.findViewById(R.id.playback_frame_btn));
		assertEquals(2, pw.getPlayerStatus(0));

		// seek into the day's gap (06:00-20:00): playback goes on from the next record, at 20:00
		long noon = TimeUtils.NetTimeToSecode(TimeUtils.String2NetTime(today + " 12:00:00", "yyyy-MM-dd HH:mm:ss"));
		final long evening = noon + 8 * 3600;
		f.onStopTrackingTouch(bar, noon, 0);
		waitFor(() -> pw.getPlayerStatus(0) == 0 && pw.getCurTime(0) >= evening && pw.getCurTime(0) < evening + 60);

		// snapshot and recording while playing write files
		int photos = count(sd("/snapshot/"), ".jpg");
		click(root.findViewById(R.id.playback_snapshot_btn));
		waitFor(() -> count(sd("/snapshot/"), ".jpg") > photos);
		click(root.findViewById(R.id.playback_record_btn));
		assertTrue(pw.isRecording(0));
		Thread.sleep(1200);
		click(root.findViewById(R.id.playback_record_btn));
		assertTrue(!pw.isRecording(0));
		waitFor(() -> count(sd("/snapshot/video/"), ".dav") == 1);

		// split into four, then close all
		click(root.findViewById(R.id.playback_split_btn));
		click(((android.widget.PopupWindow) field(f, "mPopSplitView")).getContentView().findViewById(R.id.livepreview_foursplit_btn));
		assertEquals(4, pw.getSplitNumber());
		click(root.findViewById(R.id.playback_closeall_btn));
		assertTrue(!pw.isCameraExist(0));
		assertTrue(pbm.getOpenedChannels().isEmpty());
	}

	/** Opens playback from the menu and its picture tab. */
	private PlaybackImageFragment pictureTab() throws Exception {
		menu(main, 2);
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		click(tab.getView().findViewById(R.id.tag_photo));
		return (PlaybackImageFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_content);
	}

	@Test
	public void picturesDownloadedShownSavedAndRemoved() throws Exception {
		PlaybackImageFragment f = pictureTab();
		click(f.getView().findViewById(R.id.control_view));
		// in the device list: the NVR, then its channel 2 ("Parking"), which keeps a picture a minute
		// from 15:00 to 15:05; the span is set in the list's time pickers
		Intent started = shadowOf(main).getNextStartedActivity();
		Intent data = chooseChannel(started, "Office NVR", "Parking");
		// the list's own span, before the time pickers are touched, is within the 600 s a picture search takes
		SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long span = at.parse(data.getStringExtra("endTime")).getTime() - at.parse(data.getStringExtra("startTime")).getTime();
		assertTrue(span + " ms", span <= 600000);
		data.putExtra("startTime", today + " 15:00:00").putExtra("endTime", today + " 15:05:00");
		shadowOf(main).receiveResult(started, AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE, data);
		idle();
		String temp = (String) field(f, "TEMP_PATH");
		waitFor(() -> count(temp, ".jpg") >= 2 && field(f, "mBitmap") != null);
		int photos = count(sd("/snapshot/"), ".jpg");
		f.onButtonClick(0); // save
		assertEquals(photos + 1, count(sd("/snapshot/"), ".jpg"));
		f.onButtonClick(5); // close
		waitFor(() -> count(temp, ".jpg") == 0);
	}

	@Test
	public void fewPicturesPlayAgainAndSaveTheOneShown() throws Exception {
		PlaybackImageFragment f = pictureTab();
		View icon = f.getView().findViewById(R.id.control_view);
		click(icon);
		Intent started = shadowOf(main).getNextStartedActivity();
		Intent data = chooseChannel(started, "Office NVR", "Parking");
		// four pictures, 15:00 to 15:03
		data.putExtra("startTime", today + " 15:00:00").putExtra("endTime", today + " 15:03:00");
		shadowOf(main).receiveResult(started, AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE, data);
		idle();
		waitFor(() -> field(f, "mBitmap") != null);

		// paused, the picture of the time under the bar is the one saved
		f.onButtonClick(2);
		// a player tick already under way finishes showing its picture first
		synchronized (field(field(f, "mManager"), "mLockIndex")) {
			idle();
		}
		String shown = ((TextView) DeviceManagerTest.shown(f.getView(), R.id.time)).getText().toString();
		f.onButtonClick(0);
		// channel 2's picture taken at that time
		String saved = "02_" + today.replace("-", "") + shown.replace(":", "") + "_0.jpg";
		assertTrue(saved, new File(sd("/snapshot/"), saved).exists());

		// played to the end, the refresh icon plays them again
		f.onButtonClick(2);
		DeviceManagerTest.waitFor(() -> icon.getVisibility() == View.VISIBLE);
		click(icon);
		waitFor(() -> field(f, "mBitmap") != null);
		f.onButtonClick(5); // close

		// a span keeps its seconds: 15:02:30 to 15:03:30 holds the picture of 15:03 alone
		click(icon);
		started = shadowOf(main).getNextStartedActivity();
		data = chooseChannel(started, "Office NVR", "Parking");
		data.putExtra("startTime", today + " 15:02:30").putExtra("endTime", today + " 15:03:30");
		shadowOf(main).receiveResult(started, AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE, data);
		idle();
		waitFor(() -> field(f, "mBitmap") != null);
		assertEquals(1, field(field(f, "mManager"), "mTotalCount"));
		f.onButtonClick(5);
	}

	/** Taps the device row, then its channel row, in the device list; returns the list's answer. */
	@SuppressWarnings("unchecked")
	private Intent chooseChannel(Intent started, String device, String channel) throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list_tree);
		for (String name : new String[] { device, channel }) {
			List<ListElement> rows = (List<ListElement>) field(list, "mShowList");
			int i = 0;
			while (!name.equals(rows.get(i).getName())) {
				i++;
			}
			allowClick();
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			idle();
		}
		assertTrue(list.isFinishing());
		assertEquals(AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE, shadowOf(list).getResultCode());
		return shadowOf(list).getResultIntent();
	}

	// ---- rules ----------------------------------------------------------------------------------

	@Test
	public void recordQueryIsClippedToTheSpanAndFiltersItsType() throws Exception {
		// channel 2 records 08:00-18:00 normal and 09:30-09:35 alarm; asked for alarm from 09:32
		PlaybackFragment f = openRecords(span(channelId(nvrId, 1), today + " 09:32:00", today + " 10:00:00", 1));
		PlayWindow pw = (PlayWindow) field(f, "mPlayWindow");
		waitFor(() -> pw.getFlag(0, "winCell") != null);
		List<NET_RECORDFILE_INFO> recs = ((PlaybackWinCell) pw.getFlag(0, "winCell")).getRecordfiles();
		assertEquals(1, recs.size());
		assertEquals(today + " 09:32:00", fmt(recs.get(0).starttime));
		assertEquals(today + " 09:35:00", fmt(recs.get(0).endtime));
	}

	@Test
	public void noRecordsOrNoReplayRightLeaveTheWindowEmpty() throws Exception {
		// channel 4 records only on 2024-05-06
		PlaybackFragment f = openRecords(span(channelId(nvrId, 3), today + " 00:00:00", today + " 23:59:59", -1));
		PlaybackManager pbm = (PlaybackManager) field(f, "mPlayBackManager");
		PlayWindow pw = (PlayWindow) field(f, "mPlayWindow");
		waitFor(() -> !pbm.isQueryRecord(0));
		assertNull(pw.getCamera(0));

		// guest may replay channels 1 and 2 only
		int guest = addDevice("NVR as guest", "guest", "guest123");
		f.onControlClick(0, IWindowListener.ControlType.Control_Open);
		pick(f, span(channelId(guest, 2), today + " 00:00:00", today + " 23:59:59", -1));
		waitFor(() -> !pbm.isQueryRecord(0));
		assertNull(pw.getCamera(0));
		f.onControlClick(0, IWindowListener.ControlType.Control_Open);
		pick(f, span(channelId(guest, 1), today + " 00:00:00", today + " 23:59:59", -1));
		waitFor(() -> pw.getPlayerStatus(0) == 0);
	}

	private static String fmt(com.company.NetSDK.NET_TIME t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(TimeUtils.NetTimeToData(t));
	}

	/** A folder on this test's storage (the app's static paths keep the first test's). */
	static String sd(String dir) {
		return android.os.Environment.getExternalStorageDirectory().getPath() + dir;
	}

	static int count(String dir, String end) {
		File[] files = new File(dir).listFiles();
		int n = 0;
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(end)) {
				n++;
			}
		}
		return n;
	}
}
