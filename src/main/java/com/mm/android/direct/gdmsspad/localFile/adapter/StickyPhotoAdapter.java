package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseImageLoader;

import java.util.ArrayList;

/**
 * Grid of local snapshots; in edit mode a mark shows the selected ones.
 */
public class StickyPhotoAdapter extends StickyLocalAdapter {

	public StickyPhotoAdapter(Context context, ArrayList<String> paths, ArrayList<String> thumbs) {
		super(context, paths, thumbs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.localfile_photo_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.photo_image);
			holder.checked = (ImageView) convertView.findViewById(R.id.photo_checked);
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
}
