package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.R;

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
		return getItemView(position, convertView, parent, R.layout.localfile_photo_item, R.id.photo_image,
				R.id.photo_checked);
	}
}
