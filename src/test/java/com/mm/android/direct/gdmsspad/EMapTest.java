/*
 * Runs one e-map from creation to deletion through the main menu, using the click, idle and menu
 * helpers of PlaybackTest. The gallery pick is simulated by registering PNG bytes for a content
 * URI and returning that URI as the pick result. Results of the map activity are handed back to
 * MainActivity by hand. The test then checks the database through EmapManager, the copied picture
 * file on disk and the grid of EMapFragment.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;

import com.mm.android.direct.gdmsspad.emap.EMapFragment;
import com.mm.android.direct.gdmsspad.emap.EMapManagerActivity;
import com.mm.db.Emap;
import com.mm.db.EmapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static com.mm.android.direct.gdmsspad.PlaybackTest.click;
import static com.mm.android.direct.gdmsspad.PlaybackTest.idle;
import static com.mm.android.direct.gdmsspad.PlaybackTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-maps from the main menu: add one (picture, name, description), open it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class EMapTest {

	@Test
	public void mapAddedOpenedAndDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LaunchApp.deviceLike(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu entry 5 puts EMapFragment in main_fragment.
		menu(main, 5);
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		assertTrue(f instanceof EMapFragment);

		// add: the title's add button, a picture from the gallery, a name and a description
		click(main.findViewById(R.id.title_right));
		// The title's add button starts EMapManagerActivity, which is built here from that intent.
		Intent started = shadowOf(main).getNextStartedActivity();
		EMapManagerActivity add = Robolectric.buildActivity(EMapManagerActivity.class, started).setup().get();
		click(add.findViewById(R.id.emap_chooseBtn));
		Intent pick = shadowOf(add).getNextStartedActivity();
		// the gallery hands back a content URI of a picture
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A 40x30 PNG is made in memory, so the picked picture can be decoded as a real image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves these bytes for the URI, so the app reads the picture as it
		// would from the gallery.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new java.io.ByteArrayInputStream(bytes));
		// RESULT_OK with the URI as data, matching the pick request that the choose button
		// started.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		((EditText) add.findViewById(R.id.first_edit)).setText("Ground floor");
		((EditText) add.findViewById(R.id.second_edit)).setText("Entrance and parking");
		click(add.findViewById(R.id.title_right_image));
		assertTrue(add.isFinishing());
		// The map activity's result is passed back to MainActivity so its list reloads.
		shadowOf(main).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();

		List<Emap> maps = EmapManager.instance().getAllEmap();
		assertEquals(1, maps.size());
		// The stored path points to a copy of the picture, which must exist now and be removed by
		// the delete below.
		String copy = maps.get(0).getEmapPath();
		assertTrue(new File(copy).isFile());
		GridView grid = (GridView) f.getView().findViewById(R.id.emap_list);
		assertEquals(1, grid.getAdapter().getCount());

		// open it: the map's screen shows its name and description
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Opening a map starts EMapManagerActivity again, this time showing the saved name and
		// description in disabled fields.
		EMapManagerActivity view = Robolectric.buildActivity(EMapManagerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Ground floor", ((EditText) view.findViewById(R.id.first_edit)).getText().toString());
		assertEquals("Entrance and parking", ((EditText) view.findViewById(R.id.second_edit)).getText().toString());
		assertFalse(view.findViewById(R.id.first_edit).isEnabled());

		// edit mode, the map's delete icon, confirm: row and picture copy gone
		click(main.findViewById(R.id.title_right_ex));
		// title_right_ex switches the grid to edit mode, where each map shows a delete icon.
		click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.emap_delete_img));
		// Clicking the dialog's confirm button removes the row and the picture copy.
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.common_confirm)));
		idle();
		assertTrue(EmapManager.instance().getAllEmap().isEmpty());
		assertFalse(new File(copy).exists());
	}

	/** Clicks the button with this text in a dialog. */
	static boolean press(android.view.View v, String text) {
		// Unlike findClick, this compares toString text and returns performClick's result, so a
		// button without a click listener counts as not pressed.
		if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (press(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
