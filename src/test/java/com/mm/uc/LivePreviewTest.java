/*
 * Drives the live-preview screen end to end under Robolectric: a test stores a four-channel NVR in
 * the app database, builds MainActivity, ticks channels in the device list and waits for the
 * PlayWindow cells to reach status 0, which the tests treat as playing. Helpers tap menu buttons,
 * drag cells, read cell texts and pull the latest popup or started intent. Because player results
 * arrive asynchronously, waitFor polls a condition while running the main looper, and each caller
 * asserts the condition again afterwards. Screens started by intent are built from that intent,
 * and their results are handed back to MainActivity with receiveResult. The NVR's online flag is
 * changed through a static SDK call, so tearDown turns it back on after every test.
 */
package com.mm.uc;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Player;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.preview.AlarmOutActivity;
import com.mm.android.direct.gdmsspad.DeviceListActivity;
import com.mm.android.direct.gdmsspad.DeviceTalkActivity;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.LaunchApp;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.DeviceManagerTest;
import com.mm.android.direct.gdmsspad.PlaybackTest;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.preview.FaqActvivity;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.gdmsspad.preview.StreamCustomActivity;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.FavoriteView;
import com.mm.db.ViewChannelManager;
import com.mm.db.ViewManager;
import com.mm.logic.utility.SharedPreferUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live preview as the app shows it at start, on the stand-in NVR (127.0.0.2, four channels). */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {
	/**
	 * Together with port 37777, this host identifies the NVR to the SDK calls that set it online
	 * or offline and that raise disconnects and messages.
	 */
	static final String NVR = "127.0.0.2";
	Application app;
	MainActivity main;
	LivePreviewFragment live;
	PlayWindow grid;
	/**
	 * Set by addNvr; its id is only filled in after the database insert.
	 */
	Device nvr;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LaunchApp.deviceLike(app);
		SharedPreferUtility.setIsFirstSelectCountry(app, "done");
	}

	@After
	public void tearDown() {
		// The offline test turns the NVR off through a static call, so without this reset later
		// tests would find it still offline.
		INetSDK.setOnline(NVR, 37777, true);
	}

	/** The NVR stored as the add-device screen stores it. */
	void addNvr(String user, String password) {
		nvr = new Device();
		nvr.setDeviceName("Office NVR");
		nvr.setIp(NVR);
		nvr.setPort("37777");
		nvr.setUserName(user);
		nvr.setPassWord(password);
		nvr.setChannelCount(4);
		nvr.setUid(UUID.randomUUID().toString());
		nvr.setPreviewType(1);
		nvr.setPlaybackType(2);
		nvr.setDeviceType(3);
		DeviceManager.instance().addDevice(nvr);
		// The new row's id is read back as the devices table's sequence value right after the
		// insert, and the four channel rows are then created under that id; their names later show
		// in cells as "Office NVR-Channel 03" for the third channel.
		nvr.setId(DBHelper.instance().getSequence("devices"));
		ChannelManager.instance().insertChannelsByDid(nvr.getId(), 4, "Channel");
	}

	void start() {
		// setup() takes the activity through create, start and resume, and idle() then runs the
		// work it posted before the fragment is looked up.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		shownLive();
	}

	/** The live preview screen MainActivity shows now. */
	void shownLive() {
		// The fragment comes from a static field, so after a menu switch replaces it shownLive
		// must be called again or live and grid point at the old screen.
		live = LivePreviewFragment.instance;
		grid = (PlayWindow) live.getView().findViewById(R.id.preview_window);
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// Polls every 20 ms for up to 5000 ms, running main-looper tasks between checks so results
		// posted from player threads get delivered; a timeout does not fail here.
		long end = System.currentTimeMillis() + 5000;
		while (!c.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	/** A tap on a menu button (the menu drops taps under 500 ms apart: a user's taps are slower). */
	void click(int id) throws Exception {
		// Clears the menu's tap guard before each tap, so consecutive clicks within one test are
		// not dropped.
		PlaybackTest.allowClick();
		live.getView().findViewById(id).performClick();
		idle();
	}

	View popup() {
		// Only the most recently shown popup is returned, so popup() must come after the click
		// that opens the wanted one.
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		return p.getContentView();
	}

	Intent nextStarted() {
		// Each call takes the next queued intent off the shadow, or returns null if none is
		// queued, which is why tests poll it inside waitFor.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Device list from the title, tick a row, start preview. */
	void playFromList(int row) throws Exception {
		main.findViewById(R.id.title_right).performClick();
		idle();
		tickAndStart(row);
	}

	/** Ticks a row of the list tab shown and starts preview. */
	void tickAndStart(int row) {
		// Row views are taken straight from the adapter instead of the laid-out list, and tapping
		// a row's device_arrow ticks it before start_parent starts the preview.
		View tab = DeviceManagerTest.shown(live.getView().findViewById(R.id.listview), R.id.list_tree);
		ListView list = (ListView) tab;
		list.getAdapter().getView(row, null, list).findViewById(R.id.device_arrow).performClick();
		idle();
		DeviceManagerTest.shown(live.getView().findViewById(R.id.listview), R.id.start_parent).performClick();
		idle();
	}

	/**
	 * With no windows given, the loop does not run and the result is true.
	 */
	boolean playing(int... windows) {
		for (int w : windows) {
			if (grid.getPlayerStatus(w) != 0) return false;
		}
		return true;
	}

	/** The NVR's four channels playing in the first four cells. */
	void playNvr() throws Exception {
		addNvr("admin", "admin123");
		start();
		playFromList(0);
		// Ticking the single device row fills cells 0 to 3 with its four channels.
		waitFor(() -> playing(0, 1, 2, 3));
		assertTrue(playing(0, 1, 2, 3));
	}

	/** Long-press a cell and drop it at a screen point. */
	void drag(int w, float x, float y) {
		// Replays the gesture by calling the grid's handlers directly; move and end use the same
		// point, so the drop lands exactly there.
		CellWindow cell = (CellWindow) grid.getWindow(w);
		grid.onCellLongPress(cell, 0, 0);
		grid.onDragMove(cell, x, y);
		grid.onDragEnd(cell, x, y);
		idle();
	}

	/** The texts the cell shows. */
	String cellText(int w) {
		// Gathers the text of every TextView in the cell depth-first, each followed by '|', so
		// assertions can match with contains.
		StringBuilder b = new StringBuilder();
		texts((View) grid.getWindow(w), b);
		return b.toString();
	}

	static void texts(View v, StringBuilder b) {
		if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), b);
		}
	}

	@Test
	public void channelsChosenInTheListPlayInTheGrid() throws Exception {
		playNvr();
		// Cell 2 holds the third channel, shown with a 1-based, two-digit number after the device
		// name.
		assertTrue(cellText(2), cellText(2).contains("Office NVR-Channel 03"));
	}

	@Test
	public void channelOfAnOfflineDeviceShowsItsErrorAndHelp() throws Exception {
		addNvr("admin", "admin123");
		INetSDK.setOnline(NVR, 37777, false);
		start();
		playFromList(0);
		waitFor(() -> grid.getPlayerStatus(0) == 4 && grid.getWindow(0).isHelpBackVisiable());
		assertTrue(grid.getWindow(0).isHelpBackVisiable());
		((CellWindow) grid.getWindow(0)).onControlClick(IWindowListener.ControlType.Control_Help);
		Intent faq = nextStarted();
		assertEquals(FaqActvivity.class.getName(), faq.getComponent().getClassName());
		// The help control on the failed cell opens the FAQ screen with a nonzero "code" extra
		// taken from the failure.
		assertTrue(faq.getIntExtra("code", 0) != 0);
	}

	@Test
	public void channelIntoTheChosenCell() throws Exception {
		addNvr("admin", "admin123");
		start();
		// the open icon of cell 2 while cell 0 is selected: the channel goes into cell 2
		assertEquals(0, grid.getSelectedWindowIndex());
		((CellWindow) grid.getWindow(2)).onControlClick(IWindowListener.ControlType.Control_Open);
		Intent open = nextStarted();
		assertEquals(DeviceListActivity.class.getName(), open.getComponent().getClassName());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, open).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_tree);
		// The device is the last row of the tree; clicking it expands its channels below it, so
		// device + 2 is its second channel, which the cell later shows as "Channel 02".
		int device = rows.getCount() - 1;
		shadowOf(rows).performItemClick(device);
		shadowOf(rows).performItemClick(device + 2);
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE, shadowOf(list).getResultCode());
		// Robolectric does not deliver the list's result on its own, so it is passed to
		// MainActivity by hand.
		shadowOf(main).receiveResult(open, AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE, result);
		waitFor(() -> playing(2));
		assertTrue(playing(2));
		// Cell 0 stays empty because the channel went to cell 2.
		assertFalse(grid.isCameraExist(0));
		assertTrue(cellText(2), cellText(2).contains("Office NVR-Channel 02"));
	}

	@Test
	public void splitMaximiseSwapCloseAndReopen() throws Exception {
		playNvr();
		click(R.id.livepreview_split_btn);
		popup().findViewById(R.id.livepreview_ninesplit_btn).performClick();
		idle();
		assertEquals(9, grid.getSplitNumber());
		// A double tap toggles maximising, so the second tap restores the nine-cell layout.
		grid.onCellDoubleTap(1);
		assertTrue(grid.isWindowMaximized());
		grid.onCellDoubleTap(1);
		assertFalse(grid.isWindowMaximized());

		// drag cell 0 onto cell 3: they swap
		View des = (View) grid.getWindow(3);
		int[] at = new int[2];
		des.getLocationOnScreen(at);
		// Dropping 5 px inside cell 3's top-left corner counts as a drop on cell 3, so windows 0
		// and 3 swap positions.
		drag(0, at[0] + 5, at[1] + 5);
		assertEquals(3, grid.getWinPosition(0));
		// drag cell 1 to the top strip: closed
		int[] top = new int[2];
		grid.getLocationOnScreen(top);
		// A drop on the grid's top edge (y equal to its top) is treated as the close strip, and
		// cell 1 loses its camera.
		drag(1, top[0] + 5, top[1]);
		assertFalse(grid.isCameraExist(1));

		// play/stop of the selected cell
		grid.onCellTap(2);
		click(R.id.livepreview_play_btn);
		// Status 1 is the stopped state that the play button leaves the selected cell in; a second
		// tap plays it again.
		waitFor(() -> grid.getPlayerStatus(2) == 1);
		assertEquals(1, grid.getPlayerStatus(2));
		click(R.id.livepreview_play_btn);
		waitFor(() -> playing(2));
		assertTrue(playing(2));

		// close all, then reopen what was closed
		click(R.id.livepreview_closeall_btn);
		assertTrue(grid.isCameraMapEmpty());
		click(R.id.livepreview_closeall_btn);
		waitFor(() -> playing(0, 2, 3));
		assertTrue(playing(0, 2, 3));
		assertFalse(grid.isCameraExist(1));
	}

	@Test
	public void streamSwitchCustomEncodeAndFullScreen() throws Exception {
		playNvr();
		click(R.id.livepreview_encoding_btn);
		popup().findViewById(R.id.livepreview_HD_btn).performClick();
		idle();
		// Choosing HD sets stream type 2 on cell 0's camera, and that cell plays again afterwards.
		assertEquals(2, ((DirectBaseCamera) grid.getCamera(0)).getStreamType());
		waitFor(() -> playing(0));
		assertTrue(playing(0));

		popup().findViewById(R.id.livepreview_SD_custom_btn).performClick();
		Intent[] custom = new Intent[1];
		// The custom screen is started asynchronously, so the intent is polled; the one-element
		// array lets the lambda keep what it read.
		waitFor(() -> (custom[0] = nextStarted()) != null);
		assertEquals(StreamCustomActivity.class.getName(), custom[0].getComponent().getClassName());
		assertEquals(3, custom[0].getIntExtra("streamType", 0));

		click(R.id.livepreview_fullscreen_btn);
		// Full screen hides the title bar, and a second tap brings it back.
		assertEquals(View.GONE, main.findViewById(R.id.title_layout).getVisibility());
		click(R.id.livepreview_fullscreen_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_layout).getVisibility());
	}

	@Test
	public void ptzRefusedWithoutTheRightAndSentWithIt() throws Exception {
		addNvr("guest", "guest123");
		start();
		playFromList(0);
		waitFor(() -> playing(0));
		// Logged in as "guest", the PTZ button is refused with a toast and stays unselected.
		click(R.id.livepreview_ptz_btn);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.common_msg_no_permission), ShadowToast.getTextOfLatestToast());
		assertFalse(live.getView().findViewById(R.id.livepreview_ptz_btn).isSelected());

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The PTZ commands are checked through what is printed to System.out; the finally block
		// restores the stream so a failed wait does not leave it redirected.
		System.setOut(new PrintStream(log, true));
		try {
			click(R.id.zoom_increase);
			((EditText) live.getView().findViewById(R.id.locate_control)).setText("3");
			click(R.id.wheel_locate);
			// Waits for both the stop that follows the zoom start and the locate command that
			// carries the typed 3.
			waitFor(() -> log.toString().contains("command 4 0/5 stop") && log.toString().contains("command 10 0/3"));
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString(), log.toString().contains("PTZ channel 1 command 4 0/5 start"));
		assertTrue(log.toString(), log.toString().contains("PTZ channel 1 command 10 0/3"));
	}

	/** Storage at the folder the local-file paths were fixed to when their classes loaded (as in LocalFileTest), emptied. */
	void sharedStorage() {
		// Also gives the app a folder where the local-file paths already point.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(LocalFileManager.SDCARD));
		LaunchApp.deviceLike(app);
		for (String dir : new String[] { LocalFileManager.VIDEO_PATH, LocalFileManager.IMAGE_PATH }) {
			File[] old = new File(dir).listFiles();
			// Removes files left by earlier tests so the counts below start from zero; mkdirs then
			// makes sure both folders exist.
			for (int i = 0; old != null && i < old.length; i++) old[i].delete();
			new File(dir).mkdirs();
		}
	}

	static int jpgs(String dir) {
		// listFiles would return null for a missing folder, which sharedStorage prevents by
		// creating both folders.
		return new File(dir).listFiles((d, n) -> n.endsWith(".jpg")).length;
	}

	@Test
	public void snapshotRecordAndAudio() throws Exception {
		sharedStorage();
		playNvr();
		click(R.id.livepreview_snapshot_btn);
		assertEquals(1, jpgs(LocalFileManager.IMAGE_PATH));

		click(R.id.livepreview_record_btn);
		assertTrue(grid.isRecording(0));
		// The recording runs for over a second before it is stopped; stopping writes one .dav file
		// and a .jpg cover beside it in the video folder.
		Thread.sleep(1100);
		click(R.id.livepreview_record_btn);
		waitFor(() -> !grid.isRecording(0) && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());
		File[] davs = new File(LocalFileManager.VIDEO_PATH).listFiles((d, n) -> n.endsWith(".dav"));
		assertEquals(1, davs.length);
		assertEquals(1, jpgs(LocalFileManager.VIDEO_PATH));

		// record on an empty cell does nothing
		grid.onCellTap(5);
		click(R.id.livepreview_record_btn);

		grid.onCellTap(1);
		click(R.id.livepreview_audio_btn);
		assertTrue(live.getView().findViewById(R.id.livepreview_audio_btn).isSelected());

		// 3 shots as set in local settings, one a second (started just after a second turns: names have seconds)
		PlaybackTest.menu(main, 8);
		Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		settings.getView().findViewById(R.id.localconfig_capturemode_btn).performClick();
		idle();
		Fragment choices = settings.getChildFragmentManager().findFragmentById(R.id.right_fragment);
		((ListView) choices.getView().findViewById(R.id.common_list)).performItemClick(null, 2, 2);
		idle();
		PlaybackTest.menu(main, 1);
		shownLive();
		// The new live screen starts with an empty grid, so the NVR is played again.
		playFromList(0);
		waitFor(() -> playing(0));
		// Sleeps until 100 ms after the next whole second, so the three shots, one second apart,
		// get different second-stamped names; for example, at 12.450 s it sleeps 1100 − 450 = 650
		// ms and wakes at 13.100 s.
		Thread.sleep(1100 - System.currentTimeMillis() % 1000);
		click(R.id.livepreview_snapshot_btn);
		// One earlier snapshot plus the three-shot burst makes 4 files.
		waitFor(() -> jpgs(LocalFileManager.IMAGE_PATH) == 4);
		assertEquals(4, jpgs(LocalFileManager.IMAGE_PATH));

		// the local-file index lists the recording with its cover, and the snapshots
		PlaybackTest.menu(main, 4);
		Fragment files = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		files.getView().findViewById(R.id.tag_photo).performClick();
		idle();
		LocalFileManager index = LocalFileManager.get(main);
		waitFor(() -> index.getPhotoPaths().size() == 4);
		assertEquals(Arrays.asList(davs[0].getPath()), index.getVideoPaths());
		// The recording's cover is its path with ".dav" replaced by ".jpg".
		assertEquals(Arrays.asList(davs[0].getPath().replace(".dav", ".jpg")), index.getVideoPicPaths());
		assertEquals(4, index.getPhotoPaths().size());
	}

	@Test
	public void talkFromTheWindowAndFromThePicker() throws Exception {
		playNvr();
		View talk = live.getView().findViewById(R.id.livepreview_talk_btn);
		talk.performClick();
		waitFor(talk::isSelected);
		assertTrue(talk.isSelected());
		// Waits over 500 ms because this tap skips allowClick, so a quicker second tap could be
		// dropped.
		Thread.sleep(600);
		talk.performClick();
		waitFor(() -> !talk.isSelected());
		assertFalse(talk.isSelected());

		// A long press opens the talk device picker instead of talking on the current window.
		talk.performLongClick();
		idle();
		Intent pick = nextStarted();
		assertEquals(DeviceTalkActivity.class.getName(), pick.getComponent().getClassName());
		DeviceTalkActivity picker = Robolectric.buildActivity(DeviceTalkActivity.class, pick).setup().get();
		ListView devices = (ListView) picker.findViewById(R.id.talk_list);
		devices.performItemClick(null, 0, 0);
		// The picker's result for row 0 is handed back to MainActivity, which then starts talking.
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitFor(talk::isSelected);
		assertTrue(talk.isSelected());
	}

	@Test
	public void instantPlaybackGoesBackToLiveAtItsEnd() throws Exception {
		playNvr();
		click(R.id.livepreview_realtime_btn);
		View realtime = live.getView().findViewById(R.id.livepreview_realtime_btn);
		waitFor(() -> grid.getCamera(0) instanceof DirectPBCamera && realtime.isSelected());
		DirectPBCamera replay = (DirectPBCamera) grid.getCamera(0);
		// Instant playback replays a span of 15 (endTime − beginTime) on cell 0 in place of the
		// live camera.
		assertEquals(15, replay.endTime - replay.beginTime);
		assertTrue(realtime.isSelected());
		// Speed 16 runs the short replay to its end quickly; at the end, the cell switches back to
		// its live camera and plays.
		grid.setPlaySpeed(0, 16);
		waitFor(() -> !(grid.getCamera(0) instanceof DirectPBCamera) && playing(0));
		assertFalse(grid.getCamera(0) instanceof DirectPBCamera);
		assertTrue(playing(0));
	}

	@Test
	public void favouriteChannelAndViewOpenFromTheList() throws Exception {
		playNvr();
		grid.onCellTap(1);
		click(R.id.livepreview_favorite_btn);
		popup().findViewById(R.id.livepreview_favchn_btn).performClick();
		idle();
		ListView groups = (ListView) popup().findViewById(R.id.fav_list);
		groups.performItemClick(null, 0, 0);
		idle();
		// Type 0 holds channel groups and type 1 holds views, going by which save fills which list
		// below.
		List<FavoriteView> saved = ViewManager.instance().getViewsByType(0);
		assertEquals(1, saved.size());
		// The saved group holds channel 1 of the NVR, which is what the selected cell 1 shows.
		assertEquals(ChannelManager.instance().getChannelByDIDAndNum(nvr.getId(), 1).getId(),
				(int) ViewChannelManager.instance().getChannelIdsByViewId(saved.get(0).getId()).get(0));

		click(R.id.livepreview_favorite_btn);
		popup().findViewById(R.id.livepreview_favview_btn).performClick();
		idle();
		Intent ask = nextStarted();
		assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
		// −1 is Activity.RESULT_OK; the dialog's answer supplies the view name "Front".
		shadowOf(main).receiveResult(ask, -1, new Intent().putExtra("viewname", "Front"));
		idle();
		assertEquals(1, ViewManager.instance().getViewsByType(1).size());

		// the group opens from the list's channel collection tab
		click(R.id.livepreview_closeall_btn);
		main.findViewById(R.id.title_right).performClick();
		idle();
		click(R.id.livepreview_channelcollection_btn);
		tickAndStart(0);
		waitFor(() -> playing(0));
		// The group holds one channel, so one camera opens.
		assertEquals(1, grid.getAllCameras().size());

		// the view opens from the view tab
		main.findViewById(R.id.title_right).performClick();
		idle();
		click(R.id.livepreview_viewcollection_btn);
		tickAndStart(0);
		waitFor(() -> playing(0, 1, 2, 3));
		// The view was saved with all four playing cells, so four cameras open.
		assertEquals(4, grid.getAllCameras().size());
	}

	@Test
	public void disconnectMarksTheCellsAndAlarmOutOpens() throws Exception {
		playNvr();
		click(R.id.livepreview_alarmout_btn);
		Intent[] alarm = new Intent[1];
		waitFor(() -> (alarm[0] = nextStarted()) != null);
		assertEquals(AlarmOutActivity.class.getName(), alarm[0].getComponent().getClassName());

		// close window 3, then drag window 0 onto its empty cell: the marks go by window
		int[] top = new int[2];
		grid.getLocationOnScreen(top);
		// Window 3 is closed at the top strip, leaving cell 3 empty for window 0 to move into.
		drag(3, top[0] + 5, top[1]);
		assertFalse(grid.isCameraExist(3));
		View des = (View) grid.getWindow(3);
		int[] at = new int[2];
		des.getLocationOnScreen(at);
		drag(0, at[0] + 5, at[1] + 5);
		assertEquals(3, grid.getWinPosition(0));
		// The disconnect is raised after window 0 has moved to position 3, so marks landing on
		// windows 0, 1 and 2 show that they follow the window and not the cell position.
		INetSDK.raiseDisconnect(NVR, 37777);
		waitFor(() -> cellText(0).contains(app.getString(R.string.dev_state_disconnected)));
		for (int w : new int[]{0, 1, 2}) {
			assertTrue(cellText(w), cellText(w).contains(app.getString(R.string.dev_state_disconnected)));
			// Every disconnected window also ends in status 1.
			assertEquals(1, grid.getPlayerStatus(w));
		}
	}

	@Test
	public void deviceMessagesReachLivePreviewAfterPlayback() throws Exception {
		playNvr();
		// to playback and back: the new screen sets the SDK's message callback before the old one is destroyed
		PlaybackTest.menu(main, 2);
		PlaybackTest.menu(main, 1);
		shownLive();
		playFromList(0);
		waitFor(() -> playing(0));
		// the device refuses window 0's stream
		Method active = PlayWindow.class.getDeclaredMethod("activePlayer", int.class);
		active.setAccessible(true);
		DEV_PLAY_RESULT refused = new DEV_PLAY_RESULT();
		// Result code 1 with that handle makes window 0 stop (status 1) and show the no-permission
		// text.
		refused.dwResultCode = 1;
		refused.lPlayHandle = ((Player) active.invoke(grid, 0)).getPlayHandle();
		assertTrue(INetSDK.raiseMessage(NVR, 37777, 12295, refused));
		waitFor(() -> grid.getPlayerStatus(0) != 0);
		assertEquals(1, grid.getPlayerStatus(0));
		assertTrue(cellText(0), cellText(0).contains(app.getString(R.string.common_msg_no_permission)));
	}
}
