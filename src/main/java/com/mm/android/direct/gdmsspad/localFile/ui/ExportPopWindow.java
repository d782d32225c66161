package com.mm.android.direct.gdmsspad.localFile.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

/**
 * Progress of an export to mp4: the percentage, the folder the files go to and a close button
 * that cancels the export.
 */
public class ExportPopWindow {
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private ProgressBar mProgressBar;
	private TextView mPercent;
	private TextView mSavePath;
	private onCloseClickListener mListener;

	public ExportPopWindow(Activity activity) {
		mActivity = activity;
		View view = View.inflate(activity, R.layout.localfile_export_pop, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mProgressBar.setMax(100);
		mPercent = (TextView) view.findViewById(R.id.video_percent);
		mSavePath = (TextView) view.findViewById(R.id.mp4_savepath);
		view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCloseClick();
				}
			}
		});
		int width = (int) (300 * activity.getResources().getDisplayMetrics().density);
		mPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Closed only by its button or the back key of the grid, so the export is always cancelled.
		mPopupWindow.setOutsideTouchable(false);
	}

	public void setOnCloseClickListener(onCloseClickListener listener) {
		mListener = listener;
	}

	public void show(View parent, String savePath) {
		setProgress(0);
		mSavePath.setText(savePath);
		if (!mPopupWindow.isShowing() && !mActivity.isFinishing()) {
			mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
		mPercent.setText(progress + "%");
	}

	public void dismiss() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public interface onCloseClickListener {
		void onCloseClick();
	}
}
