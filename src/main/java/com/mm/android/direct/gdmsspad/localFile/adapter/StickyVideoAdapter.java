package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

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
		View view = getItemView(position, convertView, parent, R.layout.localfile_video_item, R.id.video_image,
				R.id.video_checked);
		((TextView) view.findViewById(R.id.video_text)).setText(getTimeText(mPaths.get(position)));
		return view;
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
}
