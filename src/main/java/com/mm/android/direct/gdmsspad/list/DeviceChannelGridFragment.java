/*
 * Grid fragment for the device tab that adopts the device lists built by ListFragmentManager as
 * they are, without filtering by expanded state, and ignores handler messages.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Message;

public class DeviceChannelGridFragment extends BaseGridFragment {

    @Override
    protected void initData() {
        mActivity = getActivity();
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();
        
        // getDevDataSource rebuilds the device data from the database on every call, so each
        // initData sees current devices.
        DataSource dataSource = ListFragmentManager.getInstance(
                mActivity).getDevDataSource();
        // The lists are taken by reference, so this fragment and the manager share the same
        // objects until the manager builds new ones.
        mParentList = dataSource.mParentList;
        mShowList = dataSource.mShowList;
        mAllList = dataSource.mAllList;
        mChildList = dataSource.mChildList;
        
    }

    @Override
    public void handleMessege(Message message) {
       
    }
    
    
}
