/*
 * Shows a titled list for choosing one or several entries, then hands the chosen positions back to
 * the fragment that opened it and pops itself off the back stack. Items come from the arguments
 * either as ready CommonSpinnerItem objects or as a title list plus selected positions. initData
 * turns both forms into items and an adapter before initViewElement binds the list. mSelectIndexes
 * is kept in step with each item's isChecked on every click, and goBack passes it together with
 * the event id to the caller.
 */
package com.mm.android.direct.gdmsspad.deviceManager.commonSpinner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.encode.ChannelConfigFragment;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

public class CommonSpinnerFragment extends BaseFragment {

    public static final String ITEMS = "items";

	public static final String TITLE = "title";

	public static final String MUTSELECT = "isMutSelect";

	public static final String ITEM_TITLES = "item_titles";

	public static final String ITEM_SELECTED = "item_selected_ids";

	public static final String EVENTID = "eventId";

	private ArrayList<CommonSpinnerItem> mItems;

	private String mTitle;

	private boolean mIsMutSelect = false;

	private int mEnventId;

	private ArrayList<Integer> mSelectIndexes;

	private ListView mListView;

	private CommonSpinnerAdapter mAdapter;

	private Fragment mFragment;

	/**
	 * The caller is kept only in this field so goBack can reach it; the arguments must be set
	 * separately before the fragment is shown.
	 */
	public static Fragment getFragment(Fragment fragment) {
		CommonSpinnerFragment frag = new CommonSpinnerFragment();
		frag.mFragment = fragment;
		return frag;
	}

    public void handleMessege(Message msg) {

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// initData must run first because initViewElement installs the adapter it creates.
		initData();
		initViewElement(view);
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, container, false);
		return view;
	}

	private void initData() {
		mItems = (ArrayList<CommonSpinnerItem>) getArguments().getSerializable(ITEMS);
		mTitle = getArguments().getString(TITLE);
		mIsMutSelect = getArguments().getBoolean(MUTSELECT, false);
		// Passed back unchanged so the caller can tell which choice this answers; it is 0 when
		// absent.
		mEnventId = getArguments().getInt(EVENTID,0);
		if (mItems != null && mItems.size() > 0) {
			mSelectIndexes = getSeletedList();
		} else {
			mSelectIndexes = getArguments().getIntegerArrayList(ITEM_SELECTED);
			ArrayList<String> date = getArguments().getStringArrayList(ITEM_TITLES);
			mItems = new ArrayList<CommonSpinnerItem>();
			for (int i = 0; i < date.size(); i++) {
				CommonSpinnerItem item = new CommonSpinnerItem(date.get(i), i);
				mItems.add(item);
				if (mSelectIndexes.contains(i)) {
					item.isChecked = true;
				}
			}
		}
		mAdapter = new CommonSpinnerAdapter(mItems, mIsMutSelect, getActivity());
	}

	private void initViewElement(View view) {
		initTitle(view);

		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				if(mIsMutSelect){
					CommonSpinnerItem item = (CommonSpinnerItem) mAdapter.getItem(position);
					if(item.isChecked){
						item.isChecked = false;
						// Boxing makes this call List.remove(Object), so the value equal to
						// position is removed rather than the element at that index.
						mSelectIndexes.remove(Integer.valueOf(position));
					}else{
						item.isChecked = true;
						mSelectIndexes.add(Integer.valueOf(position));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					
					// Single-select unchecks every other item, replaces the selection with the
					// clicked position and returns at once.
					int count = mAdapter.getCount();
					for (int i = 0; i < count; i++) {
						CommonSpinnerItem item = (CommonSpinnerItem) mAdapter.getItem(i);
						if (i == position ){
							item.isChecked = true;
						} else {
							item.isChecked = false;
						}
					}
					mSelectIndexes.clear();
					mSelectIndexes.add(position);
					goBack(Activity.RESULT_OK);
				}

			}
		});
	}

	private void initTitle(View view) {
		View titleView = view.findViewById(R.id.title_layout);
		TextView center = (TextView) titleView.findViewById(R.id.title_center);
		center.setText(mTitle);

		ImageView left = (ImageView) titleView.findViewById(R.id.title_left_image);
		left.setBackgroundResource(R.drawable.title_back_btn_s);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In multi-select the back arrow is how the choice is confirmed, so it reports OK;
				// in single-select, leaving without tapping a row counts as cancel.
				if (mIsMutSelect) {
					goBack(Activity.RESULT_OK);
				} else {
					goBack(Activity.RESULT_CANCELED);
				}

			}
		});
	}

	public ArrayList<Integer> getSeletedList() {
		ArrayList<Integer> selectList = new ArrayList<Integer>();
		for (int i = 0; i < mItems.size(); i++) {

			if(mItems.get(i).isChecked){
				selectList.add(i);	
			}
		}
		return selectList;
	}

	private void goBack(int resultCode) {
		// Only a ChannelConfigFragment caller receives the result, and the back stack is popped in
		// every case.
		if (resultCode == Activity.RESULT_OK && mFragment != null) {
			if (mFragment instanceof ChannelConfigFragment) {
				((ChannelConfigFragment)mFragment).gotoSpinnerResult(mEnventId,mSelectIndexes);
			}
		}
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}
}
