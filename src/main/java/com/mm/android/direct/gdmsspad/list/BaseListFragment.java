/*
 * Shows channels as a flat ListView tree: mShowList holds the visible rows, tapping a parent
 * expands or collapses its children, and tapping a leaf or its check box toggles selection. A
 * selection change flows down from a parent to its children and up from a child to its parent's
 * all-selected state, is limited by checkSelectedNum, and then updates the button label and the
 * adapter. initData runs before initViewElement, so subclasses must fill or rebind the lists
 * there. mTreeType picks the mode: 2 keeps same-id channels in different groups in sync, 3 caps
 * view selections at 16, and 4 passes the chosen ids to an onConfirmListener instead of opening a
 * preview.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

public abstract class BaseListFragment extends BaseFragment implements OnCheckClickListener {

	private ListView mListView;
	private TextView mTextStartPreview;
	protected FragmentActivity mActivity;
	private ListElement mCurrentElement;
	protected ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
	protected ArrayList<ListElement> mParentList = new ArrayList<ListElement>();

	/**
	 * Indexed by a parent's getPosition(): the list at that index holds that parent's children.
	 */
	public ArrayList<ArrayList<ListElement>> mChildList = new ArrayList<ArrayList<ListElement>>();
	protected ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	private ChannelListAdapter mAdapter;
	private LinearLayout mBtnStartPreview;
	protected int mTreeType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_channel_simple_list, container, false);
		initData();
		initViewElement(view);
		return view;
	}

	private void initViewElement(View view) {
		mListView = (ListView) view.findViewById(R.id.list_tree);

		// The adapter gets true as its third argument only in view mode 3.
		mAdapter = new ChannelListAdapter(mActivity, mShowList, (mTreeType == 3) ? true : false);
		if (mTreeType == 2)
			mAdapter.setIsFavoritMode(true);
		mAdapter.setOnCheckClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new DevcieItemClickListener());
		mBtnStartPreview = (LinearLayout) view.findViewById(R.id.start_parent);
		mTextStartPreview = (TextView) view.findViewById(R.id.start_preview);
		if (getActivity() instanceof DoorActivity) {
			mBtnStartPreview.setVisibility(View.GONE);

		} else {
			mBtnStartPreview.setVisibility(View.VISIBLE);
		}

		int channelNum = getSelectedChannels().size();
		String channelNumShow = channelNum == 0 ? "" : "(" + channelNum + ")";
		String text;
		// Confirm mode shows the title and never disables the button, so a confirm click is
		// possible with nothing selected.
		if (mTreeType == 4) {
			view.findViewById(R.id.title).setVisibility(View.VISIBLE);
			text = getString(R.string.common_confirm) + channelNumShow;
			mTextStartPreview.setText(text);
		} else {
			text = getString(R.string.dev_start_preview) + channelNumShow;
			mTextStartPreview.setText(text);
			if (channelNum == 0) {
				UIUtility.setEnabled(mBtnStartPreview, false);
			}
		}
		mBtnStartPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
					// With nothing selected the click does nothing. In mode 4 the ids go only to
					// the listener, and they are dropped if no listener is set.
					if (len > 0) {
						for (int i = 0; i < len; i++)
							channelIDs.add(channels.get(i).getId());
						if (mTreeType == 4) {
							if (mConfirmListener != null) {
								mConfirmListener.onConfirmClick(channelIDs);
							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putIntegerArrayList("playchannels", channelIDs);
							sendToActivity(AppDefine.EventId.EVENT_OPEN_PREVIEW_CHANNEL, bundle, R.id.main_fragment);
						}
					}
				}

			}
		});
	}

	/**
	 * A top-level element that is selected is cleared along with all its children. When selecting
	 * one, the cap is checked against the current count plus its unselected children; for example,
	 * in mode 3 with 10 selected and 7 unselected children, 17 > 16, so nothing changes. A child
	 * element toggles alone, selects only if count + 1 fits the cap, and then syncs its same-id
	 * copies and its parent.
	 */
	private void upDateChannelState(ListElement listElement) {
		if (!listElement.isMhasParent()) {
			if (listElement.isSelect()) {
				listElement.setSelect(false);
				syncPrarentElement(listElement);
			} else {
				// getPosition() indexes into mChildList, matching syncPrarentElement and
				// getUnselectNumByParentPosition.
				int addNum = getUnselectNumByParentPosition(listElement.getPosition());
				int preNum = getSelectedChannels().size();
				boolean isSelectedOut = checkSelectedNum(addNum + preNum);
				if (!isSelectedOut) {
					listElement.setSelect(true);
					syncPrarentElement(listElement);
				}
			}
		} else {
			if (listElement.isSelect()) {
				listElement.setSelect(false);
			} else {
				int selectLen = getSelectedChannels().size();
				boolean isOutOfSize = checkSelectedNum(selectLen + 1);
				if (!isOutOfSize) {
					listElement.setSelect(true);
				}
			}
			// 改变自己与父元素状态是同步的
			ArrayList<ListElement> synChildren = refreshChild(listElement, true);
			// Recomputes the parent of the element and of each synced copy, so each group header
			// matches its children.
			refreshParent(synChildren);
		}
		// The label update runs even when the cap blocked the change.
		updateConfirnText();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the parent's selection to every child. In favourites mode, each child's copies in
	 * other groups follow it, and those groups' parents are recomputed.
	 */
	private void syncPrarentElement(ListElement prarentItem) {
		ArrayList<ListElement> children = mChildList.get(prarentItem.getPosition());
		for (ListElement listElement : children) {
			listElement.setSelect(prarentItem.isSelect());
			if (mTreeType == 2) {
				ArrayList<ListElement> synChildren = refreshChild(listElement, false);
				refreshParent(synChildren);
			}
		}
	}

	private int getUnselectNumByParentPosition(int postion) {
		int unSelectNum = 0;
		ArrayList<ListElement> children = mChildList.get(postion);
		for (ListElement listElement : children) {
			if (!listElement.isSelect()) {
				unSelectNum++;
			}
		}
		return unSelectNum;
	}

	/**
	 * @param selectedlLen
	 * @return 是否是超出了限定的最大值
	 */
	private boolean checkSelectedNum(int selectedlLen) {
		boolean isOutOfSize = false;
		if (mTreeType == 3) {
			if (selectedlLen > 16) {
				isOutOfSize = true;
			}
		} else if (mTreeType != 4) {
			if (selectedlLen > 256) {
				isOutOfSize = true;
			}
		}
		return isOutOfSize;
	}

	/**
	 * 刷新自己的父元素的同步状态
	 * 
	 */
	private void refreshParent(ArrayList<ListElement> synChildren) {
		ListElement parentItem;
		for (ListElement cElement : synChildren) {
			parentItem = getParentById(cElement.getParent());
			if (isAllSelected(cElement.getParent())) {
				parentItem.setSelect(true);
			} else {
				parentItem.setSelect(false);
			}
		}

	}

	/**
	 * 刷新自己的子孙元素的同步状态,并返回需要同步的子孙的列表
	 * 
	 * @param listElement
	 */
	private ArrayList<ListElement> refreshChild(ListElement listElement, boolean isContainSelf) {
		ArrayList<ListElement> synChild = new ArrayList<ListElement>();

		if (mTreeType != 2) { // 不是收藏夹
			if (isContainSelf) {
				synChild.add(listElement);
			}
		} else {// 是收藏夹
			for (int i = 0; i < mChildList.size(); i++) {
				ArrayList<ListElement> gridItems = mChildList.get(i);
				for (ListElement element : gridItems) {
					if (listElement == element) {
						if (isContainSelf) {
							synChild.add(element);
						}
					} else {
						if (element.getId() == listElement.getId()) {
							element.setSelect(listElement.isSelect());
							synChild.add(element);
						}
					}
				}
			}
		}

		return synChild;
	}

	/**
	 * Same walk as in the grid fragment: selected children in group order, with duplicate ids
	 * skipped in mode 2.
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

	protected boolean isAllSelected(int currentParentId) {
		for (ListElement listElement : mAllList) {
			if (listElement.getParent() == currentParentId) {
				//有子元素则跳过；否则 isSelect 要为 true
				if (listElement.isMhasChild()) {
					continue;
				}
				// Only children with previewNum -1 are counted; others never block a true result,
				// and a parent with no counted children is all-selected.
				if (listElement.previewNum == -1) {
					if (!listElement.isSelect()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns the first parent with a matching id, or null when none matches.
	 */
	private ListElement getParentById(int currentParentId) {
		for (ListElement parent : mParentList) {
			if (parent.getId() == currentParentId) {
				return parent;
			}
		}
		return null;
	}

	@Override
	public void onCheckClick(int currentPosition) {
		// Guards against a stale position after rows were removed from mShowList.
		if (mShowList != null && currentPosition < mShowList.size()) {
			upDateChannelState(mShowList.get(currentPosition));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		LogHelper.d("onHiddenChanged", hidden ? "hidden" : "show", null);
		if (!hidden) {// show
			refresh();
		}
		super.onHiddenChanged(hidden);
	}

	private void updateConfirnText() {
		int selectedlLen = getSelectedChannels().size();
		// In confirm mode the button stays enabled even when the count is zero.
		if (selectedlLen == 0 && mTreeType != 4) {
			UIUtility.setEnabled(mBtnStartPreview, false);
		} else {
			UIUtility.setEnabled(mBtnStartPreview, true);
		}
		String channelNumShow = selectedlLen == 0 ? "" : "(" + selectedlLen + ")";
		String text;
		if (mTreeType == 4) {
			text = getString(R.string.common_confirm) + channelNumShow;
		} else {
			text = getString(R.string.dev_start_preview) + channelNumShow;
		}
		mTextStartPreview.setText(text);
	}

	private void refresh() {
		// Does not rebuild mShowList; it only updates the label and redraws the current rows.
		updateConfirnText();
		mAdapter.notifyDataSetChanged();
	}

	class DevcieItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Remembers the first expanded parent before the click changes any expansion, so the
			// earlier open group can be closed afterwards.
			mCurrentElement = mAdapter.getItem(position);
			ListElement pre = null;
			for (ListElement le : mParentList) {
				if (le.isExpanded()) {
					pre = le;
					break;
				}
			}
			if (!mCurrentElement.isMhasChild()) { // 没有孩子的
				if (getActivity() instanceof DoorActivity) {
					Bundle bundle = new Bundle();
					bundle.putInt("channelId", mCurrentElement.getId());
					// Inside DoorActivity a leaf tap sends its channel id with event id 0 to
					// R.id.content instead of toggling selection.
					sendToActivity(0, bundle, R.id.content);
				} else {
					upDateChannelState(mCurrentElement);
				}
			} else { // 有孩子的
				// 说明是关闭
				if (mCurrentElement.isExpanded()) {
					mCurrentElement.setExpanded(false);

					ArrayList<ListElement> temp = new ArrayList<ListElement>();
					// Collapsing removes the following rows that are deeper than the tapped row
					// and stops at the first row that is not. For example, with a level-0 parent
					// at row 2, level-1 rows 3 to 5 and a level-0 row 6, rows 3 to 5 are removed.
					for (int i = position + 1; i < mShowList.size(); i++) {
						if (mCurrentElement.getLevel() < mShowList.get(i).getLevel())
							temp.add(mShowList.get(i));
						else {
							break;
						}
					}
					mShowList.removeAll(temp);
					mAdapter.notifyDataSetChanged();
				} else {
					mCurrentElement.setExpanded(true);
					int m = mCurrentElement.getLevel();
					int n = m + 1;
					// Scanning mAllList backwards and inserting each match at position + 1 leaves
					// the children in their mAllList order directly under the tapped row, each
					// marked one level deeper and collapsed.
					for (int i = mAllList.size() - 1; i > 0; i--) {
						if (mCurrentElement.getId() == mAllList.get(i).getParent()) {
							mAllList.get(i).setLevel(n);
							mAllList.get(i).setExpanded(false);
							mShowList.add(position + 1, mAllList.get(i));
						}
					}
				}
			}

			// When a different top-level row is tapped while another top-level parent was open,
			// that earlier group is collapsed too.
			if (pre != null && pre.isExpanded()) {
				if (!pre.isMhasParent()) {
					// 当前的点击的既不是有父亲，也不是当前展开的父亲，那么久关闭
					if (!mCurrentElement.isMhasParent() && pre != mCurrentElement) {
						pre.setExpanded(false);
						// The index is looked up again because the expand or collapse above may
						// have shifted rows in mShowList.
						int index = mShowList.indexOf(pre);
						ArrayList<ListElement> close = new ArrayList<ListElement>();
						for (int i = index + 1; i < mShowList.size(); i++) {
							if (pre.getLevel() < mShowList.get(i).getLevel())
								close.add(mShowList.get(i));
							else {
								break;
							}
						}
						mShowList.removeAll(close);
					}
				}
			}

			mAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * ChannelCollectionFragment sets mTreeType to 2 in initData, which overrides a value set here
	 * before the view is created.
	 */
	public void setTreeType(int treeType) {
		mTreeType = treeType;
	}

	/**
	 * Used only by confirm clicks in mode 4; while it is null those clicks have no effect.
	 */
	private onConfirmListener mConfirmListener;

	public void setonConfirmListener(onConfirmListener l) {
		mConfirmListener = l;
	}

	public interface onConfirmListener {
		void onConfirmClick(ArrayList<Integer> channelID);
	}
}
