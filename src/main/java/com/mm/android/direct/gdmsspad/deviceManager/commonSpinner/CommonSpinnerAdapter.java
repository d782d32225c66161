/*
 * Backs a ListView with CommonSpinnerItem rows, showing each visible item's title with a checkbox
 * in multi-select mode or a radio mark on the checked item in single-select mode. Check state
 * lives in the items themselves, so callers change isChecked and then refresh the adapter. The
 * item list and the mode can be written to a Bundle by onSaveInstanceState and read back by the
 * Bundle constructor, and both use the same two keys. getSeletedList reports the checked rows by
 * position.
 */
package com.mm.android.direct.gdmsspad.deviceManager.commonSpinner;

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

public class CommonSpinnerAdapter extends BaseAdapter {
	/**
	 * The adapter keeps the reference it was given, so isChecked changes made through getItem show
	 * up here and in the caller's list.
	 */
	private List<CommonSpinnerItem> mDate;
	private LayoutInflater mInflater;

	private Context mContext;

	private static final String DATE = "data";

	private static final String MUTSELECT = "isMutSelect";

	private boolean mIsMutSelect = false;

	public CommonSpinnerAdapter(List<CommonSpinnerItem> date, boolean isMutSelect, Context context) {
		mContext = context;
		mDate = date;
		mIsMutSelect = isMutSelect;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Restores what onSaveInstanceState wrote; the mode falls back to single-select when its key
	 * is absent.
	 */
	public CommonSpinnerAdapter(Bundle bundle, Context context) {
		mContext = context;
		mDate = (List<CommonSpinnerItem>) bundle.getSerializable(DATE);
		mIsMutSelect = bundle.getBoolean(MUTSELECT, false);
		mInflater = LayoutInflater.from(context);
	}

	public void onSaveInstanceState(Bundle saveBundle) {
		// The cast requires the list to be a Serializable implementation such as ArrayList, or it
		// throws ClassCastException.
		saveBundle.putSerializable(DATE, (Serializable) mDate);
		saveBundle.putBoolean(MUTSELECT, mIsMutSelect);
	}

	public int getCount() {
		return mDate.size();
	}

	public Object getItem(int position) {
		return mDate.get(position);
	}

	public long getItemId(int position) {
		// Returns the item's own id field rather than the position.
		return mDate.get(position).id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		CommonSpinnerItem spinnerItem = mDate.get(position);
		// A hidden item is drawn as a bare View with no content, and convertView is not reused for
		// it.
		if (!spinnerItem.isVisible) {
			view = new View(mContext);

		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_spinner_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both icons are reset first because a recycled row may still show the previous item's
			// check mark.
			holder.checkIcon.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			// The last row hides its divider line.
			if (position == getCount() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			int deviceTopName = mContext.getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
			int deviceLeftName = mContext.getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
			if (mIsMutSelect) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.checkIcon.setBackgroundResource(R.drawable.common_checkbox);
				if(spinnerItem.isChecked){
					holder.checkIcon.setSelected(true);
				}else{
					holder.checkIcon.setSelected(false);
				}
			} else {
				// In single-select mode only the checked item shows a mark; every other row keeps
				// the GONE set above.
				if (spinnerItem.isChecked) {
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.checkIcon.setBackgroundResource(R.drawable.common_body_radiobutton_n);
				}
			}

			holder.name.setText(spinnerItem.title.toString());
			view = convertView;
		}

		return view;
	}

	/**
	 * Collects positions, not ids, of checked items in ascending order, and returns an empty list
	 * when none is checked.
	 */
	public ArrayList<Integer> getSeletedList() {
		ArrayList<Integer> selectList = new ArrayList<Integer>();
		for (int i = 0; i < mDate.size(); i++) {
			if(mDate.get(i).isChecked){
				selectList.add(i);	
			}
		}
		return selectList;
	}

	class ViewHolder {
		ImageView checkIcon;
		TextView name;
		ImageView icon;
		View line;
	}
}
