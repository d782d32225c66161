package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of local recordings, shown by their cover pictures with the recording time
 * (names are yyyyMMddHHmmss); in edit mode a mark shows the selected ones.
 */
public class StickyVideoAdapter extends StickyLocalAdapter {

	public StickyVideoAdapter(Context context, ArrayList<String> covers, ArrayList<String> thumbs) {
		super(context, covers, thumbs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.localfile_video_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.video_image);
			holder.checked = (ImageView) convertView.findViewById(R.id.video_checked);
			holder.time = (TextView) convertView.findViewById(R.id.video_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String thumb = getThumb(position);
		if (!thumb.equals(holder.path)) {
			holder.path = thumb;
			BaseImageLoader.display(mContext, holder.image, thumb);
		}
		holder.time.setText(getTimeText(mPaths.get(position)));
		holder.checked.setVisibility(getEditMode() ? View.VISIBLE : View.GONE);
		holder.checked.setSelected(isSelected(position));
		return convertView;
	}

	/** "HH:mm:ss" from a name like 20240105083000.jpg, else the bare name. */
	private String getTimeText(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		if (name.length() == 14) {
			return name.substring(8, 10) + ":" + name.substring(10, 12) + ":" + name.substring(12, 14);
		}
		return name;
	}

	static class ViewHolder {
		ImageView image;
		ImageView checked;
		TextView time;
		String path;
	}
}
