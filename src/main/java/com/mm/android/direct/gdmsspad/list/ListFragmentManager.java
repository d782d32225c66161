/*
 * Process-wide singleton that builds three parent/child data trees (devices with their channels,
 * favorite channel groups, favorite views) and switches among six lazily created fragments, a list
 * and a grid for each tree. A tab click records the list type and shows the fragment for the
 * current view mode; changeViewMode flips the mode and re-enters the current tab. initDataSource
 * fills all three trees and must run before the group and view getters return data, while device
 * data is rebuilt on every getDevDataSource call. unInit clears the data and drops the instance,
 * so the next getInstance creates a new manager.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.buss.device.DeviceModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.FavoriteView;
import com.mm.db.ViewChannel;
import com.mm.db.ViewChannelManager;
import com.mm.db.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ListFragmentManager {
    /**
     * One DataSource per list type, each replaced wholesale with new lists when it is rebuilt.
     */
    private DataSource mDeivceData = new DataSource();
    private DataSource mGroupData = new DataSource();
    private DataSource mViewData = new DataSource();
    private Fragment mDeviceListFragment;
    private Fragment mDeviceGridFragment;
    private Fragment mChannelCollectionFragment;
    private Fragment mChannelCollectionGridFragment;
    private Fragment mViewCollectionFragment;
    private Fragment mViewCollectionGridFragment;
    /**
     * The fragment currently shown; switchContent hides it before showing another.
     */
    private Fragment mCurrentFragment;
    /**
     * Supplies the fragment manager and string resources; onChangeActivity replaces it after
     * creation.
     */
    private FragmentActivity mActivity;
    /**
     * Channel ids whose channel rows start selected when device data is built.
     */
    private ArrayList<Integer> mOpenList = new ArrayList<Integer>();
    private ViewMode mViewMode = ViewMode.LISTVIEW;
    private ListType mListType = ListType.DEVICE;
    private static ListFragmentManager instance;
    /**
     * Thumbnails are expected under the external storage snapshot folder, in a .chnthumb
     * subfolder, named <device id>_<channel id>.jpg.
     */
    private final static String PICTUREPATH = Environment
            .getExternalStorageDirectory().getPath() + "/snapshot/";
    private final static String CHNPICTURE_THM = PICTUREPATH + ".chnthumb/";

    public enum ViewMode {
        LISTVIEW, /* List View */
        GRIDVIEW, /* Grid View */
    }

    public enum ListType {
        DEVICE, /* Device */
        GROUP, /* Group */
        VIEW, /* View */
    }

    private ListFragmentManager(FragmentActivity activity) {
        mActivity = activity;
        instance = this;
    }

    /**
     * The activity is only used on the first call; later calls return the existing instance with
     * whatever activity it holds, so a new activity must be passed through onChangeActivity.
     */
    public synchronized static ListFragmentManager getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new ListFragmentManager(activity);
        }
        return instance;
    }

    public void onChangeActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }

    public void changeViewMode() {
        mViewMode = (mViewMode == ViewMode.GRIDVIEW ? ViewMode.LISTVIEW
                : ViewMode.GRIDVIEW);
        // Re-dispatching to the current tab's handler shows the fragment that matches the new
        // mode.
        switch (mListType) {
        case DEVICE:
            onDeviceListClick();
            break;
        case GROUP:
            onChannelCollectionClick();
            break;
        case VIEW:
            onViewCollectionClick();
            break;
        default:
            break;
        }
    }

    public void onChannelCollectionClick() {
        mListType = ListType.GROUP;
        if (mViewMode == ViewMode.LISTVIEW) {
            // Fragments are created once and reused on later clicks until removeAllFragment clears
            // the references.
            if (mChannelCollectionFragment == null) {
                mChannelCollectionFragment = new ChannelCollectionFragment();
            }
            switchContent(mChannelCollectionFragment);
        } else {
            if (mChannelCollectionGridFragment == null) {
                mChannelCollectionGridFragment = new ChannelCollectionGridFragment();
            }
            switchContent(mChannelCollectionGridFragment);
        }

    }

    public void onDeviceListClick() {
        mListType = ListType.DEVICE;
        if (mViewMode == ViewMode.LISTVIEW) {
            if (mDeviceListFragment == null) {
                mDeviceListFragment = new DeviceChannelListFragment();
            }
            switchContent(mDeviceListFragment);
        } else {
            if (mDeviceGridFragment == null) {
                mDeviceGridFragment = new DeviceChannelGridFragment();
            }
            switchContent(mDeviceGridFragment);
        }
    }

    /**
     * Linear scan over the open list. The Integer is unboxed for the comparison, so values are
     * compared, not references.
     */
    private boolean isChannelSelected(int channelId) {
        for (Integer i : mOpenList) {
            if (i == channelId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for an empty list, so a parent with no child rows counts as fully selected.
     */
    protected boolean isAllSelected(ArrayList<ListElement> list) {
        for (ListElement listElement : list) {
            if (!listElement.isSelect()) {
                return false;
            }
        }
        return true;
    }

    public void initDataSource(ArrayList<Integer> openList) {
        // A null argument empties the current open list; otherwise the caller's list is adopted by
        // reference.
        if (openList == null) {
            mOpenList.clear();
        } else {
            mOpenList = openList;
        }

        // All three trees are cleared, then rebuilt from the database in order.
        clearDataSource();
        initDeviceData();
        initGroupData();
        initViewData();
    }

    public void clearDataSource() {
        mDeivceData.clear();
        mGroupData.clear();
        mViewData.clear();
    }

    public void initDeviceData() {
        ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
        ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
        ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
        ArrayList<ArrayList<ListElement>> mChildList = new ArrayList<ArrayList<ListElement>>();

        List<Device> devices = null;
        // Inside DoorActivity the device query receives 1 as its first argument; everywhere else
        // it receives 0.
        if (mActivity instanceof DoorActivity) {
            devices = DeviceModule.instance().getAllDevice(1, mActivity);
        } else {
            devices = DeviceModule.instance().getAllDevice(0, mActivity);
        }

        for (int i = 0; i < devices.size(); i++) {
            ArrayList<ListElement> itemList = new ArrayList<ListElement>();
            Device device = devices.get(i);

			// Parent row for the device. Unlike channel rows below, it passes -1 and null where
			// those pass the owning device's id and name.
			ListElement deviceEle = new ListElement(device.getId(), -1,
			device.getDeviceName(), false, true, -1, null, 0, false, 1, 0, -1);
			// The parent row stores the device's index, and its channel rows store the same index,
			// tying each child to its parent row.
			deviceEle.setPosition(i);
			mShowList.add(deviceEle);
			mAllList.add(deviceEle);
			mParentList.add(deviceEle);

            List<Channel> channels = ChannelManager.instance()
                    .getNormalChannelsByDid(device.getId());
            // A device without normal channels gets one channel name written as "channel1", and
            // then its full channel list is re-read with getChannelsByDid rather than
            // getNormalChannelsByDid.
            if (channels.size() <= 0) {
                ChannelManager.instance().updateChannelNames(device.getId(),
                        new String[] { "channel1" });
                channels = ChannelManager.instance().getChannelsByDid(
                        device.getId());
            }
            List<ListElement> commonListElements = new ArrayList<ListElement>();

            for (Channel channel : channels) {

                ListElement channelEle = new ListElement(channel.getId(),
                        channel.getNum(), channel.getName(), true, false,
                        device.getId(), device.getDeviceName(),
                        1, false, 1, 0, -1);
                channelEle.setPosition(i);
                // For example, device 5 with channel 12 maps to PICTUREPATH +
                // ".chnthumb/5_12.jpg".
                String thumbPath = CHNPICTURE_THM + channel.getdId() + "_"
                        + channel.getId() + ".jpg";
                channelEle.setFilePath(thumbPath);

                if (isChannelSelected(channel.getId())) {
                    channelEle.setSelect(true);
                }

                // Channels with a preview number come before the others.
                int previewno = channel.getPreviewNo();
                // Example: channels A (no preview number), B (preview 2) and C (none) end up
                // ordered B, A, C, because the two groups keep query order and are joined after
                // the loop.
                if (previewno != -1) {
                    channelEle.setPreviewNum(previewno);
                    itemList.add(channelEle);
                } else {
                    commonListElements.add(channelEle);
                }
            }

            itemList.addAll(commonListElements);

            // The device row starts selected only when every one of its channel rows is selected.
            if (isAllSelected(itemList)) {
                deviceEle.setSelect(true);
            }
            mChildList.add(itemList);
            // mAllList ends up ordered as each parent followed by all of its channels, regardless
            // of expanded state.
            mAllList.addAll(itemList);
        }

        // New lists replace the old ones, so a fragment still holding the previous lists keeps
        // seeing the previous data.
        mDeivceData.mParentList = mParentList;
        mDeivceData.mAllList = mAllList;
        mDeivceData.mChildList = mChildList;
        mDeivceData.mShowList = mShowList;
    }

    private void initGroupData() {
        ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
        ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
        ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
        ArrayList<ArrayList<ListElement>> mChildList = new ArrayList<ArrayList<ListElement>>();

        // Groups with no channels are left out, so every group parent row below has at least one
        // channel entry.
        List<FavoriteView> groups = new ArrayList<FavoriteView>();
        List<FavoriteView> allGroups = ViewManager.instance().getViewsByType(0);
        for (FavoriteView group : allGroups) {
            List<ViewChannel> channels = ViewChannelManager.instance()
                    .getChannelsByViewId(group.getId());
            if (channels.size() > 0) {
                groups.add(group);
            }
        }

        for (int i = 0; i < groups.size(); i++) {
            ArrayList<ListElement> itemList = new ArrayList<ListElement>();
            FavoriteView group = groups.get(i);

			ListElement groupEle = new ListElement(group.getId(), -1, group
			.getName(), false, true, -1, null, 0, false, 1, 0, -1);
			groupEle.setPosition(i);
			mShowList.add(groupEle);
			mParentList.add(groupEle);
			mAllList.add(groupEle);

            List<ViewChannel> channels = ViewChannelManager.instance()
                    .getChannelsByViewId(group.getId());
            List<ListElement> commonListElements = new ArrayList<ListElement>();
            for (ViewChannel favChannel : channels) {
                Channel channel = ChannelManager.instance().getChannelByID(
                        favChannel.getChannelId());
                // Favorite entries whose channel can no longer be found are skipped.
                if (channel == null) {
                    continue;
                }
                ListElement channelEle = new ListElement(channel.getId(),
                        channel.getNum(), channel.getName(), true, false,
                        group.getId(), group.getName(),
                        1, false, 1, 0, group.getId());
                channelEle.setPosition(i);
                String thumbPath = CHNPICTURE_THM + channel.getdId() + "_"
                        + channel.getId() + ".jpg";
                channelEle.setFilePath(thumbPath);

                int previewno = channel.getPreviewNo();
                if (previewno != -1) {
                    channelEle.setPreviewNum(previewno);
                    itemList.add(channelEle);
                } else {
                    commonListElements.add(channelEle);
                }
            }
            itemList.addAll(commonListElements);
            mChildList.add(itemList);
            mAllList.addAll(itemList);
            mGroupData.mParentList = mParentList;
            mGroupData.mAllList = mAllList;
            mGroupData.mChildList = mChildList;
            mGroupData.mShowList = mShowList;
        }
    }

    private void initViewData() {
    	ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
		ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
		ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
		ArrayList<ArrayList<ListElement>> mChildList = new ArrayList<ArrayList<ListElement>>();
		
		// A single synthetic parent with id -3 heads every favorite view; its title comes from a
		// string resource.
		ListElement parentEle = new ListElement(-3, -1, mActivity.getResources().
				getString(R.string.view_favorite_title), false, true, -1, null,
				0, false, 1, 0, -1);
		parentEle.setPosition(0);
		mShowList.add(parentEle);
		mParentList.add(parentEle);
		mAllList.add(parentEle);
		
		ArrayList<ListElement> itemList = new ArrayList<ListElement>();
		List<FavoriteView> views = ViewManager.instance().getViewsByType(1);
		for (FavoriteView view : views) {
			// Each view becomes a child of that parent: -3 is passed as the parent id, and the
			// view's window count goes in the slot where channel rows take the channel number.
			ListElement viewEle = new ListElement(view.getId(), view.getWinowdCount(), view.getName(), 
					true, false, -3, parentEle.getName(),
					1, false, 1, 0, -1);
			// Every view row gets position 0, the index of the only parent.
			viewEle.setPosition(0);
			itemList.add(viewEle);
		}
		
		mChildList.add(itemList);
		mAllList.addAll(itemList);
		
		mViewData.mParentList = mParentList;
		mViewData.mAllList = mAllList;
		mViewData.mChildList = mChildList;
		mViewData.mShowList = mShowList;
    }

    /**
     * The device tree is rebuilt from the database on every call, using the open list from the
     * last initDataSource.
     */
    public DataSource getDevDataSource() {
        initDeviceData();
        return mDeivceData;
    }

    /**
     * Returns the tree built by the last initDataSource, or an emptied one after clearDataSource.
     */
    public DataSource getGroupDataSource() {
        return mGroupData;
    }

    public DataSource getViewDataSource() {
        return mViewData;
    }

    public void onViewCollectionClick() {
        mListType = ListType.VIEW;
        if (mViewMode == ViewMode.LISTVIEW) {
            if (mViewCollectionFragment == null) {
                mViewCollectionFragment = new ViewCollectionFragment();
            }
            switchContent(mViewCollectionFragment);
        } else {
            if (mViewCollectionGridFragment == null) {
                mViewCollectionGridFragment = new ViewCollectionGridFragment();
            }
            switchContent(mViewCollectionGridFragment);
        }

    }

    /**
     * A fragment that has never been added is placed into the list_fragment container, and an
     * added one is shown again. In both cases the previous fragment is hidden rather than removed,
     * so its state is kept.
     */
    private void switchContent(Fragment fragment) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (!fragment.isAdded()) {
            if (mCurrentFragment != null) {
                fragmentTransaction.hide(mCurrentFragment);
            }
            fragmentTransaction.add(R.id.list_fragment, fragment);
        } else {
            fragmentTransaction.hide(mCurrentFragment);
            fragmentTransaction.show(fragment);
        }

        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state, at the cost of that change possibly not being restored.
        fragmentTransaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    public void removeAllFragment() {

        // Nothing happens unless a fragment has been shown. Otherwise every created fragment is
        // removed in one transaction and its reference is nulled, so the next click creates a
        // fresh one.
        if (mCurrentFragment != null) {
            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (mDeviceListFragment != null) {
                fragmentTransaction.remove(mDeviceListFragment);
                mDeviceListFragment = null;
            }
            if (mDeviceGridFragment != null) {
                fragmentTransaction.remove(mDeviceGridFragment);
                mDeviceGridFragment = null;
            }
            if (mChannelCollectionFragment != null) {
                fragmentTransaction.remove(mChannelCollectionFragment);
                mChannelCollectionFragment = null;
            }
            if (mChannelCollectionGridFragment != null) {
                fragmentTransaction.remove(mChannelCollectionGridFragment);
                mChannelCollectionGridFragment = null;
            }

            if (mViewCollectionFragment != null) {
                fragmentTransaction.remove(mViewCollectionFragment);
                mViewCollectionFragment = null;
            }
            if (mViewCollectionGridFragment != null) {
                fragmentTransaction.remove(mViewCollectionGridFragment);
                mViewCollectionGridFragment = null;
            }
            fragmentTransaction.commitAllowingStateLoss();
            mCurrentFragment = null;
        }
    }

    public void unInit() {

        // Dropping the instance makes the next getInstance build a new manager; the fragments are
        // not removed here.
        clearDataSource();
        instance = null;

    }

}
