/*
 * Adapter for the device search results that recycles rows through a ViewHolder. It marks the
 * selected row through the ImageView's selected state. Every refresh goes through
 * notifyDataSetChanged, which first drops a selection that no longer fits the list.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

import java.util.List;

/**
 * Rows of the net search result (device_online_item). One row at most is selected; -1 means none.
 * The list is the caller's, so notifyDataSetChanged shows its changes.
 */
public class DeviceOnlineAdapter extends BaseAdapter {

	private List<DeviceInfo> mDeviceList;

	private LayoutInflater mInflater;

	private int mSelectIndex = -1;

	public DeviceOnlineAdapter(Context context, List<DeviceInfo> deviceList) {
		mDeviceList = deviceList;
		mInflater = LayoutInflater.from(context);
	}

	public int getSelectIndex() {
		return mSelectIndex;
	}

	/**
	 * Goes through the override below, so an index past the end is turned into -1.
	 */
	public void setSelectIndex(int selectIndex) {
		mSelectIndex = selectIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public DeviceInfo getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// A new result list may be shorter than the old one.
		if (mSelectIndex >= mDeviceList.size()) {
			// For example, with row 4 selected and a new list of 3 devices, the selection becomes
			// -1.
			mSelectIndex = -1;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_online_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.device_name);
			holder.select = (ImageView) convertView.findViewById(R.id.device_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mDeviceList.get(position).getName());
		// Each bind sets the state both ways, so a reused row never keeps an old selection.
		holder.select.setSelected(position == mSelectIndex);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView select;
	}
}
