/*
 * List fragment for the device tab that adopts the manager's device lists and rebuilds the visible
 * list from them. Each parent row is followed by its channel rows only when it is expanded.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Message;

import com.mm.android.direct.gdmsspad.ListElement;

public class DeviceChannelListFragment extends BaseListFragment{

	@Override
	protected void initData() {
		mActivity = getActivity();
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();
        
        DataSource devSource = ListFragmentManager.getInstance(
                mActivity).getDevDataSource();
        // These are the manager's own lists, so the clear and refill of mShowList below also
        // change the manager's device data.
        mParentList = devSource.mParentList;
        mShowList = devSource.mShowList;
        mAllList = devSource.mAllList;
        mChildList = devSource.mChildList;
        mShowList.clear();
        
        // Parent index i matches mChildList index i, because the manager adds each device's parent
        // row and its child list in the same loop step.
        for(int i = 0; i < mParentList.size(); i++){
            ListElement parent = mParentList.get(i);
            mShowList.add(parent);
            
            if(parent.isExpanded()){    
                mShowList.addAll(mChildList.get(i));
            }
        }
	}

	@Override
	public void handleMessege(Message message) {
		
	}

}
