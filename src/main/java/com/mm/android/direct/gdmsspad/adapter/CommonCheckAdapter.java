/*
 * Binds a list of CommonItem entries to device_item rows that show a title and a check mark, in
 * either multi-select or single-choice style. The check state lives on the items themselves, so
 * the toggle and select-all methods write into the shared list and then call notifyDataSetChanged
 * to redraw. onSaveInstanceState writes the list and the mode under the same keys that the Bundle
 * constructor reads back, so a host can recreate the adapter after a restart.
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
import com.mm.android.direct.gdmsspad.deviceManager.CommonItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonCheckAdapter extends BaseAdapter {

    private List<CommonItem> mDate;

    private LayoutInflater mInflater;

    private boolean mIsMutSelect;
    private boolean mShowLeftIcon;

    public CommonCheckAdapter(List<CommonItem> date, boolean isMutSelect, boolean showLeftIcon, Context context) {
        this.mDate = date;
        this.mIsMutSelect = isMutSelect;
        this.mShowLeftIcon = showLeftIcon;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Restores from a bundle filled by onSaveInstanceState. mShowLeftIcon is not stored there, so
     * it stays false and the left icon is hidden after a restore.
     */
    public CommonCheckAdapter(Bundle bundle, Context context) {
        this.mDate = (List<CommonItem>) bundle.getSerializable("data");
        this.mIsMutSelect = bundle.getBoolean("isMutSelect", false);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDate.size();
    }

    @Override
    public CommonItem getItem(int position) {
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
            holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonItem spinnerItem = mDate.get(position);
        // Each bind first resets the arrow and the check mark, because convertView may be a
        // recycled row still showing another item's state. The arrow is INVISIBLE rather than
        // GONE, so it keeps its space in the row.
        convertView.findViewById(R.id.device_arrow).setVisibility(View.INVISIBLE);
        holder.checkIcon.setVisibility(View.GONE);

        if (mShowLeftIcon) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // Multi-select shows the check drawable on every row and uses its selected state to mark
        // the item. Single choice shows the radio drawable only on the checked row.
        if (mIsMutSelect) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setImageResource(R.drawable.localfile_check);
            holder.checkIcon.setSelected(spinnerItem.isChecked());
        } else {
            if (spinnerItem.isChecked()) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.drawable.common_body_radiobutton_n);
            }
        }
        holder.name.setText(spinnerItem.getTitle());

        return convertView;
    }

    class ViewHolder {
        ImageView icon, checkIcon;
        TextView name;
    }

    public void onSaveInstanceState(Bundle aSaveBundle) {
        aSaveBundle.putSerializable("data", (Serializable) mDate);
        aSaveBundle.putBoolean("isMutSelect", mIsMutSelect);
    }

    /**
     * Returns the positions of checked items in ascending order, for example [0, 2] when only the
     * first and third items are checked.
     */
    public ArrayList<Integer> getSeletedList() {
        ArrayList<Integer> selectList = new ArrayList<Integer>();
        for (int i = 0; i < mDate.size(); i++) {
            if (mDate.get(i).isChecked()) {
                selectList.add(i);
            }
        }
        return selectList;
    }

    /**
     * Flips only this item and leaves the other items as they are, even in single-choice mode.
     */
    public void changeItemSelect(int position) {
        CommonItem item = mDate.get(position);
        item.setChecked(!item.isChecked());
        notifyDataSetChanged();
    }

    public boolean isItemSelected(int position) {
        return mDate.get(position).isChecked();
    }

    public void changeAllSelect(boolean isAllSeleted) {
        for (CommonItem item : mDate) {
            item.setChecked(isAllSeleted);
        }
        notifyDataSetChanged();

    }

    /**
     * An empty list counts as all selected, because the loop finds no unchecked item.
     */
    public boolean isAllSelected() {
        for (CommonItem item : mDate) {
            if (!item.isChecked()) {
                return false;
            }
        }
        return true;
    }

}
