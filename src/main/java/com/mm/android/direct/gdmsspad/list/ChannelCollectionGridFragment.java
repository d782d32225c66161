/*
 * Favourites grid: initData switches to mode 2 and rebinds the base class lists to the shared
 * group DataSource, which BaseGridFragment then passes to the grid unchanged.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Message;

public class ChannelCollectionGridFragment extends BaseGridFragment {

	@Override
	protected void initData() {
		mTreeType = 2;
		mActivity = this.getActivity();

		mShowList.clear();
		mAllList.clear();
		mParentList.clear();

		// 查找初始的孩子
		DataSource dt = ListFragmentManager.getInstance(mActivity).getGroupDataSource();
		mParentList = dt.mParentList;
		mShowList = dt.mShowList;
		mAllList = dt.mAllList;
		mChildList = dt.mChildList;

	}

	@Override
	public void handleMessege(Message msg) {
	}

}
