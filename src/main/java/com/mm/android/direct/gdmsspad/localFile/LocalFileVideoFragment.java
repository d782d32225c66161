/*
 * Shows local recordings in a day-grouped grid, restores its path lists after recreation, and
 * opens a tapped recording in a single-fragment activity for playback. In edit mode, delete and
 * export act on the recordings that LocalFileManager maps from the adapter's selected positions.
 * Export runs an ExportVideoTask behind a progress popup, and the is_show_popup flag ties the
 * popup to the task. That flag blocks a second export and decides whether a result is still shown.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.localFile.adapter.StickyVideoAdapter;
import com.mm.buss.dav2mp4.ExportVideoTask;
import com.mm.common.baseClass.BaseSingleFragmentActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of local recordings (shown by their covers). A tap plays the recording in
 * FilePlaybackFragment; edit mode deletes recordings with their covers or exports them to mp4.
 */
public class LocalFileVideoFragment extends GridBaseFragment implements ExportVideoTask.ExportListener {

	/**
	 * Data is set on fields, not arguments, as in LocalFilePicFragment; it survives recreation
	 * through onSaveInstanceState.
	 */
	public static LocalFileVideoFragment createInstance(Context context, ArrayList<String> data, ArrayList<String> thumbData) {
		LocalFileVideoFragment fragment = new LocalFileVideoFragment();
		fragment.mInputData = data;
		fragment.mInputThumbData = thumbData;
		return fragment;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are null only after recreation, so the saved lists are read back only then.
		if (mInputData == null && savedInstanceState != null) {
			mInputData = savedInstanceState.getStringArrayList("input");
			mInputThumbData = savedInstanceState.getStringArrayList("inputThumb");
		}
		// Without both lists or an activity, no adapter is bound here.
		if (mInputData != null && mInputThumbData != null && getActivity() != null) {
			bindAdapter(new StickyVideoAdapter(getActivity(), mInputData, mInputThumbData));
		}
		// A long press asks for edit mode through the listener.
		setGridViewEventListener(new GridViewEventListener() {
			@Override
			public void onChangeEditMode(boolean editMode) {
				setEditMode(editMode);
			}
		});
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
		// Delete and export; recordings are not shared.
		mActionBar.setItemVisibility(0, View.VISIBLE);
		mActionBar.setItemVisibility(1, View.GONE);
		mActionBar.setItemVisibility(2, View.VISIBLE);
		// Columns follow orientation both at creation and on each configuration change: 3 in
		// portrait, 4 otherwise.
		setColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setColumns(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	private void setColumns(boolean isPortrait) {
		mGrid.setNumColumns(isPortrait ? 3 : 4);
	}

	@Override
	protected void gotoDetail(int position) {
		// Positions match the manager's recording list, which is paired with the covers shown.
		ArrayList<String> videos = LocalFileManager.get(getActivity()).getVideoPaths();
		// Guards against a list that has shrunk since the grid was drawn, e.g. position 5 with
		// only 5 recordings left.
		if (position >= videos.size()) {
			return;
		}
		String path = videos.get(position);
		String name = new File(path).getName();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		// The name loses its last extension, e.g. "clip.dav" gives "clip".
		bundle.putString("name", name.substring(0, name.lastIndexOf('.')));
		bundle.putString("module", LocalFileManager.mModule);
		bundle.putString("className", FilePlaybackFragment.class.getName());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(getActivity(), BaseSingleFragmentActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void handleMessege(Message msg) {
	}

	@Override
	public boolean onActionJudge() {
		// Backs the delete confirmation in FileActionBar: true only if the selection maps to at
		// least one recording.
		ArrayList<String> urls = LocalFileManager.get(getActivity()).getSelectedVideos(mAdapter.getSelectSet());
		return urls != null && urls.size() > 0;
	}

	@Override
	public void onActionDelete() {
		if (getActivity() == null || mAdapter == null) {
			return;
		}
		ArrayList<String> urls = LocalFileManager.get(getActivity()).getSelectedVideos(mAdapter.getSelectSet());
		if (urls == null || urls.size() == 0) {
			return;
		}
		LocalFileManager.get(getActivity()).deleteVideos(urls);
		// The selection is cleared after deleting, since the positions of the remaining recordings
		// shift.
		mAdapter.changeAllSelect(false);
		mAdapter.notifyDataSetChanged();
		if (getEditMode()) {
			setEditMode(false);
		}
	}

	@Override
	public void onActionExport() {
		super.onActionExport();
		ArrayList<String> urls = LocalFileManager.get(getActivity()).getSelectedVideos(mAdapter.getSelectSet());
		// A popup already showing means an export is running, so a second tap does nothing.
		if (urls == null || urls.size() == 0 || is_show_popup) {
			return;
		}
		// The task gets the selected paths and the mp4 folder, and reports back to this fragment.
		mExportTask = new ExportVideoTask(urls, LocalFileManager.MP4_PATH, this);
		// The popup and flag are set before the task starts, so a result that arrives quickly
		// still finds is_show_popup true and is shown.
		mExportPop.show(mRoot, getString(R.string.mp4_save_path) + LocalFileManager.MP4_PATH);
		is_show_popup = true;
		mExportTask.execute();
	}

	@Override
	public void onExportProgress(float progress) {
		// Fractions are truncated: 42.7 shows as 42%.
		mExportPop.setProgress((int) progress);
	}

	@Override
	public void onExportResult(final int result, final int total, final int fail) {
		if (getActivity() != null) {
			// Results are shown on the UI thread, whatever thread reports them; with no activity
			// attached, the result is dropped.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showExportResult(result, total, fail);
				}
			});
		}
	}

	private void showExportResult(int result, int total, int fail) {
		// The popup's close button cancels the task and closes the popup, so that result is not shown.
		if (!is_show_popup || getActivity() == null) {
			return;
		}
		mExportPop.dismiss();
		is_show_popup = false;
		String msg;
		switch (result) {
		case ExportVideoTask.RESULT_SD_FULL:
			msg = getString(R.string.mp4_convert_erroe_sdcard_full);
			break;
		case ExportVideoTask.RESULT_NOT_SUPPORT:
			msg = getString(R.string.mp4_msg_error);
			break;
		case ExportVideoTask.RESULT_CANCEL:
			// Cancel shows no message and leaves edit mode as it is.
			return;
		default:
			// E.g. total 5 and fail 2 fill the message with 3 and 5.
			msg = getString(R.string.mp4_convert_result, total - fail, total);
			break;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		if (getEditMode()) {
			setEditMode(false);
		}
	}
}
