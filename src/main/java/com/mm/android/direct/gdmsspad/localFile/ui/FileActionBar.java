/*
 * Bottom bar of the local file grids whose three buttons forward clicks to an
 * OnActionBarClickListener. The owning fragment hides items it does not support by index and
 * enables the buttons according to the selection. setActivity must be called before delete is
 * used, since the confirmation dialog is built on that activity.
 */
package com.mm.android.direct.gdmsspad.localFile.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.localFile.GridBaseFragment;
import com.mm.android.direct.gdmsspad.widget.dialog.MyAlertDialog;

/**
 * Edit bar of the local file grids: item 0 delete, 1 share, 2 export. Delete asks for
 * confirmation first, and only when the listener says something is selected.
 */
public class FileActionBar extends LinearLayout implements View.OnClickListener {
	private Activity mActivity;
	private OnActionBarClickListener mListener;
	private View[] mItems;
	private View[] mButtons;

	public FileActionBar(Context context) {
		this(context, null);
	}

	public FileActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.localfile_action_bar, this, true);
		// Both arrays share the index order 0 delete, 1 share, 2 export, which setItemVisibility
		// relies on.
		mItems = new View[] { findViewById(R.id.delete_ly), findViewById(R.id.share_ly), findViewById(R.id.export_ly) };
		mButtons = new View[] { findViewById(R.id.delete), findViewById(R.id.share), findViewById(R.id.export) };
		for (View button : mButtons) {
			button.setOnClickListener(this);
		}
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setOnActionBarClickListener(OnActionBarClickListener listener) {
		mListener = listener;
	}

	/** Buttons work only while something is selected. */
	public void setBtnState(boolean enabled) {
		for (View button : mButtons) {
			button.setEnabled(enabled);
		}
	}

	public void setItemVisibility(int index, int visibility) {
		// An index outside 0 to 2 throws.
		mItems[index].setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.delete) {
			// With nothing selected, delete does nothing and no dialog appears.
			if (mListener.onActionJudge()) {
				GridBaseFragment.showConfirmAndCancelDialog(mActivity, getContext().getString(R.string.common_msg_del_confirm),
						new MyAlertDialog.OnClickListener() {
							@Override
							public void onClick(MyAlertDialog dialog, int which) {
								// Deletion happens only from the dialog callback, never directly
								// from the button.
								mListener.onActionDelete();
							}
						});
			}
		} else if (id == R.id.share) {
			// Share and export go straight to the listener; any check of the selection is left to
			// it.
			mListener.onActionShare();
		} else if (id == R.id.export) {
			mListener.onActionExport();
		}
	}

	public interface OnActionBarClickListener {
		void onActionDelete();

		void onActionShare();

		void onActionExport();

		/** True when the selection holds something to act on. */
		boolean onActionJudge();
	}
}
