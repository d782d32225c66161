/*
 * Reads its limits from the arguments when the view is built. On confirm it parses the typed text,
 * checks it against those limits and returns the value. The value goes to the fragment that was
 * passed to getInstance, called through setOpenDelayActivityResult of that fragment's type.
 * Afterwards the back stack is popped to return to it.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet.AlarmNetFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline.AlarmIpcOutlineFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside.AlarmIpcOutsideFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment;
import com.mm.common.baseClass.BaseFragment;

/**
 * Screen for entering one delay in seconds. Arguments: "delay" (shown first), "min", "max",
 * "index" (handed back) and "configTitle". Confirm accepts min <= value <= max, gives it to the
 * calling fragment and closes.
 */
public class DelaySettingFragment extends BaseFragment {

	/**
	 * Fragment that gets the result; set only through getInstance.
	 */
	private Fragment mFragment;
	private EditText mDelayEdit;
	private int mMin;
	private int mMax;
	private int mIndex;

	public static Fragment getInstance(Fragment fragment) {
		DelaySettingFragment frag = new DelaySettingFragment();
		frag.mFragment = fragment;
		return frag;
	}

	@Override
	public void handleMessege(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initUI works on the view the base class returns, which must contain the delay_setting
		// layout's views.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initUI(view);
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.delay_setting, container, false);
	}

	private void initUI(View view) {
		Bundle bundle = getArguments();
		// Missing arguments read as 0.
		mMin = bundle.getInt("min");
		mMax = bundle.getInt("max");
		mIndex = bundle.getInt("index");

		TextView title = (TextView) view.findViewById(R.id.title_center);
		title.setText(bundle.getString("configTitle"));
		ImageView btnBack = (ImageView) view.findViewById(R.id.title_left_image);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hindSoftKeyboard();
				// Back leaves without calling setResult, so the caller's value is unchanged.
				getFragmentManager().popBackStack();
			}
		});

		((TextView) view.findViewById(R.id.title_hint)).setText("(" + mMin + "-" + mMax + ")"
				+ getString(R.string.remote_second));
		mDelayEdit = (EditText) view.findViewById(R.id.time_text);
		// The old delay is shown with the cursor at its end.
		String delay = String.valueOf(bundle.getInt("delay"));
		mDelayEdit.setText(delay);
		mDelayEdit.setSelection(delay.length());

		Button confirm = (Button) view.findViewById(R.id.confirm_btn);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int value;
				try {
					value = Integer.parseInt(mDelayEdit.getText().toString().trim());
				} catch (NumberFormatException e) {
					// Text that is not a number, including an empty field, becomes mMin - 1, which
					// always fails the range check below: with min 10, "abc" gives 9 and the
					// toast.
					value = mMin - 1;
				}
				// Both ends are allowed: with a range of 10 to 300, both 10 and 300 pass and 301
				// is refused.
				if (value < mMin || value > mMax) {
					showToast(getString(R.string.remote_delay_tiem) + " " + mMin + "-" + mMax);
					return;
				}
				// Result is handed over before the pop, while the calling fragment is still below
				// on the back stack.
				setResult(value);
				hindSoftKeyboard();
				getFragmentManager().popBackStack();
			}
		});
	}

	private void setResult(int value) {
		// Only these six caller types get the value; for any other fragment the value is dropped.
		if (mFragment instanceof MotionDetectConfigFragment) {
			((MotionDetectConfigFragment) mFragment).setOpenDelayActivityResult(mIndex, value);
		} else if (mFragment instanceof BlindDetectConfigFragment) {
			((BlindDetectConfigFragment) mFragment).setOpenDelayActivityResult(mIndex, value);
		} else if (mFragment instanceof AlarmMotionFragment) {
			((AlarmMotionFragment) mFragment).setOpenDelayActivityResult(mIndex, value);
		} else if (mFragment instanceof AlarmNetFragment) {
			((AlarmNetFragment) mFragment).setOpenDelayActivityResult(mIndex, value);
		} else if (mFragment instanceof AlarmIpcOutsideFragment) {
			((AlarmIpcOutsideFragment) mFragment).setOpenDelayActivityResult(mIndex, value);
		} else if (mFragment instanceof AlarmIpcOutlineFragment) {
			((AlarmIpcOutlineFragment) mFragment).setOpenDelayActivityResult(mIndex, value);
		}
	}
}
