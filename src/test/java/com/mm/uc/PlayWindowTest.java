/*
 * Exercises PlayWindow alone in a bare Activity, set up with 16 windows shown four per page. A
 * dynamic proxy records every IWindowListener call as "name [args]" in mCalls and answers boolean
 * callbacks with mAnswer, so tests check both the callbacks fired and how the grid behaves when
 * the listener claims an event. Drags call the grid's long-press, move and end handlers at the
 * centre of the target cell. Playback uses FileCamera over small temp files, and a second proxy
 * collects player events in a synchronized list because the player can report from other threads.
 */
package com.mm.uc;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.mm.Api.Camera;
import com.mm.Api.FileCamera;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayWindowTest {

	private PlayWindow mWindow;
	/** Window listener calls as "name [args]". */
	private final List<String> mCalls = new ArrayList<String>();
	/** What the listener's boolean callbacks (but onWindowLongPressed) answer. */
	private boolean mAnswer;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mWindow = new PlayWindow(activity, null);
		activity.setContentView(mWindow);
		mWindow.init(16, 4, 0);
		mWindow.setWindowListener((IWindowListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{IWindowListener.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						mCalls.add(method.getName() + " " + Arrays.toString(args));
						// onWindowLongPressed always answers false, so drags still start while
						// mAnswer is true; void methods get null.
						return method.getReturnType() == boolean.class ? mAnswer && !method.getName().equals("onWindowLongPressed") : null;
					}
				}));
		ShadowLooper.idleMainLooper();
	}

	private void drag(int from, int to) {
		CellWindow src = (CellWindow) mWindow.getWindow(from);
		View des = (View) mWindow.getWindow(to);
		int[] at = new int[2];
		des.getLocationOnScreen(at);
		// The drop point is the target cell's centre, which keeps it clear of the borders and the
		// close strip.
		float x = at[0] + des.getWidth() / 2f, y = at[1] + des.getHeight() / 2f;
		mWindow.onCellLongPress(src, 0, 0);
		mWindow.onDragMove(src, x, y);
		mWindow.onDragEnd(src, x, y);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void dropOnCellSwapsPositionsAndKeepsThemAcrossSplits() {
		drag(0, 3);
		assertTrue(mCalls.contains("onSwapCell [0, 3]"));
		assertEquals(3, mWindow.getWinPosition(0));
		assertEquals(0, mWindow.getWinPosition(3));
		// Position and index both swap, so either lookup finds window 0 in slot 3.
		assertEquals(3, mWindow.getWinIndex(0));
		assertEquals(0, mWindow.getWinIndex(3));

		// window 0 now sits bottom right, and window 3 top left, of the first page
		View moved = (View) mWindow.getWindow(0), other = (View) mWindow.getWindow(3);
		assertTrue(moved.getLeft() > other.getLeft() && moved.getTop() > other.getTop());

		mWindow.setSplitMode(9);
		assertTrue(mCalls.contains("onSplitNumber [9, 0, 4, 0]"));
		assertEquals(3, mWindow.getWinIndex(0));
		// Sixteen windows at nine per page need 2 pages, and window 0 keeps slot 3.
		assertEquals(2, mWindow.getPageCount());

		// a drop the listener takes (e.g. a close) swaps nothing
		mAnswer = true;
		// With the listener claiming the drop, both windows stay where they were.
		drag(1, 2);
		assertEquals(1, mWindow.getWinPosition(1));
		assertEquals(2, mWindow.getWinPosition(2));
	}

	@Test
	public void splitKeepsSelectedPageAndPagingStopsAtTheEnds() {
		// At four per page, window 5 lies on page 1 (5 / 4 = 1), and the split change keeps that
		// page in view.
		mWindow.setCellSelected(5);
		mWindow.setSplitMode(4);
		assertEquals(1, mWindow.getCurrentPage());
		assertEquals(4, mWindow.getPageCount());

		mWindow.getPageHandle().doNextPageTask();
		assertEquals(2, mWindow.getCurrentPage());
		assertTrue(mCalls.contains("onPageChange [2, 1, 0]"));
		// the selection follows onto the new page
		assertEquals(8, mWindow.getSelectedWindowIndex());
		assertEquals(View.VISIBLE, ((View) mWindow.getWindow(8)).getVisibility());
		assertEquals(View.GONE, ((View) mWindow.getWindow(5)).getVisibility());

		mWindow.getPageHandle().doNextPageTask();
		mWindow.getPageHandle().doNextPageTask();
		// Page 3 is the last of 4, so further next-page calls stay there and report onNoMorePage.
		assertEquals(3, mWindow.getCurrentPage());
		assertTrue(mCalls.contains("onNoMorePage [false]"));

		mWindow.setSplitMode(16);
		// At 16 per page there is a single page, so going back from page 0 is refused.
		assertEquals(0, mWindow.getCurrentPage());
		mWindow.getPageHandle().doPrePageTask();
		assertTrue(mCalls.contains("onNoMorePage [true]"));
	}

	@Test
	public void doubleTapMaximizesAndRestores() {
		mWindow.setCellSelected(6);
		mWindow.onCellDoubleTap(6);
		assertTrue(mWindow.isWindowMaximized());
		assertTrue(mCalls.contains("onMaximineWindowSize [6, 0, 4]"));
		// Maximised, each page holds one window, so the page count equals the 16 windows and the
		// current page is the window's number, while the split number stays 4.
		assertEquals(1, mWindow.getPageCellNumber());
		assertEquals(4, mWindow.getSplitNumber());
		assertEquals(6, mWindow.getCurrentPage());
		assertEquals(16, mWindow.getPageCount());

		// paging while maximized walks the windows one by one
		mWindow.getPageHandle().doNextPageTask();
		assertEquals(7, mWindow.getSelectedWindowIndex());

		mWindow.onCellDoubleTap(7);
		assertFalse(mWindow.isWindowMaximized());
		assertTrue(mCalls.contains("onResumeWindowSize [7, 1, 4]"));
		assertEquals(4, mWindow.getPageCellNumber());

		// a double tap the listener handles leaves the layout alone
		mAnswer = true;
		// A listener that claims the double tap leaves the layout alone, so nothing is maximised.
		mWindow.onCellDoubleTap(7);
		assertFalse(mWindow.isWindowMaximized());
	}

	@Test
	public void nineSplitShowsEveryCellAndPlaysOnlyTheWindowsInView() throws Exception {
		// window 5 has a recording but lies off the first 4-split page
		mWindow.addCamera(5, recording(1000, 2000));
		mWindow.setSplitMode(9);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 9; i++) {
			// Each cell is a third of the grid's width, allowing 1 pixel for rounding.
			assertEquals("width of window " + i, mWindow.getWidth() / 3, ((View) mWindow.getWindow(i)).getWidth(), 1);
		}
		LivePreviewTest.waitFor(() -> mWindow.getPlayerStatus(5) == 0);
		assertEquals(0, mWindow.getPlayerStatus(5));

		mWindow.setSplitMode(4);
		// Back at a split of 4, window 5 leaves view and is stopped at once (status 1).
		assertEquals(1, mWindow.getPlayerStatus(5));
	}

	/** A recording file of the engine (Player) from begin to end. */
	private static Camera recording(long begin, long end) throws Exception {
		// The temp file holds a four-byte tag, then the begin and end as longs, then a trailing
		// int, which FileCamera reads as the recording.
		File file = File.createTempFile("grid", ".dav");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.write(new byte[]{'S', 'D', 'A', 'V'});
		out.writeLong(begin);
		out.writeLong(end);
		out.writeInt(0x336699);
		out.close();
		return new FileCamera(file.getPath());
	}

	private void awaitEvent(List<String> events, String event) throws InterruptedException {
		// Waits up to 100 × 50 ms = 5 s; unlike LivePreviewTest.waitFor, it does not run the main
		// looper.
		for (int i = 0; i < 100 && !events.contains(event); i++) {
			Thread.sleep(50);
		}
		assertTrue(event + " in " + events, events.contains(event));
	}

	@Test
	public void brotherPlayerReportsUnderItsBaseAndSwitchesBack() throws Exception {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		mWindow.setPlayerEventListener((IPlayerEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{IPlayerEventListener.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Only onPlayerResult records its second and third arguments along with
						// the window.
						events.add(method.getName() + " " + args[0] + (method.getName().equals("onPlayerResult") ? " " + args[1] + " " + args[2] : ""));
						return null;
					}
				}));
		Camera live = recording(1000, 2000), replay = recording(1500, 1530);
		mWindow.addCamera(2, live);
		mWindow.playAsync(2);
		awaitEvent(events, "onPlayerResult 2 1 0");
		assertEquals(0, mWindow.getPlayerStatus(2));

		// The brother player reports under 10000 plus the base window, so events for window 2
		// arrive as 10002.
		mWindow.addBrotherCamera(2, 10000, replay);
		mWindow.switchPlayer(2, true);
		assertSame(replay, mWindow.getCamera(2));
		// Right after the switch, the replay camera is in place but stopped (status 1) until it is
		// played.
		assertEquals(1, mWindow.getPlayerStatus(2));
		mWindow.playAsync(2);
		awaitEvent(events, "onPlayerResult 10002 1 0");
		assertTrue(events.contains("onFileTime 10002"));
		mWindow.stopAsync(2);
		awaitEvent(events, "onPlayerResult 10002 1 1");

		mWindow.switchPlayer(2, false);
		assertSame(live, mWindow.getCamera(2));
		// After switching back, the base camera is in place again, both for the window and in
		// getAllCameras.
		assertSame(live, mWindow.getAllCameras().get(2));
	}
}
