/*
 * Binds SpinnerItem entries to device_item rows with a title and a check mark, in multi-select or
 * single-choice style, reading each item's isChecked and title fields directly. The arrow and the
 * left icon are always hidden. onSaveInstanceState and the Bundle constructor share the "data" and
 * "isMutSelect" keys, so the adapter can be rebuilt after a restart, and isMutSelect defaults to
 * false when the key is absent.
 */
package com.mm.android.direct.gdmsspad.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

	private List<SpinnerItem> mDate;

	private LayoutInflater mInflater;

	private boolean mIsMutSelect;

	public SpinnerAdapter(List<SpinnerItem> date, boolean isMutSelect,
			Context context) {
		this.mDate = date;
		this.mIsMutSelect = isMutSelect;
		mInflater = LayoutInflater.from(context);
	}

	public SpinnerAdapter(Bundle bundle, Context context) {
		this.mDate = (List<SpinnerItem>) bundle.getSerializable("data");
		this.mIsMutSelect = bundle.getBoolean("isMutSelect", false);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDate.size();
	}

	@Override
	public SpinnerItem getItem(int position) {
		return mDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_item, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.device_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.device_item_desc);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.device_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SpinnerItem spinnerItem = mDate.get(position);
		// All optional parts are reset on each bind, because convertView may be a recycled row
		// left in another item's state.
		convertView.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		holder.checkIcon.setVisibility(View.GONE);
		holder.icon.setVisibility(View.GONE);
		// In multi-select mode every row shows the check drawable and its selected flag follows
		// isChecked. In single choice only checked rows show the radio drawable, and all other
		// rows keep it GONE.
		if (mIsMutSelect) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.checkIcon.setImageResource(R.drawable.localfile_check);
			if (spinnerItem.isChecked) {
				holder.checkIcon.setSelected(true);
			}else {
				holder.checkIcon.setSelected(false);
			}
		} else {
			if (spinnerItem.isChecked) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.checkIcon
						.setImageResource(R.drawable.common_body_radiobutton_n);
			}
		}
		holder.name.setText(spinnerItem.title.toString());

		return convertView;
	}

	class ViewHolder {
		ImageView icon, checkIcon;
		TextView name;
	}

	public void onSaveInstanceState(Bundle aSaveBundle) {
		// The cast needs mDate to be a Serializable list such as an ArrayList; otherwise it throws
		// ClassCastException.
		aSaveBundle.putSerializable("data", (Serializable) mDate);
		aSaveBundle.putBoolean("isMutSelect", mIsMutSelect);
	}

	/**
	 * Collects the positions of checked items in ascending order.
	 */
	public ArrayList<Integer> getSeletedList() {
		ArrayList<Integer> selectList = new ArrayList<Integer>();
		for (int i = 0; i < mDate.size(); i++) {
			if (mDate.get(i).isChecked) {
				selectList.add(i);
			}
		}
		return selectList;
	}
}
