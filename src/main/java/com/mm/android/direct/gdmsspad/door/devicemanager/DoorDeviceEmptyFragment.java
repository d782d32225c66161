package com.mm.android.direct.gdmsspad.door.devicemanager;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragment;

/**
 * Right pane of the door station manager while no door station is chosen.
 */
public class DoorDeviceEmptyFragment extends BaseFragment {

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.door_device_manager_empty_layout, container, false);
	}

	@Override
	public void handleMessege(Message msg) {
	}
}
