/*
 * Exercises the local-file screen opened from main menu row 4. setUp points external storage at
 * the app's fixed folder, empties the image, video and mp4 folders, writes one recording with its
 * cover and three photos, then opens the screen. Tests reach the shown tab through tab() and tap
 * grid items through tap(), which maps grid positions to item indices. They read the fragment's
 * private state through PlaybackTest's field(). Each test depends on setUp having left exactly
 * these files.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.localFile.LocalFilePicFragment;
import com.mm.android.direct.gdmsspad.localFile.LocalFileVideoFragment;
import com.mm.common.baseClass.BaseSingleFragmentActivity;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static com.mm.android.direct.gdmsspad.EMapTest.press;
import static com.mm.android.direct.gdmsspad.PlaybackTest.allowClick;
import static com.mm.android.direct.gdmsspad.PlaybackTest.click;
import static com.mm.android.direct.gdmsspad.PlaybackTest.field;
import static com.mm.android.direct.gdmsspad.PlaybackTest.idle;
import static com.mm.android.direct.gdmsspad.PlaybackTest.menu;
import static com.mm.android.direct.gdmsspad.PlaybackTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local files from the main menu: recordings (play, export to mp4) and photos (grouped, review, share, delete). */
@RunWith(RobolectricTestRunner.class)
public class LocalFileTest {
	/**
	 * The main screen built in setUp, with the local-file menu row already tapped; tab() reaches
	 * the fragments through it.
	 */
	private MainActivity main;
	/**
	 * The recording written in setUp; tests compare the detail intent's path and the exported
	 * mp4's size against it.
	 */
	private File video;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the app's folders are fixed when its classes load (in the first test); storage stays there
		ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(LocalFileManager.SDCARD));
		LaunchApp.deviceLike(app);
		// Emptying each folder first means tests see only the files setUp writes; listFiles gives
		// null for a missing folder, which the loop guard turns into no deletions, and mkdirs then
		// creates it.
		for (String dir : new String[] { LocalFileManager.IMAGE_PATH, LocalFileManager.VIDEO_PATH, LocalFileManager.MP4_PATH }) {
			File[] old = new File(dir).listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				old[i].delete();
			}
			new File(dir).mkdirs();
		}
		// a recording with its cover, and photos of two days
		video = new File(LocalFileManager.VIDEO_PATH, "20240506120000.dav");
		// The file is laid out as a four-byte header, begin, begin + 20, an int, then 21 longs
		// running from begin to begin + 20.
		long begin = 1714989600L;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(video));
		out.writeBytes("SDAV");
		out.writeLong(begin);
		out.writeLong(begin + 20);
		out.writeInt(0x336699);
		for (int i = 0; i <= 20; i++) {
			out.writeLong(begin + i);
		}
		out.close();
		// The first name goes in the video folder as the recording's cover, so the image folder
		// holds three photos: two sharing one date prefix and one with another, which the photo
		// test's counts and grouping rely on.
		for (String name : new String[] { "20240506120000", "20240506101010", "20240506111111", "20240507090000" }) {
			String dir = name.equals("20240506120000") ? LocalFileManager.VIDEO_PATH : LocalFileManager.IMAGE_PATH;
			FileOutputStream jpg = new FileOutputStream(new File(dir, name + ".jpg"));
			// A real 16x12 JPEG is written so each file decodes as an image.
			Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpg);
			jpg.close();
		}
		// setup() runs the activity through create, start and resume, so the menu list exists
		// before menu() taps row 4.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, 4);
	}

	/**
	 * The local-file screen sits in main_fragment and shows its current tab as a child in
	 * right_fragment; callers cast the result to the tab they expect.
	 */
	private Fragment tab() {
		Fragment lff = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		return lff.getChildFragmentManager().findFragmentById(R.id.right_fragment);
	}

	/** Taps the grid cell of this item (headers and row fillers take cells of their own). */
	private static void tap(GridView grid, int item) throws Exception {
		// toItem is private on the grid's class, so it is called by reflection; positions also
		// cover headers and row fillers, and p stops at the first position whose item is the
		// wanted one.
		java.lang.reflect.Method toItem = grid.getClass().getDeclaredMethod("toItem", int.class);
		toItem.setAccessible(true);
		int p = 0;
		while ((Integer) toItem.invoke(grid, p) != item) {
			p++;
		}
		// Resets the app's last-click time so its click throttle does not drop this tap after an
		// earlier one.
		allowClick();
		// A real cell view from the adapter is passed, with position and id both p.
		grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
		idle();
	}

	/**
	 * The count comes from the fragment's private mAdapter; the photo test expects 3 for three
	 * photos and 2 after one is deleted.
	 */
	private static int items(Fragment grid) throws Exception {
		return ((android.widget.Adapter) field(grid, "mAdapter")).getCount();
	}

	@Test
	public void recordingPlayedWithItsControls() throws Exception {
		LocalFileVideoFragment f = (LocalFileVideoFragment) tab();
		GridView grid = (GridView) f.getView().findViewById(R.id.grid);
		// One item, the recording; its cover jpg in the same folder is not counted as an item.
		assertEquals(1, items(f));
		tap(grid, 0);
		// Outside edit mode a tap starts the detail screen, whose "path" extra names the recording
		// file.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(video.getPath(), detail.getStringExtra("path"));
		// Robolectric only records started activities, so the detail intent is replayed into
		// BaseSingleFragmentActivity by hand.
		FragmentActivity player = Robolectric.buildActivity(BaseSingleFragmentActivity.class, detail).setup().get();
		idle();
		Fragment fp = player.getSupportFragmentManager().getFragments().get(0);
		PlayWindow pw = (PlayWindow) field(fp, "mPlayWindow");
		// Status 0 is playing; play_btn toggles it to 2 and back to 0 below.
		waitFor(() -> pw.getPlayerStatus(0) == 0);
		View v = fp.getView();
		click(v.findViewById(R.id.faster_btn));
		// One press of faster doubles the speed to 2.0.
		assertEquals(2.0f, pw.getPlaySpeed(0), 0);
		click(v.findViewById(R.id.play_btn));
		assertEquals(2, pw.getPlayerStatus(0));
		click(v.findViewById(R.id.play_btn));
		assertEquals(0, pw.getPlayerStatus(0));
		// plays to the recording's end in ten ticks at double speed
		waitFor(() -> pw.getCurTime(0) >= 1714989600L + 4);
	}

	@Test
	public void recordingExportedToMp4OrCancelled() throws Exception {
		LocalFileVideoFragment f = (LocalFileVideoFragment) tab();
		GridView grid = (GridView) f.getView().findViewById(R.id.grid);
		// title_right on the parent screen toggles edit mode, in which a tap selects an item
		// instead of opening it.
		click(f.getParentFragment().getView().findViewById(R.id.title_right)); // edit
		tap(grid, 0);
		click(f.getView().findViewById(R.id.export));
		File mp4 = new File(LocalFileManager.MP4_PATH, "20240506120000.mp4");
		// Export runs off the main thread, so the test waits for the toast, whose text formats a
		// result of 1 of 1 files.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.mp4_convert_result, 1, 1), ShadowToast.getTextOfLatestToast());
		assertTrue(mp4.length() > video.length());
		assertFalse(f.getEditMode());

		// again, closing the progress window at once: no result is shown
		ShadowToast.reset();
		click(f.getParentFragment().getView().findViewById(R.id.title_right));
		tap(grid, 0);
		allowClick();
		// No idle after this press, so the close button is hit before queued export work runs.
		f.getView().findViewById(R.id.export).performClick();
		assertTrue((Boolean) field(f, "is_show_popup"));
		click(((android.widget.PopupWindow) field(field(f, "mExportPop"), "mPopupWindow")).getContentView().findViewById(R.id.close_btn));
		// The sleep and idle let the cancelled job end; the null toast shows a cancelled export
		// reports no result.
		Thread.sleep(300);
		idle();
		assertFalse((Boolean) field(f, "is_show_popup"));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileNotARecordingRefusedByExport() throws Exception {
		// Overwriting the recording with plain text makes export fail on content: an error toast
		// is expected and no mp4 may exist.
		FileOutputStream bad = new FileOutputStream(video);
		bad.write("not a recording".getBytes());
		bad.close();
		LocalFileVideoFragment f = (LocalFileVideoFragment) tab();
		click(f.getParentFragment().getView().findViewById(R.id.title_right));
		tap((GridView) f.getView().findViewById(R.id.grid), 0);
		click(f.getView().findViewById(R.id.export));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.mp4_msg_error), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(LocalFileManager.MP4_PATH, "20240506120000.mp4").exists());
	}

	@Test
	public void photosGroupedReviewedSharedAndDeleted() throws Exception {
		Fragment lff = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		click(lff.getView().findViewById(R.id.tag_photo));
		// The photo tab replaces the video tab in right_fragment, so the test waits until the swap
		// shows.
		waitFor(() -> tab() instanceof LocalFilePicFragment);
		LocalFilePicFragment f = (LocalFilePicFragment) tab();
		GridView grid = (GridView) f.getView().findViewById(R.id.grid);
		assertEquals(3, items(f));

		// newest first: 2024-05-07 alone, then the two of 2024-05-06; the review pages that day's two
		tap(grid, 1);
		// Item 1 is the first photo of the two-photo day, newest day first, so the review carries
		// both of that day's paths and the pager opens on index 0.
		Intent review = shadowOf(main).getNextStartedActivity();
		assertEquals(2, review.getStringArrayListExtra("paths").size());
		FragmentActivity pager = Robolectric.buildActivity(BaseSingleFragmentActivity.class, review).setup().get();
		ViewPager vp = (ViewPager) pager.findViewById(R.id.viewpager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(0, vp.getCurrentItem());

		// edit: share the first, then delete it
		click(lff.getView().findViewById(R.id.title_right));
		tap(grid, 0);
		click(f.getView().findViewById(R.id.share));
		// Item 0 is the lone photo of the newest day; sharing sends it as ACTION_SEND_MULTIPLE
		// with one stream.
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		// Edit is pressed and item 0 tapped again before delete; the confirm dialog's button is
		// then found by its text.
		click(lff.getView().findViewById(R.id.title_right));
		tap(grid, 0);
		click(f.getView().findViewById(R.id.delete));
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.common_confirm)));
		idle();
		// The deleted file is the newest photo, item 0, leaving two items.
		assertFalse(new File(LocalFileManager.IMAGE_PATH, "20240507090000.jpg").exists());
		assertEquals(2, items(f));
	}
}
