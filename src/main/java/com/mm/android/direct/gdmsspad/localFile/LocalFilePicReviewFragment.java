/*
 * Full-screen pager for browsing one group of photo paths, started from the grid with the paths
 * and a start index as arguments. initDate reads and bounds those arguments before initViewElement
 * builds the title and the JazzyViewPager, so the first page and the "n/total" title agree. Page
 * changes update the same position, and both the back key and the title's back button end the host
 * activity with RESULT_CANCELED.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.localFile.adapter.PhotoViewPagerAdapter;
import com.mm.android.direct.gdmsspad.widget.devTitle.DeviceManagerTitle;
import com.mm.android.direct.gdmsspad.widget.devTitle.TitleClickListener;
import com.mm.common.baseClass.BaseFragment;
import com.mm.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

public class LocalFilePicReviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Points at the live fragment between onCreate and onDestroy, and is null otherwise.
	 */
	public static LocalFilePicReviewFragment instance = null;

	private DeviceManagerTitle mTitle;
	private JazzyViewPager mViewpager;
	private PhotoViewPagerAdapter mAdapter;

	private ArrayList<String> mFilePaths = new ArrayList<String>();
	private int mTempPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.localfile_pic_review_fragment, container, false);

		setOnBackKeyLister(new onKeyDownLister() {

			@Override
			public boolean onBackPressed() {
				goBack();
				return true;
			}
		});
		initDate();
		initViewElement(view);
		return view;
	}

	/**
	 * Missing paths become an empty list, and an index past the end is pulled back to the last
	 * page, so index 7 with 5 paths becomes 4.
	 */
	private void initDate() {
		mTempPosition = getArguments().getInt("index", 0);
		mFilePaths = getArguments().getStringArrayList("paths");
		getArguments().getBoolean("is_port");
		if (mFilePaths == null) {
			mFilePaths = new ArrayList<String>();
		}
		if (mTempPosition >= mFilePaths.size()) {
			mTempPosition = mFilePaths.size() - 1;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		System.gc();
	}

	private void initViewElement(View view) {
		initTitle(view);
		mViewpager = (JazzyViewPager) view.findViewById(R.id.viewpager);
		mViewpager.setFadeEnabled(true);
		mViewpager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
		mAdapter = new PhotoViewPagerAdapter(getActivity(), mFilePaths, mViewpager);
		mViewpager.setAdapter(mAdapter);
		mViewpager.setOnPageChangeListener(this);
		mViewpager.setCurrentItem(mTempPosition);
	}

	private void initTitle(View view) {
		View titleLayout = view.findViewById(R.id.title_layout);
		mTitle = new DeviceManagerTitle(titleLayout);
		mTitle.setLeftIcon(R.drawable.common_title_back);
		mTitle.setLeftVisibility(View.VISIBLE);
		mTitle.setLeftListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mTitle.setRightVisibility(View.GONE);
		mTitle.setRightExVisibility(View.GONE);
		updateTitle();
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageSelected(int pos) {
		mTempPosition = pos;
		updateTitle();
	}

	private void updateTitle() {
		// Shows the 1-based position over the count, so position 2 of 5 reads "3/5", while an
		// empty list reads "0/0".
		mTitle.setTitleText(mFilePaths == null || mFilePaths.size() == 0 ? "0/0" : (mTempPosition + 1) + "/" + mFilePaths.size());
	}

	/**
	 * Finishes the whole host activity, because the review runs as the single fragment of its own
	 * activity, started by the grid's gotoDetail.
	 */
	public void goBack() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void handleMessege(Message msg) {
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the back-key listener installed in onCreateView once the view is gone.
		setOnBackKeyLister(null);
	}
}
