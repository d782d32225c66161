/*
 * Placeholder page for the device manager's right side that only inflates its layout.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragment;

/**
 * Right pane of the device manager while no device is chosen.
 */
public class DeviceEmptyFragment extends BaseFragment {

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_manager_empty_layout, container, false);
	}

	/**
	 * No messages are handled.
	 */
	@Override
	public void handleMessege(Message msg) {
	}
}
