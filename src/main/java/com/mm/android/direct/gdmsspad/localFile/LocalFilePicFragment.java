/*
 * Shows the module's local photos as a grid and drives viewing, deleting and sharing them. The
 * path and thumbnail lists given to createInstance are bound to a StickyPhotoAdapter in onCreate,
 * and are saved to and restored from the instance state when the system recreates the fragment.
 * Grid positions and the adapter's selection bits are used as indices into LocalFileManager's
 * photo list, so both must follow its order. Tapping a photo opens LocalFilePicReviewFragment on
 * that photo's group, and the action callbacks work on the selected paths.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.localFile.adapter.StickyPhotoAdapter;
import com.mm.common.baseClass.BaseSingleFragmentActivity;

import java.io.File;
import java.util.ArrayList;

public class LocalFilePicFragment extends GridBaseFragment {

	/**
	 * Holds the most recently created instance until that instance is destroyed.
	 */
	private static LocalFilePicFragment fragment = null;
	/**
	 * Static flag read in onCreate: when it is set, the next grid created rescans photos before
	 * binding, then clears the flag.
	 */
	public static boolean mIsNeedRefresh = false;

	/**
	 * Orientation recorded in onActivityCreated and onConfigurationChanged and passed on to the
	 * review screen.
	 */
	private boolean is_port = false;

	public static LocalFilePicFragment createInstance(Context context, ArrayList<String> data, ArrayList<String> thumbData) {
		fragment = new LocalFilePicFragment();
		fragment.mInputData = data;
		fragment.mInputThumbData = thumbData;
		return fragment;
	}

	public static LocalFilePicFragment createInstance(Context context, ArrayList<String> data, ArrayList<String> thumbData, GridViewEventListener listener) {
		fragment = new LocalFilePicFragment();
		fragment.mInputData = data;
		fragment.mInputThumbData = thumbData;
		fragment.setGridViewEventListener(listener);
		return fragment;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved lists are used only when no data came through createInstance, as after the
		// system recreates the fragment.
		if (mInputData == null) {
			if (savedInstanceState != null) {
				mInputData = savedInstanceState.getStringArrayList("input");
				mInputThumbData = savedInstanceState.getStringArrayList("inputThumb");
			}
		}
		if (mIsNeedRefresh) {
			LocalFileManager.get(getActivity()).updatePhotoData();
			mIsNeedRefresh = false;
		}
		// The adapter is bound before super.onCreate, and only when both lists and an activity
		// exist; otherwise the grid is left without an adapter.
		if (mInputData != null && mInputThumbData != null) {
			if (getActivity() != null)
				bindAdapter(new StickyPhotoAdapter(getActivity(), mInputData, mInputThumbData));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("input", mInputData);
		outState.putStringArrayList("inputThumb", mInputThumbData);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle();
		mActionBar.setItemVisibility(0, 0);
		mActionBar.setItemVisibility(2, 8);

		// Portrait is judged by the display's height exceeding its width, giving 4 columns,
		// otherwise 6, the same counts onConfigurationChanged uses.
		if (getActivity().getWindowManager().getDefaultDisplay().getHeight() > getActivity().getWindowManager().getDefaultDisplay().getWidth()) {
			mGrid.setNumColumns(4);
			is_port = true;
		} else {
			is_port = false;
			mGrid.setNumColumns(6);
		}
		// Set after any listener given to the four-argument createInstance; it switches this
		// grid's edit mode.
		setGridViewEventListener(new GridViewEventListener() {

			@Override
			public void onChangeEditMode(boolean isEdit) {
				setEditMode(isEdit);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fragment == this) {
			fragment = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mGrid.setNumColumns(4);
			is_port = true;
		} else {
			is_port = false;
			mGrid.setNumColumns(6);
		}
	}

	@Override
	protected void gotoDetail(int position) {

		// position indexes the manager's full photo list, and the adapter's date key for that
		// position picks the group. The photo's place within that group becomes the starting page:
		// with the group [p1, p2, p3] and the tapped path p2, index 1 is sent. If the path is not
		// in the group, nothing opens.
		String filePath = LocalFileManager.get(getActivity()).getPhotoPath(position);
		ArrayList<String> selectPath = LocalFileManager.get(getActivity()).getPhotoSelectPaths(mAdapter.getPathDate(position));
		int index = getIndex(filePath, selectPath);

		if (index >= 0) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("paths", selectPath);
			bundle.putInt("index", index);
			bundle.putBoolean("is_port", is_port);
			bundle.putString("className", LocalFilePicReviewFragment.class.getName());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(getActivity(), BaseSingleFragmentActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Linear search by string equality: the first match wins, and -1 means the path is absent.
	 */
	private int getIndex(String path, ArrayList<String> selectPath) {
		int i;
		for (i = 0; i < selectPath.size(); i++) {
			String temp = selectPath.get(i);
			if (path.equals(temp)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void handleMessege(Message msg) {
	}

	@Override
	public boolean onActionJudge() {
		// Returns true when at least one photo is selected; the manager's selection-size check
		// throws instead of returning.
		ArrayList<String> urls = LocalFileManager.get(getActivity()).getSelectedPhotos(mAdapter.getSelectSet());
		if (urls == null || urls.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onActionDelete() {
		if ((getActivity() == null) || (mAdapter == null)) {
			return;
		}
		ArrayList<String> urls = LocalFileManager.get(getActivity()).getSelectedPhotos(mAdapter.getSelectSet());
		// Both lists come from the same selection set, walked in the same order, so deletePhotos
		// can pair each photo with its thumbnail by index.
		ArrayList<String> thumbUrls = LocalFileManager.get(getActivity()).getSelectedPhotoThumbs(mAdapter.getSelectSet());
		if (urls == null || urls.size() == 0) {
			return;
		} else {
			LocalFileManager.get(getActivity()).deletePhotos(urls, thumbUrls);
			// The selection is cleared because its bits were positions in a list that has just
			// shrunk.
			mAdapter.changeAllSelect(false);
			mAdapter.notifyDataSetChanged();
			if (getEditMode()) {
				setEditMode(false);
			}
		}
	}

	@Override
	public void onActionShare() {
		super.onActionShare();
		ArrayList<Uri> list = new ArrayList<Uri>();
		ArrayList<String> paths = LocalFileManager.get(getActivity()).getSelectedPhotos(mAdapter.getSelectSet());
		if (paths == null || paths.size() == 0) {
			return;
		} else {
			for (String path : paths) {
				Uri uri;
				if (Build.VERSION.SDK_INT >= 24) {
					File videoOutputFile = new File(path);
					Uri vidoeOutputUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", videoOutputFile);
					uri = vidoeOutputUri;
					list.add(uri);
				} else {
					uri = Uri.parse("file://" + path);
					list.add(uri);
				}
			}
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
			emailIntent.setType("image/*");
			startActivity(emailIntent);
			if (getEditMode()) {
				setEditMode(false);
			}
		}
	}

}
