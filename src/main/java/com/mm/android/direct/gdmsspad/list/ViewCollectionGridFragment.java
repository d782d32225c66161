/*
 * Grid form of the view collection: it adopts the same shared lists from ListFragmentManager's
 * view data source, but keeps the shown list as the source holds it instead of rebuilding it.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Message;

public class ViewCollectionGridFragment extends BaseGridFragment {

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
	}

	@Override
	public void handleMessege(Message msg) {
	}

}
