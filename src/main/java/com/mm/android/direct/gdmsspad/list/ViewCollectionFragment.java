/*
 * Fills the tree list from ListFragmentManager's view data source, adopting that source's lists
 * rather than copying them and rebuilding the shown rows from the parents; messages are ignored.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Message;

import com.mm.android.direct.gdmsspad.ListElement;

public class ViewCollectionFragment extends BaseListFragment {

	@Override
	protected void initData() {
		mTreeType = 3;
		mActivity = this.getActivity();
		mShowList.clear();
		mAllList.clear();
		mParentList.clear();

		// 查找初始的孩子
		DataSource dt = ListFragmentManager.getInstance(mActivity).getViewDataSource();
		mParentList = dt.mParentList;
		mShowList = dt.mShowList;
		mAllList = dt.mAllList;
		mChildList = dt.mChildList;
		mShowList.clear();

		for (int i = 0; i < mParentList.size(); i++) {
			ListElement item = mParentList.get(i);
			mShowList.add(item);
			// 已展开的父元素同时显示其子元素
			if (item.isExpanded()) {
				// Children of parent i sit at index i of the child list.
				mShowList.addAll(mChildList.get(i));
			}
		}
	}

	@Override
	public void handleMessege(Message msg) {
	}

}
