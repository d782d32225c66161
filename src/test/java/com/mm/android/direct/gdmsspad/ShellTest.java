/*
 * Robolectric tests that drive the app's start and main menu as a user would: the splash hand-off,
 * the country picker, the password gate, each menu entry, local settings, favourite groups,
 * password protection, help and about. Tests set up state by writing the shared preference files
 * or the database singletons directly, then build MainActivity through main(), which stores a
 * country first so no picker start is queued. Navigation goes through menu(), which opens the side
 * menu, goes through home and More when the wanted id is not listed, and waits out the menu
 * animations. After that the test reads the screen in R.id.main_fragment through shown(). Dialogs
 * come from ShadowDialog, and their buttons are matched by their visible text.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.emap.EMapFragment;
import com.mm.android.direct.gdmsspad.favorite.FavoriteManagerFragment;
import com.mm.android.direct.gdmsspad.help.AboutFragment;
import com.mm.android.direct.gdmsspad.help.HelpFragment;
import com.mm.android.direct.gdmsspad.help.HelpWebViewFragment;
import com.mm.android.direct.gdmsspad.localFile.LocalFileFragment;
import com.mm.android.direct.gdmsspad.localSetting.LocalSettingFragment;
import com.mm.android.direct.gdmsspad.localSetting.PasswordProtectionFragment;
import com.mm.android.direct.gdmsspad.playback.PlayBackTabFragment;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.push.PushFragment;
import com.mm.common.utility.SharedPreferUtility;
import com.mm.controller.userexperience.UserExperienceFragment;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DeviceStrategyManager;
import com.mm.db.FavoriteView;
import com.mm.db.ViewChannel;
import com.mm.db.ViewChannelManager;
import com.mm.db.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.mm.android.direct.gdmsspad.PlaybackTest.allowClick;
import static com.mm.android.direct.gdmsspad.PlaybackTest.click;
import static com.mm.android.direct.gdmsspad.PlaybackTest.field;
import static com.mm.android.direct.gdmsspad.PlaybackTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the main menu: splash, country choice, lock, menu screens, local settings, favourites, help. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/**
	 * The Robolectric application, fetched again before each test; every preference helper and
	 * string lookup below goes through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		// deviceLike runs on this application before any activity is built, so every activity
		// created in a test sees that setup.
		app = RuntimeEnvironment.getApplication();
		LaunchApp.deviceLike(app);
	}

	// ---- helpers --------------------------------------------------------------------------------

	/** Lets the menu's 300 ms animations end. */
	private static void idleMenu() {
		// Advances the main looper's clock by 400 ms, 100 ms past the animation length, so the
		// delayed messages the menu posts within that window run before the helper returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * Each name is its own private preference file; the tests assert on the same files the app
	 * writes, such as dss_password, so a write here is visible to the activities and the reverse.
	 */
	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void countryChosen() {
		// Any stored value under isFirstSelectCountry counts as a made choice;
		// firstRunAsksCountryOnceThenMainScreen shows the picker storing "DE" in the same place.
		// commit() writes synchronously before returning.
		prefs("is_first_select_country").edit().putString("isFirstSelectCountry", "DE").commit();
	}

	private void lock(String password) {
		// isOpen 1 turns the start-up password gate on and password is the text the gate compares;
		// lockAsksPasswordAtStart needs both written in the same edit.
		prefs("dss_password").edit().putInt("isOpen", 1).putString("password", password).commit();
	}

	/**
	 * Kept by splashNext so a later receiveResult can hand the gate's answer back to the same
	 * splash instance that started the gate.
	 */
	private SplashActivity splash;

	/** Starts the launcher activity and returns the activity the splash hands on to. */
	private Intent splashNext() throws Exception {
		// The launch intent comes from the package manager, so the splash is built with the same
		// intent a launcher tap would send.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The wait runs on the wall clock: the loop polls every 50 ms, calling idle() between
		// polls, for a recorded activity start, and fails the test once 6 s pass without one.
		long end = System.currentTimeMillis() + 6000;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) == null) {
			assertTrue("splash did not go on", System.currentTimeMillis() < end);
			Thread.sleep(50);
			idle();
		}
		// The recorded start is consumed here, so a test that asserts no further starts sees only
		// what happens after this point.
		return next;
	}

	private MainActivity main() {
		// Stores the country before building, otherwise MainActivity queues a start of the country
		// picker, as the first-run test shows, and tests that assert no next started activity
		// would fail.
		countryChosen();
		// setup() runs create, start and resume; the following idle lets work they posted settle
		// before the test reads the screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Opens the menu and taps the row with this id, going through home / More when needed. */
	@SuppressWarnings("unchecked")
	private static void menu(MainActivity main, int id) throws Exception {
		// Opens the side menu only when it is not already showing.
		if (!main.isShowFunView()) {
			click(main.findViewById(R.id.title_left));
		}
		// mDataList is the menu's private row list, read by reflection through field(); each row
		// map holds its numeric id under the key "id".
		List<Map<String, Object>> rows = (List<Map<String, Object>>) field(main, "mDataList");
		// Ids from 21 up belong to the More page. When such an id is not among the current rows,
		// the helper taps -1 (home) and then 13 (More), idling out each animation. For example,
		// About (24) from the main list taps -1, 13 and then 24.
		if (id >= 21 && !hasRow(rows, id)) {
			PlaybackTest.menu(main, -1);
			idleMenu();
			PlaybackTest.menu(main, 13);
			idleMenu();
		}
		// The wanted row is tapped last and its animation waited out, so shown() afterwards
		// returns the new screen.
		PlaybackTest.menu(main, id);
		idleMenu();
	}

	private static boolean hasRow(List<Map<String, Object>> rows, int id) {
		for (Map<String, Object> r : rows) {
			// Integer.equals matches the boxed ids in the row maps; a row without an "id" key
			// yields null and simply does not match.
			if (Integer.valueOf(id).equals(r.get("id"))) return true;
		}
		return false;
	}

	/**
	 * The fragment in R.id.main_fragment is the screen the last menu tap put in place.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/**
	 * Two-pane screens keep their detail pane in their own child fragment manager under
	 * R.id.right_fragment; the result is null until one is added.
	 */
	private static Fragment right(Fragment f) {
		return f.getChildFragmentManager().findFragmentById(R.id.right_fragment);
	}

	private static void type(Dialog d, int editId, String text) {
		((EditText) d.findViewById(editId)).setText(text);
	}

	/** The dialog's button (or first edit box) found by its text / kind. */
	private static View find(View v, String text, Class<?> kind) {
		// Depth-first search in child order. A view matches when it is of the given kind and, if
		// text is non-null, its text equals it exactly; the first match wins. The TextView cast is
		// only reached when text is given, so callers passing a text must use TextView or a
		// subclass as kind.
		if (kind.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
		// Only groups are descended into; a leaf that does not match ends its branch with null.
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text, kind);
				if (f != null) return f;
			}
		}
		return null;
	}

	private View button(Dialog d, int textId) {
		// Searches the whole dialog window by the resolved string, so AlertDialog buttons and
		// buttons in custom dialog layouts are found alike.
		return find(d.getWindow().getDecorView(), app.getString(textId), TextView.class);
	}

	private static EditText edit(Dialog d) {
		// The first EditText in the window, for dialogs whose edit box has no id the test can use.
		return (EditText) find(d.getWindow().getDecorView(), null, EditText.class);
	}

	private static void confirm(Dialog d) throws Exception {
		// The app's password dialogs all confirm through R.id.confirm_btn.
		click(d.findViewById(R.id.confirm_btn));
	}

	// ---- 1. the start ---------------------------------------------------------------------------

	@Test
	public void firstRunAsksCountryOnceThenMainScreen() throws Exception {
		Intent next = splashNext();
		// Even without a stored country the splash goes to MainActivity; the country picker is
		// started afterwards by MainActivity, over live preview.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, next).setup();
		assertTrue(shown(mc.get()) instanceof LivePreviewFragment);
		// The picker start is read from the main activity's record, not the application's, since
		// MainActivity started it.
		Intent pick = shadowOf(mc.get()).getNextStartedActivity();
		assertEquals(SplashCountrySelectActivity.class.getName(), pick.getComponent().getClassName());

		SplashCountrySelectActivity sc = Robolectric.buildActivity(SplashCountrySelectActivity.class, pick).setup().get();
		TextView complete = (TextView) sc.findViewById(R.id.splash_country_select_complete);
		// Complete is not clickable until a real country row is picked.
		assertFalse(complete.isClickable());
		// search "ge" and pick the one result
		click(sc.findViewById(R.id.device_search_normal));
		((EditText) sc.findViewById(R.id.device_search_search_edit)).setText("ge");
		ListView list = (ListView) sc.findViewById(R.id.city_list);
		// Typing "ge" into the search box filters the list down to exactly one country row, which
		// the click at position 0 picks.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		idle();
		assertTrue(complete.isClickable());
		click(complete);
		// Completing finishes the picker and stores the chosen code, read back through the logic
		// package's SharedPreferUtility.
		assertTrue(sc.isFinishing());
		assertEquals("DE", com.mm.logic.utility.SharedPreferUtility.getIsFirstSelectCountry(app));

		// back on the main screen the choice is not asked again
		mc.pause().resume();
		// pause then resume runs MainActivity's resume path again; with a country stored, no
		// second picker start is recorded.
		assertNull(shadowOf(mc.get()).getNextStartedActivity());
	}

	@Test
	public void countryHeadersAndLetterStripDoNotChoose() throws Exception {
		SplashCountrySelectActivity sc = Robolectric.buildActivity(SplashCountrySelectActivity.class).setup().get();
		ListView list = (ListView) sc.findViewById(R.id.city_list);
		// the letter strip scrolls to the letter's header
		View strip = sc.findViewById(R.id.cityLetterListView);
		// The strip is given a 20x260 layout so each of the 26 letters owns 10 px; y = 65 falls in
		// the seventh slot, 60 to 70 px, which is G.
		strip.layout(0, 0, 20, 260);
		float y = 6.5f * 10; // "G", the 7th of 26 letters on 260 px
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
		// Adapter items are maps, and header rows carry their letter under "name"; the selected
		// position after the touch must be G's header.
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(list.getSelectedItemPosition());
		assertEquals("G", row.get("name"));
		// a header row is no choice: Complete stays off
		list.performItemClick(null, 0, 0);
		// Position 0 is a header row, so the click selects nothing and Complete stays off.
		idle();
		assertFalse(sc.findViewById(R.id.splash_country_select_complete).isClickable());
		// back does not leave the choice
		sc.onBackPressed();
		// onBackPressed leaves the picker running, so a first run cannot skip the choice.
		assertFalse(sc.isFinishing());
	}

	@Test
	public void laterRunWithoutLockGoesStraightToMainOrDoor() throws Exception {
		countryChosen();
		// With a country stored and no lock, the splash goes straight to MainActivity.
		assertEquals(MainActivity.class.getName(), splashNext().getComponent().getClassName());
		MainActivity main = main();
		// MainActivity started nothing else, so the picker is not asked again on later runs.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Storing "DOOR" as the in-memory position makes the next start go to DoorActivity instead
		// of the main screen.
		com.mm.logic.utility.SharedPreferUtility.setInMemoryPosition(app, "DOOR");
		assertEquals(DoorActivity.class.getName(), splashNext().getComponent().getClassName());
	}

	@Test
	public void lockAsksPasswordAtStart() throws Exception {
		countryChosen();
		lock("1234");
		Intent gate = splashNext();
		// With the lock on, the splash starts DialogActivity as a password gate, marked by
		// TYPE_PASSWORD in the "type" extra.
		assertEquals(DialogActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals(DialogActivity.TYPE_PASSWORD, gate.getIntExtra("type", 0));

		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, gate).setup().get();
		((EditText) d.findViewById(R.id.first_edit)).setText("9999");
		click(d.findViewById(R.id.confirm_btn));
		// A wrong password keeps the gate open and toasts login_psw_error.
		assertFalse(d.isFinishing());
		assertEquals(app.getString(R.string.login_psw_error), ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.first_edit)).setText("1234");
		click(d.findViewById(R.id.confirm_btn));
		assertTrue(d.isFinishing());
		// The right password finishes the gate with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// the splash goes on to the main screen with the gate's answer
		shadowOf(splash).receiveResult(gate, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// receiveResult feeds the gate's result into the saved splash instance, after which
		// MainActivity is started.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockCancelledEndsTheStart() throws Exception {
		countryChosen();
		lock("1234");
		Intent gate = splashNext();
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, gate).setup().get();
		// Cancel finishes the gate with whatever result it sets; fed back, the splash finishes and
		// starts nothing further.
		click(d.findViewById(R.id.cancel_btn));
		shadowOf(splash).receiveResult(gate, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ---- 2. the menu ----------------------------------------------------------------------------

	@Test
	public void everyMenuEntryOpensItsScreen() throws Exception {
		MainActivity main = main();
		// Menu ids paired with the fragment class each must show. Ids 21 and up are reached
		// through More by menu(), and both 9 and 23 lead to HelpFragment. Id 1 comes after other
		// screens, so live preview is checked when returning to it.
		Object[][] screens = {
				{ 2, PlayBackTabFragment.class }, { 3, DeviceManagerFragment.class }, { 4, LocalFileFragment.class },
				{ 5, EMapFragment.class }, { 6, FavoriteManagerFragment.class }, { 7, PushFragment.class },
				{ 8, LocalSettingFragment.class }, { 9, HelpFragment.class }, { 1, LivePreviewFragment.class },
				{ 21, PasswordProtectionFragment.class }, { 23, HelpFragment.class }, { 24, AboutFragment.class } };
		for (Object[] s : screens) {
			menu(main, (Integer) s[0]);
			assertEquals("menu " + s[0], s[1], shown(main).getClass());
			// Each selection also closes the side menu.
			assertFalse(main.isShowFunView());
		}
		// Cameras leads back from the More screens to live preview
		menu(main, -1);
		// From the home list, row 11 leads to live preview.
		menu(main, 11);
		assertTrue(shown(main) instanceof LivePreviewFragment);

		// reset device password opens the scanner
		menu(main, 22);
		// Row 22 starts CaptureActivity with "resetPwd" as its type extra rather than changing the
		// main screen.
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("resetPwd", scan.getStringExtra("type"));

		// clear policies asks, then sets every device strategy back to 2
		DeviceStrategyManager.instance().replaceDeviceStrategy("SN0001", 1);
		// A strategy of 1 is seeded first, so the 2 read afterwards can only come from the clear;
		// only the first stored strategy is checked.
		menu(main, 25);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The clear asks through an AlertDialog, and its positive button carries it out.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, DeviceStrategyManager.instance().getAllDeviceStrategy().get(0).getStrategy());

		// door replaces the main screen
		menu(main, -1);
		// Row 12 starts DoorActivity and finishes MainActivity, so the door screen replaces the
		// main one.
		menu(main, 12);
		assertEquals(DoorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		MainActivity main = main();
		// an open menu is closed first
		click(main.findViewById(R.id.title_left));
		// onKeyDown consumes back and returns true; with the menu open, the first press only
		// closes it and shows no dialog.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isShowFunView());
		assertNull(ShadowDialog.getLatestDialog());
		// then back asks; cancel stays
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The second press shows the exit question, recognised by its common_msg_exit_app text;
		// cancel dismisses it and the activity keeps running.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertNotNull(button(ask, R.string.common_msg_exit_app));
		click(button(ask, R.string.common_cancel));
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
	}

	// ---- 3. local settings ----------------------------------------------------------------------

	@Test
	public void localSettingsShownChangedKeptAndUsed() throws Exception {
		MainActivity main = main();
		menu(main, 8);
		LocalSettingFragment ls = (LocalSettingFragment) shown(main);
		// Each setting row shows its current value in R.id.item_text; the pre-playback time starts
		// at 15 s.
		View row = ls.getView().findViewById(R.id.localconfig_realtime_btn);
		TextView value = (TextView) row.findViewById(R.id.item_text);
		assertEquals("15 s", value.getText().toString());
		// pick 25 s in the choices pane
		click(row);
		// Tapping a row fills local settings' right pane with a CommonSpinnerFragment listing the
		// choices.
		CommonSpinnerFragment choices = (CommonSpinnerFragment) right(ls);
		ListView list = (ListView) choices.getView().findViewById(R.id.common_list);
		list.performItemClick(null, 5, 5); // header row + index 4
		idle();
		assertEquals("25 s", value.getText().toString());
		// capture mode: 3 shots
		View capture = ls.getView().findViewById(R.id.localconfig_capturemode_btn);
		// The capture mode row uses the same choices pane; position 2 is the second choice after
		// the header row.
		click(capture);
		// The list is looked up again because the tap put a new choices fragment in the right
		// pane.
		list = (ListView) ((CommonSpinnerFragment) right(ls)).getView().findViewById(R.id.common_list);
		list.performItemClick(null, 2, 2);
		idle();
		assertEquals("3 shots", ((TextView) capture.findViewById(R.id.item_text)).getText().toString());

		// kept: a new screen shows them, live preview uses them
		menu(main, 1);
		// Live preview copies the stored settings into its fields: 25 for the pre-playback time,
		// and capture mode 1 for the 3-shot choice.
		LivePreviewFragment lp = (LivePreviewFragment) shown(main);
		assertEquals(25, field(lp, "mPrePlaybackTime"));
		assertEquals(1, field(lp, "mCaptureMode"));
		// Reopening local settings builds a new fragment, so the 25 s shown comes from storage,
		// not from the earlier screen.
		menu(main, 8);
		assertEquals("25 s", ((TextView) shown(main).getView().findViewById(R.id.localconfig_realtime_btn)
				.findViewById(R.id.item_text)).getText().toString());
	}

	// ---- 4. favourites --------------------------------------------------------------------------

	private int addView(String name, int type) {
		// Stores the group, then takes its id from the last view of that type; this relies on
		// getViewsByType listing new views last. One linked ViewChannel makes the list show "(1)"
		// after the name.
		ViewManager.instance().addView(new FavoriteView(name, type, 4));
		int id = ViewManager.instance().getViewsByType(type).get(ViewManager.instance().getViewsByType(type).size() - 1)
				.getId();
		ViewChannelManager.instance().insertChannelByViewid(id, new ViewChannel(1, 1, 0, 1, id));
		return id;
	}

	/**
	 * Collects the adapter items unchanged; for these lists they are the display strings, such as
	 * "Doors (1)".
	 */
	private static List<Object> names(ListView list) {
		List<Object> names = new java.util.ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i));
		return names;
	}

	@Test
	public void favouritesListedRenamedDeleted() throws Exception {
		// A type-0 and a type-1 group; the favourites screen lists one type at a time.
		addView("Doors", 0);
		addView("Night watch", 1);
		MainActivity main = main();
		menu(main, 6);
		FavoriteManagerFragment fav = (FavoriteManagerFragment) shown(main);
		ListView list = (ListView) fav.getView().findViewById(R.id.favorite_list);
		assertTrue(names(list).contains("Doors (1)"));
		// The view-collection button switches the list to the type-1 groups, where Night watch is
		// the only row.
		click(fav.getView().findViewById(R.id.favorite_viewcollection_btn));
		assertEquals("Night watch (1)", list.getAdapter().getItem(0));

		// rename: tap, type, confirm
		list.performItemClick(null, 0, 0);
		// Tapping a row opens a rename AlertDialog whose edit box holds the bare name, without the
		// count.
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = edit(d);
		assertEquals("Night watch", edit.getText().toString());
		edit.setText("Night");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Night (1)", list.getAdapter().getItem(0));
		// The rename reaches ViewManager as well as the list.
		assertEquals("Night", ViewManager.instance().getViewsByType(1).get(0).getName());

		// delete: long press, confirm
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The long press was raised through the listener directly, since ListView offers no
		// long-click call of its own.
		idle();
		// The delete confirmation is found by its common_confirm text.
		click(button(ShadowDialog.getLatestDialog(), R.string.common_confirm));
		assertEquals(0, ViewManager.instance().getViewsByType(1).size());
		// With the last type-1 group gone, the empty-state layout is shown.
		assertEquals(View.VISIBLE, fav.getView().findViewById(R.id.favorite_group_empty_layout).getVisibility());
	}

	@Test
	public void favouriteRenameRefusesEmptyAndTakenNames() throws Exception {
		addView("Doors", 0);
		addView("Gates", 0);
		MainActivity main = main();
		menu(main, 6);
		ListView list = (ListView) shown(main).getView().findViewById(R.id.favorite_list);
		// Looked up by name so the test does not depend on the list's order.
		int doors = names(list).indexOf("Doors (1)");
		// A blank name and a name another group has must both leave the row as it was.
		for (String bad : new String[] { " ", "Gates" }) {
			list.performItemClick(null, doors, doors);
			idle();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			edit(d).setText(bad);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("Doors (1)", names(list).get(doors));
		}
		// Only the last toast is checked: the taken name gives common_name_exist.
		assertEquals(app.getString(R.string.common_name_exist), ShadowToast.getTextOfLatestToast());
	}

	/** The favourite-channel popup of live preview, for channel chn, its rows shown. */
	private ListView favPopup(MainActivity main, int chn) {
		// Builds the popup live preview uses to add channel chn to a group, anchored on the main
		// fragment container at 400x300, then reads its list from the latest popup window.
		new FavListPopWindow(main, chn).showPopWindow(main.findViewById(R.id.main_fragment), 400, 300, 0, 0);
		idle();
		return (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.fav_list);
	}

	@Test
	public void favouriteGroupAddedInThePopupHoldsTheChannel() throws Exception {
		Device nvr = new Device();
		nvr.setIp("127.0.0.2");
		nvr.setPort("37777");
		nvr.setPassWord("admin");
		DeviceManager.instance().addDevice(nvr);
		// The new device's id is the devices table sequence right after the insert; its one
		// channel is then found by channel number 0.
		int did = DBHelper.instance().getSequence("devices");
		ChannelManager.instance().insertChannelsByDid(did, 1, "Channel");
		int chn = ChannelManager.instance().getChannelByDIDAndNum(did, 0).getId();
		MainActivity main = main();
		// The popup is built directly while the e-map screen (menu 5) is shown.
		menu(main, 5);
		// after the seeded group, the last row asks a name: an empty or taken one is refused, a new one
		// makes the second group
		ListView rows = favPopup(main, chn);
		// One type-0 group already exists though this test added none, so its name is read rather
		// than assumed.
		String taken = ViewManager.instance().getViewsByType(0).get(0).getName();
		// The popup lists the existing groups and ends with the add_group row, which the tap at
		// position 1 opens.
		assertEquals(Arrays.asList(taken, app.getString(R.string.add_group)), names(rows));
		rows.performItemClick(null, 1, 1);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// A blank name toasts common_name_null and the taken one common_name_exist; the dialog
		// stays open for the next try.
		type(d, R.id.groupname_edit, " ");
		click(d.findViewById(R.id.group_confirm));
		assertEquals(app.getString(R.string.common_name_null), ShadowToast.getTextOfLatestToast());
		type(d, R.id.groupname_edit, taken);
		click(d.findViewById(R.id.group_confirm));
		assertEquals(app.getString(R.string.common_name_exist), ShadowToast.getTextOfLatestToast());
		// Neither refused name added a group.
		assertEquals(1, ViewManager.instance().getViewsByType(0).size());
		type(d, R.id.groupname_edit, "Doors");
		click(d.findViewById(R.id.group_confirm));
		assertFalse(d.isShowing());
		// The new group is the second type-0 view and holds exactly channel chn.
		FavoriteView doors = ViewManager.instance().getViewsByType(0).get(1);
		assertEquals("Doors", doors.getName());
		assertEquals(Collections.singletonList(chn), ViewChannelManager.instance().getChannelIdsByViewId(doors.getId()));
		// offered next time, listed under its own title in the favourites screen
		assertTrue(names(favPopup(main, chn)).contains("Doors"));
		menu(main, 6);
		// The title shows fun_favorite while the favourites screen is up.
		assertEquals(app.getString(R.string.fun_favorite), ((TextView) main.findViewById(R.id.title_center)).getText().toString());
		assertTrue(names((ListView) shown(main).getView().findViewById(R.id.favorite_list)).contains("Doors (1)"));
	}

	// ---- 5. password protection -----------------------------------------------------------------

	@Test
	public void passwordCreatedCheckedChangedTurnedOff() throws Exception {
		MainActivity main = main();
		menu(main, 21);
		PasswordProtectionFragment pp = (PasswordProtectionFragment) shown(main);
		View sw = pp.getView().findViewById(R.id.localconfig_protection_switch);
		// create: two inputs must match
		click(sw);
		// Turning the switch on opens the create dialog; mismatched inputs leave isOpen at 0.
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.first_edit, "1234");
		type(d, R.id.second_edit, "4321");
		confirm(d);
		assertEquals(0, prefs("dss_password").getInt("isOpen", 0));
		type(d, R.id.second_edit, "1234");
		confirm(d);
		// Matching inputs store isOpen 1 and select the switch.
		assertEquals(1, prefs("dss_password").getInt("isOpen", 0));
		assertTrue(sw.isSelected());
		// change: old password first, then the new one twice
		click(pp.getView().findViewById(R.id.localconfig_modifypwd_btn));
		// The change dialog first checks the old password: 0000 toasts login_psw_error, and 1234
		// moves on to entering the new password twice in the same dialog.
		d = ShadowDialog.getLatestDialog();
		type(d, R.id.first_edit, "0000");
		confirm(d);
		assertEquals(app.getString(R.string.login_psw_error), ShadowToast.getTextOfLatestToast());
		type(d, R.id.first_edit, "1234");
		confirm(d);
		type(d, R.id.first_edit, "5678");
		type(d, R.id.second_edit, "5678");
		confirm(d);
		assertFalse(d.isShowing());
		// The new password replaces the stored one.
		assertEquals("5678", prefs("dss_password").getString("password", null));
		// turn off: asks the password
		click(sw);
		d = ShadowDialog.getLatestDialog();
		type(d, R.id.first_edit, "5678");
		confirm(d);
		// The fallback of 1 makes this fail if the key were removed rather than written as 0.
		assertEquals(0, prefs("dss_password").getInt("isOpen", 1));
		assertFalse(sw.isSelected());
	}

	@Test
	public void lockFromLocalSettingsShowsOnAndAsksAtNextStart() throws Exception {
		MainActivity main = main();
		menu(main, 8);
		LocalSettingFragment ls = (LocalSettingFragment) shown(main);
		View row = ls.getView().findViewById(R.id.localconfig_protection_btn);
		click(row);
		// The password protection screen opens in local settings' right pane, not as a main
		// screen.
		PasswordProtectionFragment pp = (PasswordProtectionFragment) right(ls);
		click(pp.getView().findViewById(R.id.localconfig_protection_switch));
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.first_edit, "1234");
		type(d, R.id.second_edit, "1234");
		confirm(d);
		// The local settings row switches its value to local_cfg_open once the password is set.
		assertEquals(app.getString(R.string.local_cfg_open),
				((TextView) row.findViewById(R.id.item_text)).getText().toString());
		// The next start goes through the DialogActivity gate.
		assertEquals(DialogActivity.class.getName(), splashNext().getComponent().getClassName());
	}

	// ---- 6. help and about ----------------------------------------------------------------------

	@Test
	public void helpTopicsOpenTheirPages() throws Exception {
		MainActivity main = main();
		menu(main, 9);
		HelpFragment help = (HelpFragment) shown(main);
		ListView topics = (ListView) help.getView().findViewById(R.id.listview);
		// Seven topics, and before any tap the right pane already shows the introduction page.
		assertEquals(7, topics.getAdapter().getCount());
		assertEquals("help_introduction.html", right(help).getArguments().getString("helpUrl"));
		// Row 3 is the device topic; the tap puts a new page fragment in the right pane.
		topics.performItemClick(null, 3, 3);
		idle();
		HelpWebViewFragment page = (HelpWebViewFragment) right(help);
		assertEquals("help_device.html", page.getArguments().getString("helpUrl"));
		// The WebView loads the page from the app's assets under help/html-en, and that asset must
		// exist.
		assertEquals("file:///android_asset/help/html-en/help_device.html",
				shadowOf((android.webkit.WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl());
		assertNotNull(app.getAssets().open("help/html-en/help_device.html"));
	}

	@Test
	public void aboutShowsVersionDeclarationAndUserExperienceSwitch() throws Exception {
		MainActivity main = main();
		menu(main, 24);
		AboutFragment about = (AboutFragment) shown(main);
		// The version text is the build's VERSION_NAME.
		assertEquals(BuildConfig.VERSION_NAME,
				((TextView) about.getView().findViewById(R.id.about_version_code)).getText().toString());
		// The right pane first shows the declaration page.
		assertEquals("help_declare.html", right(about).getArguments().getString("helpUrl"));
		// user experience: turning it on asks, turning it off does not
		click(about.getView().findViewById(R.id.about_user_experience_layout));
		// The user-experience row swaps the right pane for UserExperienceFragment.
		UserExperienceFragment ux = (UserExperienceFragment) right(about);
		View box = ux.getView().findViewById(R.id.user_experience_checkbox);
		click(box);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Ticking the box asks for consent through an AlertDialog; after its positive button,
		// enableFlurry reads true and the box is selected.
		idle();
		assertTrue(SharedPreferUtility.enableFlurry(app));
		assertTrue(box.isSelected());
		// Unticking turns it off at once, with no dialog.
		click(box);
		assertFalse(SharedPreferUtility.enableFlurry(app));
	}
}
