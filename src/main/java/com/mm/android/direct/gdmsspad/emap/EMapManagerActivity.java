/*
 * Adds or edits a saved e-map. onCreate reads the mode, id, path, name and description from the
 * intent and starts read-only unless adding; the title's right button switches to editing and then
 * saves. A picked picture is only previewed until save, which checks the name and picture, copies
 * the picture into EMAP_DIR and writes the record through EmapManager. It then deletes the
 * previous picture file if it was replaced and finishes with RESULT_OK.
 */
package com.mm.android.direct.gdmsspad.emap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseActivity;
import com.mm.common.baseClass.BaseImageLoader;
import com.mm.db.Emap;
import com.mm.db.EmapManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One e-map: its picture, name and description. MODE_ADD makes a new map; MODE_VIEW shows a
 * saved one, and its edit button makes it editable. A chosen picture is copied into the app's
 * e-map folder when saved, so deleting the map deletes only that copy.
 */
public class EMapManagerActivity extends BaseActivity implements View.OnClickListener {
	public static final int MODE_VIEW = 0;
	public static final int MODE_ADD = 1;

	private static final int PICK_IMAGE = 1;
	/**
	 * Computed once, when the class loads, from the external storage root.
	 */
	private static final String EMAP_DIR = Environment.getExternalStorageDirectory().getPath() + "/emap/";

	private int mMode;
	private boolean mEditing;
	private int mId;
	/**
	 * File of the saved picture as passed in; null when the intent has no "path".
	 */
	private String mPath;
	/**
	 * Content Uri of the last picked picture; it is copied only at save, so backing out leaves no
	 * file behind.
	 */
	private Uri mPickedImage;

	private ImageView mMapImage;
	private View mChooseBtn;
	private EditText mNameEdit;
	private EditText mDescEdit;
	private ImageView mTitleRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emap_manager_layout);
		Intent intent = getIntent();
		// Without a "type" extra the screen opens as a new map.
		mMode = intent.getIntExtra("type", MODE_ADD);
		mId = intent.getIntExtra("id", -1);
		mPath = intent.getStringExtra("path");

		((TextView) findViewById(R.id.title_center)).setText(R.string.fun_E_MAP);
		ImageView titleLeft = (ImageView) findViewById(R.id.title_left_image);
		titleLeft.setImageResource(R.drawable.emap_title_back);
		titleLeft.setOnClickListener(this);
		mTitleRight = (ImageView) findViewById(R.id.title_right_image);
		mTitleRight.setOnClickListener(this);
		mMapImage = (ImageView) findViewById(R.id.emap_bg_img);
		mChooseBtn = findViewById(R.id.emap_chooseBtn);
		mChooseBtn.setOnClickListener(this);
		mNameEdit = (EditText) findViewById(R.id.first_edit);
		mDescEdit = (EditText) findViewById(R.id.second_edit);

		if (mMode == MODE_VIEW) {
			mNameEdit.setText(intent.getStringExtra("name"));
			mDescEdit.setText(intent.getStringExtra("desc"));
			if (mPath != null) {
				BaseImageLoader.display(this, mMapImage, mPath);
			}
		}
		// Viewing starts read-only; the right button then shows the edit icon and switches to
		// editing.
		setEditing(mMode == MODE_ADD);
	}

	private void setEditing(boolean editing) {
		mEditing = editing;
		mNameEdit.setEnabled(editing);
		mDescEdit.setEnabled(editing);
		mChooseBtn.setVisibility(editing ? View.VISIBLE : View.GONE);
		mTitleRight.setImageResource(editing ? R.drawable.emap_title_save : R.drawable.common_title_edit);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_image) {
			// Leaving this way reports RESULT_CANCELED, since nothing is written until save.
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (id == R.id.title_right_image) {
			if (mEditing) {
				save();
			} else {
				setEditing(true);
			}
		} else if (id == R.id.emap_chooseBtn) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			mPickedImage = data.getData();
			// Decoded from the resolver's stream, as copyImage reads it.
			try {
				InputStream in = getContentResolver().openInputStream(mPickedImage);
				mMapImage.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void save() {
		String name = mNameEdit.getText().toString().trim();
		String desc = mDescEdit.getText().toString().trim();
		if (name.length() == 0) {
			showToast(R.string.emap_unnamed);
			return;
		}
		// A new map needs a picked picture; an existing one may keep its own path.
		if (mPickedImage == null && mPath == null) {
			showToast(R.string.emap_image_invalid);
			return;
		}
		// Names are unique; a saved map may keep its own name.
		boolean sameName = mMode == MODE_VIEW && name.equals(getIntent().getStringExtra("name"));
		if (!sameName && !EmapManager.instance().volidateEMapName(name)) {
			showToast(R.string.emap_save_failed);
			return;
		}
		// The existing path stays unless a new picture was picked; that picture is copied first,
		// so a bad picture stops the save before any record is written.
		String path = mPath;
		if (mPickedImage != null) {
			path = copyImage(mPickedImage);
			if (path == null) {
				showToast(R.string.emap_image_invalid);
				return;
			}
		}

		Emap map = new Emap();
		map.setEmapName(name);
		map.setEmapDesc(desc);
		map.setEmapPath(path);
		boolean ok;
		if (mMode == MODE_ADD) {
			ok = EmapManager.instance().insertEMap(map);
		} else {
			map.setEmapId(mId);
			ok = EmapManager.instance().updateEMap(map);
		}
		// Returning here leaves mPath's file in place, so the record's current picture is not
		// lost.
		if (!ok) {
			showToast(R.string.emap_save_failed);
			return;
		}
		// The old copy is dropped once the map points at the new one.
		if (mPath != null && !mPath.equals(path)) {
			new File(mPath).delete();
		}
		showToast(R.string.emap_save_success);
		setResult(Activity.RESULT_OK);
		finish();
	}

	/** Copies a picture into the e-map folder; null when it is not a readable picture. */
	private String copyImage(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the image size, without loading pixels, to check that the stream is a
			// decodable picture; a width or height of zero or less means it is not.
			options.inJustDecodeBounds = true;
			InputStream check = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(check, null, options);
			check.close();
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			File dir = new File(EMAP_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Named by the current time in ms, with .jpg whatever the source format, since the
			// bytes are copied unchanged.
			File dst = new File(dir, System.currentTimeMillis() + ".jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = null;
			boolean copied = false;
			try {
				out = new FileOutputStream(dst);
				byte[] buffer = new byte[8192];
				int n;
				// Copies the raw bytes in 8 KB chunks until read returns -1.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				// Set only after both streams are closed, so the finally block cleans up after any
				// failure mid-copy.
				copied = true;
			} finally {
				if (!copied) {
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception ignored) {
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception ignored) {
					}
					// The partial file is removed, and the exception then reaches the outer catch,
					// which returns null.
					dst.delete();
				}
			}
			return dst.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
