/*
 * Lists the hard disks of one device and opens a detail fragment for the disk tapped.
 * `onCreateChildView` first builds the list with its header and adapter. Then `initData` reads the
 * device id and disk-state struct from the arguments, adds one title per reported disk and
 * refreshes the adapter. `onItemClick` passes the same struct, with the chosen index and title, to
 * a new `DeviceDiskInfoFragment`. It shows that fragment in the `right_fragment` container over
 * the hidden current one, on the back stack.
 */
package com.mm.android.direct.gdmsspad.diskInfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceDiskInfoListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private MyAdapter mAdapter;

	private Device mLoginDevice;

	/**
	 * Replaced by the struct from the arguments; if that is missing, `initData` returns before any
	 * titles are added and the list stays empty.
	 */
	private SDK_HARDDISK_STATE mDiskInfo = new SDK_HARDDISK_STATE();

	/**
	 * Titles are kept in disk order, so a title's index equals its disk's index in `stDisks`;
	 * `onItemClick` relies on this when it sends both.
	 */
	private List<String> mDiskTitles = new ArrayList<String>();

	@Override
	public View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.common_sectitle_list_layout,
				container, false);
		// `initViewElement` must come first because `initData` ends by calling
		// `mAdapter.notifyDataSetChanged()`, and `mAdapter` is created in `initViewElement`.
		initViewElement(view);
		initData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		Bundle bundle = getArguments();
		if (null == bundle) {
			return;
		}

		// A missing id becomes -1; when no device matches, `initData` returns and the list stays
		// empty.
		int deviceId = bundle.getInt("deviceId", -1);
		mLoginDevice = DeviceManager.instance().getDeviceByID(deviceId);
		if (null == mLoginDevice) {
			return;
		}

		mDiskInfo = (SDK_HARDDISK_STATE) bundle
				.getSerializable("diskInfo");

		if (null == mDiskInfo) {
			return;
		}
		if (mDiskInfo.dwDiskNum>0) {
			// Each title is the `hdd_report_disk` string with the zero-based index appended, so a
			// device reporting 2 disks gets that string followed by "0" and then "1".
			for (int i = 0; i<mDiskInfo.dwDiskNum; i++) 
				mDiskTitles.add(getActivity().getResources().getString(R.string.hdd_report_disk).toString()+i);			
		} 
		
		mAdapter.notifyDataSetChanged();
	}

	private void initViewElement(View view) {
		initTitle(view);

		mListView = (ListView) view.findViewById(R.id.common_list);
		// An empty header view takes list position 0, which moves every disk row down by one
		// position.
		View headerView = new View(getActivity());
		mListView.addHeaderView(headerView);
		mAdapter = new MyAdapter(getActivity());
		// The adapter reads `mDiskTitles` directly, so the rows reflect whatever titles exist when
		// it is notified.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void initTitle(View view) {
		CommonTitle title = (CommonTitle) view.findViewById(R.id.common_title);
		title.setTitleText(getString(R.string.dev_fun_hdd));
		title.setLeftVisibility(View.VISIBLE);
		title.setLeftIcon(R.drawable.common_title_back);
		title.setLeftListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				getFragmentManager().beginTransaction().remove(DeviceDiskInfoListFragment.this);
			}
		});
		title.setRightVisibility(View.INVISIBLE);
	}

	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One row per title, with 0 rows if the list is null.
			return mDiskTitles == null ? 0 : mDiskTitles.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are built only from `position`, so no item object or id is supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when there is no view to recycle; its child views are
			// cached in a `ViewHolder` stored as the view's tag, so recycled rows skip the
			// lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is hidden on every row, including recycled ones.
			holder.icon.setVisibility(View.GONE);
			holder.title.setText(mDiskTitles.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView icon;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has one header view, so shift the position by one
		int diskPosition = position - 1;
		DeviceDiskInfoFragment fragment = new DeviceDiskInfoFragment();
		Bundle bundle = new Bundle();
		// The whole struct is passed because the detail fragment indexes `stDisks` itself with
		// `diskPosition`.
		bundle.putSerializable("diskInfo", mDiskInfo);
		bundle.putInt("deviceId", mLoginDevice.getId());
		bundle.putInt("diskPosition", diskPosition);
		bundle.putString("diskTitle", mDiskTitles.get(diskPosition));
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The current fragment in the right pane is hidden, not removed, and the transaction is
		// added to the back stack. Popping the stack, as the detail fragment's back button does,
		// removes the detail fragment and shows this list again.
		Fragment oldFragment = fragmentManager
				.findFragmentById(R.id.right_fragment);
		fragmentTransaction.hide(oldFragment);
		fragmentTransaction.add(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(null);
		// This commits even if the activity state was already saved; in that case the transaction
		// can be lost on restore instead of throwing.
		fragmentTransaction.commitAllowingStateLoss();
	}


	@Override
	public void handleMessege(Message msg) {
		
	}
}
