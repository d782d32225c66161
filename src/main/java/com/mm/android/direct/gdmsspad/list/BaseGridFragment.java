/*
 * Shows channels as a grid of group headers with their child items, three columns per row, plus a
 * start-preview button whose label counts the selected children. onCreateChildView calls the
 * subclass's initData before initViewElement, so the parent and child lists must be filled before
 * they are handed to the grid. Subclasses set mTreeType to pick a mode: 2 turns on grid item
 * filtering and counts each selected id once, 3 turns on view mode with at most 16 selections, and
 * 4 labels the button as confirm. Header clicks, item clicks and the fragment being shown again
 * all refresh the button's label and enabled state.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.ExpendListView.ExpendListView;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

public abstract class BaseGridFragment extends BaseFragment implements ExpendListView.onExpendItemClickListener,
		ExpendListView.onItemHeaderCheckClickListener, ExpendListView.onGridItemClickListener {
	protected ExpendListView mGridView;
	protected FragmentActivity mActivity;

	/**
	 * Subclasses may replace these references in initData with lists owned elsewhere, so they are
	 * not guaranteed to be private to this fragment.
	 */
	protected ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
	protected ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	protected ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	/**
	 * One child list per parent, handed to the grid alongside mParentList and read by
	 * getSelectedChannels.
	 */
	protected ArrayList<ArrayList<ListElement>> mChildList = new ArrayList<ArrayList<ListElement>>();
	private LinearLayout mBtnStartPreview;
	private TextView mTextStartPreview;
	/**
	 * Only the values 2, 3 and 4 change behaviour here; the default 1 takes the plain
	 * channel-preview path.
	 */
	protected int mTreeType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_channel_grid, container, false);
		// initData must run first, because initViewElement passes the lists to the grid and counts
		// the selections in them.
		initData();
		initViewElement(view);
		return view;
	}

	private void initViewElement(View view) {
		mGridView = (ExpendListView) view.findViewById(R.id.gridview);
		if (mTreeType == 2) {
			mGridView.setIsFilterItem(true);
		} else if (mTreeType == 3) {
			mGridView.setIsViewMode(true);
			mGridView.setMaxSelect(16);
		}
		mGridView.setListData(mParentList, mChildList);
		mGridView.setNumColumns(3);
		mGridView.setOnItemHeaderCheckClickListener(this);
		mGridView.setOnGridItemClickListener(this);
		mGridView.setOnExpendItemClick(this);
		mBtnStartPreview = (LinearLayout) view.findViewById(R.id.start_parent);
		mTextStartPreview = (TextView) view.findViewById(R.id.start_preview);
		// Inside DoorActivity the button is hidden, and a grid item click opens the preview
		// directly (see onGridItemClick).
		if (getActivity() instanceof DoorActivity) {
			mBtnStartPreview.setVisibility(View.GONE);

		} else {
			mBtnStartPreview.setVisibility(View.VISIBLE);
		}
		int channelNum = getSelectedChannels().size();
		// For example, 3 selected gives the start-preview text plus "(3)", and 0 gives the bare
		// text.
		String channelNumShow = channelNum == 0 ? "" : "(" + channelNum + ")";
		String text = getString(R.string.dev_start_preview) + channelNumShow;
		mTextStartPreview.setText(text);
		// The button is only disabled here and is never enabled here; updateConfirnText enables it
		// later.
		if (channelNum == 0) {
			UIUtility.setEnabled(mBtnStartPreview, false);
		}
		mBtnStartPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// View mode sends the selected ids as "playviews" with the open-view event, and
				// every other mode sends them as "playchannels" with the open-channel event.
				if (mTreeType == 3) {
					ArrayList<ListElement> views = getSelectedChannels();
					ArrayList<Integer> viewIds = new ArrayList<Integer>();
					int len = views.size();
					for (int i = 0; i < len; i++)
						viewIds.add(views.get(i).getId());
					Bundle bundle = new Bundle();
					bundle.putIntegerArrayList("playviews", viewIds);
					sendToActivity(AppDefine.EventId.EVENT_OPEN_PREVIEW_VIEW, bundle, R.id.main_fragment);
				} else {
					ArrayList<ListElement> channels = getSelectedChannels();
					ArrayList<Integer> channelIDs = new ArrayList<Integer>();
					int len = channels.size();
					for (int i = 0; i < len; i++)
						channelIDs.add(channels.get(i).getId());
					Bundle bundle = new Bundle();
					bundle.putIntegerArrayList("playchannels", channelIDs);
					sendToActivity(AppDefine.EventId.EVENT_OPEN_PREVIEW_CHANNEL, bundle, R.id.main_fragment);
				}

			}
		});
	}

	/**
	 * Walks every child list and collects the selected elements. In mode 2 the same id can sit
	 * under several groups, so only the first selected element for each id is kept.
	 */
	private ArrayList<ListElement> getSelectedChannels() {
		ArrayList<ListElement> selectedChannels = new ArrayList<ListElement>();
		for (int i = 0; i < mChildList.size(); i++) {
			ArrayList<ListElement> items = mChildList.get(i);
			for (ListElement listElement : items) {
				if (listElement.isSelect()) {
					if (mTreeType == 2) {
						boolean hasRecord = false;
						for (ListElement selectElement : selectedChannels) {
							if (listElement.getId() == selectElement.getId()) {
								hasRecord = true;
								break;
							}
						}
						if (hasRecord) {
							continue;
						}
					}

					selectedChannels.add(listElement);
				}
			}
		}
		return selectedChannels;
	}

	/**
	 * Checks the direct children of the given parent id in mAllList. Children that have children
	 * of their own are skipped, and only those with previewNum -1 must be selected. The result is
	 * true when none of them is unselected, including when there are none at all.
	 */
	protected boolean isAllSelected(int currentParentId) {
		for (ListElement listElement : mAllList) {
			if (listElement.getParent() == currentParentId) {
				if (listElement.isMhasChild())
					continue;
				if (listElement.previewNum == -1) {
					if (!listElement.isSelect()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refreshing on show lets the grid and the label pick up selection changes made while the
		// fragment was hidden.
		if (!hidden) {// show
			refresh();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onItemHeaderCheckClick(ListElement currentParent) {
		updateConfirnText();
	}

	@Override
	public void onGridItemClick(ListElement currentParent, ListElement currentChild) {
		// Uses mActivity, which the subclass sets in initData, rather than getActivity().
		if (mActivity instanceof DoorActivity) {
			Bundle bundle = new Bundle();
			bundle.putInt("channelId", currentChild.getId());
			sendToActivity(AppDefine.EventId.EVENT_OPEN_PREVIEW_CHANNEL, bundle, R.id.content);
		} else {
			updateConfirnText();
		}
	}

	private void updateConfirnText() {
		// This count comes from the grid's own selection, not from this fragment's
		// getSelectedChannels.
		int selectedlLen = mGridView.getSelectedChannels().size();
		if (selectedlLen == 0) {
			UIUtility.setEnabled(mBtnStartPreview, false);
		} else {
			UIUtility.setEnabled(mBtnStartPreview, true);
		}
		String channelNumShow = selectedlLen == 0 ? "" : "(" + selectedlLen
				+ ")";
		String text;
		if (mTreeType == 4) {
			text = getString(R.string.common_confirm) + channelNumShow;
		} else {
			text = getString(R.string.dev_start_preview) + channelNumShow;
		}
		mTextStartPreview.setText(text);
	}

	private void refresh() {
		// The grid refreshes first, so the count read by updateConfirnText reflects its current
		// state.
		mGridView.refresh();
		updateConfirnText();
	}

	/**
	 * 选择了后超过了限制的个数
	 */
	@Override
	public void selectOutofSize() {
	}

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

}
