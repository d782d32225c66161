/*
 * Shows the details of one hard disk of a device. `initDate` reads the disk-state struct, the disk
 * index and the title from the fragment arguments, and `initViewElement` binds the four text views
 * and the title bar. `updateDiskInfo` then writes the name, status text and free and total
 * capacity of that entry of `stDisks`. The title bar's back button pops the back stack to return
 * to the previous fragment.
 */
package com.mm.android.direct.gdmsspad.diskInfo;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.widget.devTitle.CommonTitle;
import com.mm.android.direct.gdmsspad.widget.devTitle.TitleClickListener;
import com.mm.common.baseClass.BaseFragment;

import java.util.Locale;

public class DeviceDiskInfoFragment extends BaseFragment {

	private TextView mDeviceName;
	private TextView mDeviceState;
	private TextView mDeviceFeeCapacity;
	private TextView mDeviceTotalCapacity;
	/**
	 * Starts as an empty struct so `onCreateChildView` has a disk count to read when no arguments
	 * were given; `initDate` replaces it with the struct from the arguments.
	 */
	private SDK_HARDDISK_STATE mDiskInfo = new SDK_HARDDISK_STATE();
	private int mDiskPosition;
	private String mDiskTitle;
	private String[] mDiskStatusStrs;
	private CommonTitle mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.device_disk_info_fragment_layout,
				container, false);
		// `initDate` must run before `updateDiskInfo`, which reads the position, title and status
		// strings it loads, and `initViewElement` must run before it too, since it binds the text
		// views being written.
		initDate();
		initViewElement(view);
		// When no disks are reported, the views keep their layout defaults and `stDisks` is never
		// indexed.
		if (mDiskInfo.dwDiskNum>0) {
			updateDiskInfo(mDiskPosition);
		}
		return view;
	}

	private void initDate() {
		Bundle bundle = getArguments();
		if (null == bundle) {
			return;
		}

		mDiskInfo = (SDK_HARDDISK_STATE) bundle
				.getSerializable("diskInfo");
		
		// The position, title and status strings are loaded only when the arguments carried a
		// struct.
		if (mDiskInfo!=null) {
			// Defaults to the first disk when the argument is missing.
			mDiskPosition = bundle.getInt("diskPosition", 0);
			mDiskTitle = bundle.getString("diskTitle");
			mDiskStatusStrs = getActivity().getResources().getStringArray(
					R.array.hdd_report_disk_status);
		}
	}

	private void initViewElement(View view) {
		if (view == null) {
			return;
		}

		mDeviceName = (TextView) view
				.findViewById(R.id.devicemanager_device_disk_name_text);
		mDeviceState = (TextView) view
				.findViewById(R.id.devicemanager_device_disk_state_text);
		mDeviceFeeCapacity = (TextView) view
				.findViewById(R.id.devicemanager_device_disk_free_capacity_text);
		mDeviceTotalCapacity = (TextView) view
				.findViewById(R.id.devicemanager_device_disk_total_capacity_text);
		
		intiTitle(view);
	}
	
	private void intiTitle(View view) {
		mTitle = (CommonTitle) view.findViewById(R.id.common_title);
		mTitle.setTitleText(getString(R.string.dev_fun_hdd));
		mTitle.setLeftVisibility(View.VISIBLE);
		mTitle.setLeftIcon(R.drawable.common_title_back);
		mTitle.setLeftListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				getFragmentManager().beginTransaction().remove(DeviceDiskInfoFragment.this);
			}
		});
		mTitle.setRightVisibility(View.INVISIBLE);
	}

	private void updateDiskInfo(int diskPosition) {
		mDeviceName.setText(mDiskTitle);
		// The low four bits of the status select the status text
		mDeviceState.setText(mDiskStatusStrs[mDiskInfo.stDisks[diskPosition].dwStatus & 0xF]);

		// Sizes are in MB; show GB once at least 1024 MB
		String freeSpaceStr = null, volumeStr = null;
		// Integer division decides the unit: 1536 MB gives 1536 / 1024 = 1, so the text is 1536 /
		// 1024.f = 1.5, shown as "1.50 G"; 1023 MB gives 0 and is shown as "1023 M". `Locale.US`
		// keeps the decimal point a dot.
		if (mDiskInfo.stDisks[diskPosition].dwFreeSpace / 1024 > 0)
			freeSpaceStr = String.format( Locale.US,"%.2f", mDiskInfo.stDisks[diskPosition].dwFreeSpace / 1024.f) + " G";
		else
			freeSpaceStr = mDiskInfo.stDisks[diskPosition].dwFreeSpace + " M";

		// Same unit choice as the free space, applied to the total volume.
		if (mDiskInfo.stDisks[diskPosition].dwVolume / 1024 > 0)
			volumeStr = String.format( Locale.US,"%.2f", mDiskInfo.stDisks[diskPosition].dwVolume / 1024.f) + " G";
		else
			volumeStr = mDiskInfo.stDisks[diskPosition].dwVolume + " M";
		
		mDeviceFeeCapacity.setText(freeSpaceStr);
		mDeviceTotalCapacity.setText(volumeStr);
	}


	@Override
	public void handleMessege(Message msg) {
		
	}
}
