package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.common.baseClass.BaseImageLoader;
import com.mm.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

/**
 * One page a photo for the review pager (the pager itself draws the transitions).
 */
public class PhotoViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<String> mPaths;

	public PhotoViewPagerAdapter(Context context, ArrayList<String> paths, JazzyViewPager pager) {
		mContext = context;
		mPaths = paths;
	}

	@Override
	public int getCount() {
		return mPaths == null ? 0 : mPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The stack transition draws pages over each other, so each page hides the one below.
		image.setBackgroundColor(0xff000000);
		BaseImageLoader.display(mContext, image, mPaths.get(position));
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
