/*
 * Inflates livepreview_cloud_fun_layout, tags six control buttons with their PTZCtrlType and
 * routes their clicks and the preset button to one optional OnPTZControlClickListener. A button
 * click passes its tag straight through. The preset button first parses and range-checks the typed
 * number, showing a toast and sending nothing when the number is invalid. setCloudType switches
 * the content layout's orientation, and enable turns all controls on or off together.
 */
package com.mm.android.direct.gdmsspad.widget.rudder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mm.android.direct.gdmsspad.R;

/**
 * PTZ function panel: zoom, focus and aperture buttons and a preset number to go to.
 * Ver_Cloud is the portrait panel (groups side by side), Hor_Cloud the landscape one (stacked).
 */
public class CloudFunPan extends LinearLayout implements View.OnClickListener {

	public enum PTZCtrlType {
		ZOOM_INCREASE, ZOOM_DECREASE, FOCUS_INCREASE, FOCUS_DECREASE, APERTURE_INCREASE, APRETURE_DECREASE
	}

	public enum CloudType {
		Ver_Cloud, Hor_Cloud
	}

	private static final int PRESET_MIN = 1;
	private static final int PRESET_MAX = 255;

	/**
	 * BUTTONS and TYPES are parallel arrays: the view with BUTTONS[i] gets TYPES[i] as its tag, so
	 * both must keep the same order and length.
	 */
	private static final int[] BUTTONS = { R.id.zoom_increase, R.id.zoom_decrease, R.id.focus_increase,
			R.id.focus_decrease, R.id.aperture_increase, R.id.aperture_decrease };
	private static final PTZCtrlType[] TYPES = { PTZCtrlType.ZOOM_INCREASE, PTZCtrlType.ZOOM_DECREASE,
			PTZCtrlType.FOCUS_INCREASE, PTZCtrlType.FOCUS_DECREASE, PTZCtrlType.APERTURE_INCREASE,
			PTZCtrlType.APRETURE_DECREASE };

	private LinearLayout mContent;
	private EditText mLocateEdit;
	private View mLocateBtn;
	private OnPTZControlClickListener mListener;

	public CloudFunPan(Context context) {
		this(context, null);
	}

	public CloudFunPan(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.livepreview_cloud_fun_layout, this, true);
		mContent = (LinearLayout) findViewById(R.id.menu_layout_cloud);
		for (int i = 0; i < BUTTONS.length; i++) {
			View button = findViewById(BUTTONS[i]);
			button.setTag(TYPES[i]);
			button.setOnClickListener(this);
		}
		mLocateEdit = (EditText) findViewById(R.id.locate_control);
		mLocateBtn = findViewById(R.id.wheel_locate);
		mLocateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLocate();
			}
		});
	}

	public void setOnPTZControlClickListener(OnPTZControlClickListener listener) {
		mListener = listener;
	}

	public void setCloudType(CloudType type) {
		// Any type other than Ver_Cloud, null included, gives VERTICAL.
		mContent.setOrientation(type == CloudType.Ver_Cloud ? HORIZONTAL : VERTICAL);
	}

	public void enable(boolean enable) {
		for (int id : BUTTONS) {
			findViewById(id).setEnabled(enable);
		}
		mLocateEdit.setEnabled(enable);
		mLocateBtn.setEnabled(enable);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			// The cast holds because this listener is set only on the views from BUTTONS, each
			// tagged with a PTZCtrlType.
			mListener.onControlClick((PTZCtrlType) v.getTag());
		}
	}

	private void onLocate() {
		int num;
		try {
			// trim allows surrounding spaces. Blank or non-numeric text, or a number beyond int
			// range, throws NumberFormatException and shows the input toast.
			num = Integer.parseInt(mLocateEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(getContext(), R.string.preview_preset_point_input, Toast.LENGTH_SHORT).show();
			return;
		}
		// Valid presets are 1 to 255 inclusive: 0 or 256 show the range toast, while 255 is passed
		// on.
		if (num < PRESET_MIN || num > PRESET_MAX) {
			Toast.makeText(getContext(), R.string.preview_preset_point_range, Toast.LENGTH_SHORT).show();
			return;
		}
		// Validation runs before the listener check, so the toasts appear even when no listener is
		// set.
		if (mListener != null) {
			mListener.onLocateConfirmClick(num);
		}
	}

	public interface OnPTZControlClickListener {
		void onControlClick(PTZCtrlType ctrlType);

		void onLocateConfirmClick(int locateNum);
	}
}
