/*
 * Grid adapter over a caller-supplied list of Emap records, with an edit-mode flag that shows a
 * delete icon on each cell. It reports back through OnAdapterChanged: whether the list is empty
 * after each notifyDataSetChanged, and which map's delete icon was pressed. Deleting itself is
 * left to the listener. Cell images are loaded through BaseImageLoader, choosing between two
 * option sets depending on whether a recycled cell changes map.
 */
package com.mm.android.direct.gdmsspad.emap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseImageLoader;
import com.mm.db.Emap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class EMapAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Emap> mData;
	private OnAdapterChanged mListener;
	private boolean isEditMode;
	/**
	 * Default options cache in memory, decode as RGB_565 and show a fallback drawable on failure;
	 * the reset variant adds clearing the view before loading.
	 */
	private DisplayImageOptions mDefaultOptions, mResetOptions;

	public EMapAdapter(Context context, ArrayList<Emap> data) {
		mContext = context;
		mData = data;
		isEditMode = false;

		mDefaultOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.localfile_body_dav_n)
				.cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mResetOptions = new DisplayImageOptions.Builder().cloneFrom(mDefaultOptions).resetViewBeforeLoading().build();
	}

	public void setAdapterListener(OnAdapterChanged listener) {
		mListener = listener;
	}

	public void setEditMode(boolean b) {
		isEditMode = b;
		// Redraws so delete icons appear or disappear, and, through the override below, also
		// re-reports emptiness.
		notifyDataSetChanged();
	}

	public boolean getEditMode() {
		return isEditMode;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mListener != null) {
			// Runs on every notify, including mode changes, so the listener always gets the
			// current empty state.
			mListener.isDataSedEmpty(getCount() == 0);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Emap getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the e-map id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		boolean isDiff;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.emap_grid_item, parent, false);
			holder = new ViewHolder();
			holder.id = (TextView) convertView.findViewById(R.id.emap_item_id);
			holder.image = (ImageView) convertView
					.findViewById(R.id.emap_item_image);
			holder.text = (TextView) convertView
					.findViewById(R.id.emap_item_text);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.emap_delete_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (getEditMode()) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		
		// A fresh listener is set on each bind, so a recycled cell deletes the item at its current
		// position.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDeleteAction(getItem(position));
				}
				
			}
		});
		
		holder.text.setText(mData.get(position).getEmapName());
		holder.id.setText(mData.get(position).getEmapDesc());
		// The hint holds the e-map id as text.
		holder.id.setHint(String.valueOf(mData.get(position).getEmapId()));
		// Reset the recycled image view only when it shows a different map
		isDiff = !getItem(position).getEmapPath().equals(holder.url);
		// Stored after the comparison so the next bind of this cell compares against it. A new
		// holder's url is null, so equals returns false and the reset options are used.
		holder.url = getItem(position).getEmapPath();
		BaseImageLoader.display(mContext, holder.image, getItem(position).getEmapPath(), isDiff ? mResetOptions : mDefaultOptions);
		return convertView;
	}

	public interface OnAdapterChanged {

		/**
		 * Called with true when the adapter has no items, false otherwise.
		 */
		void isDataSedEmpty(boolean b);
		
		void onDeleteAction(Emap eMap);
	}

	class ViewHolder {
		TextView id;
		/**
		 * Path of the map this cell last showed.
		 */
		String url;
		ImageView image;
		TextView text;
		ImageView delete;
	}
}
