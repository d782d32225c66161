package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.StickyGridHeadersGridView;
import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseImageLoader;
import com.mm.logic.utility.FileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the local file grids: items are file paths (named yyyyMMddHHmmss...), grouped by day
 * under a date header, with a selection used in edit mode. The path lists are the manager's
 * live lists, so positions match LocalFileManager's.
 */
public abstract class StickyLocalAdapter extends BaseAdapter implements StickyGridHeadersGridView.HeaderAdapter {
	protected Context mContext;
	protected ArrayList<String> mPaths;
	protected ArrayList<String> mThumbs;
	protected LayoutInflater mInflater;
	private boolean mEditMode = false;
	private BitSet mSelectSet = new BitSet();
	private OnDataSetEmptyChanged mEmptyListener;

	public StickyLocalAdapter(Context context, ArrayList<String> paths, ArrayList<String> thumbs) {
		mContext = context;
		mPaths = paths;
		mThumbs = thumbs;
		mInflater = LayoutInflater.from(context);
	}

	public void setDataSetEmptyListener(OnDataSetEmptyChanged listener) {
		mEmptyListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mEmptyListener != null) {
			mEmptyListener.isDataSedEmpty(getCount() == 0);
		}
	}

	@Override
	public int getCount() {
		return mPaths == null ? 0 : mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Thumb shown for the item: the thumb list when it is in step with the paths. */
	protected String getThumb(int position) {
		if (mThumbs != null && position < mThumbs.size()) {
			return mThumbs.get(position);
		}
		return mPaths.get(position);
	}

	/** Item view from the layout with the given image and edit-mark ids, the mark shown in edit mode. */
	protected View getItemView(int position, View convertView, ViewGroup parent, int layout, int imageId, int checkedId) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(imageId);
			holder.checked = (ImageView) convertView.findViewById(checkedId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String thumb = getThumb(position);
		// Reload only when the recycled view shows another file.
		if (!thumb.equals(holder.path)) {
			holder.path = thumb;
			BaseImageLoader.display(mContext, holder.image, thumb);
		}
		holder.checked.setVisibility(getEditMode() ? View.VISIBLE : View.GONE);
		holder.checked.setSelected(isSelected(position));
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ImageView checked;
		String path;
	}

	/** Group key of the item, the same as LocalFileManager uses: "yyyyMMdd". */
	public String getPathDate(int position) {
		return FileUtils.getPathName(mPaths.get(position));
	}

	@Override
	public long getHeaderId(int position) {
		String key = getPathDate(position);
		try {
			return Long.parseLong(key);
		} catch (NumberFormatException e) {
			return key.hashCode();
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.localfile_grid_header_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.header_title)).setText(getHeaderText(getPathDate(position)));
		return convertView;
	}

	private String getHeaderText(String key) {
		SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd", Locale.US);
		try {
			Date date = in.parse(key);
			Calendar day = Calendar.getInstance();
			String today = in.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, -1);
			String yesterday = in.format(day.getTime());
			if (key.equals(today)) {
				return mContext.getString(R.string.localfile_grid_header_today);
			} else if (key.equals(yesterday)) {
				return mContext.getString(R.string.localfile_grid_header_yesterday);
			}
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
		} catch (ParseException e) {
			return key;
		}
	}

	public boolean getEditMode() {
		return mEditMode;
	}

	/** Entering or leaving edit mode starts with nothing selected. */
	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
		mSelectSet.clear();
		notifyDataSetChanged();
	}

	public boolean isSelected(int position) {
		return mSelectSet.get(position);
	}

	public boolean isHaveSelected() {
		return mSelectSet.nextSetBit(0) >= 0 && mSelectSet.nextSetBit(0) < getCount();
	}

	public boolean isAllSelected() {
		int count = getCount();
		return count > 0 && mSelectSet.nextClearBit(0) >= count;
	}

	public void changeAllSelect(boolean select) {
		mSelectSet.clear();
		if (select) {
			mSelectSet.set(0, getCount());
		}
	}

	public void changeItemSelect(int position) {
		mSelectSet.flip(position);
		notifyDataSetChanged();
	}

	/** Selected positions; the set is at least as large as the list, as LocalFileManager checks. */
	public BitSet getSelectSet() {
		if (mSelectSet.size() < getCount()) {
			BitSet bigger = new BitSet(getCount());
			bigger.or(mSelectSet);
			mSelectSet = bigger;
		}
		return mSelectSet;
	}

	public interface OnDataSetEmptyChanged {
		void isDataSedEmpty(boolean empty);
	}
}
