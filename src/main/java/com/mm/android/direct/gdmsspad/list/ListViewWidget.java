/*
 * Composite header that inflates tab buttons for the device list, channel collection and view
 * collection, along with a list/picture mode toggle and an add-device button. It forwards each
 * click to the shared ListFragmentManager. Only the three tab buttons carry the selected state,
 * and repeated fast clicks on the same view are ignored.
 */
package com.mm.android.direct.gdmsspad.list;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.UIUtility;

import java.util.ArrayList;

public class ListViewWidget extends RelativeLayout implements View.OnClickListener {

    /**
     * The shared singleton, obtained with this widget's activity on construction.
     */
    private ListFragmentManager mFragmentManager;
    /**
     * Starts false, matching the manager's initial list mode, and is flipped on every mode click
     * together with the manager's own mode.
     */
    private boolean mIsPictureMode;
    private View mRootView;
    private View mAddDeviceBtn;
    private View mDeviceListBtn;
    private View mChannelCollectionBtn;
    private View mViewCollectionBtn;
    private View mModeBtn;
    private View mAddTypeView;
    private TextView mAddTypeText;

    public interface OnAddDeviceListener {
        public void onAddDevice();
    }

    private OnAddDeviceListener mAddDeviceListener;

    public ListViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a FragmentActivity for this cast to succeed.
        mFragmentManager = ListFragmentManager.getInstance((FragmentActivity) context);
        // Inflating with this widget as root attaches the layout's views directly under it.
        mRootView = LayoutInflater.from(context).inflate(
                R.layout.multi_channel_list_layout, this);
        initViewElement();
    }
    
    public void onChangeModule(String moduleType) {
		// Comparing from the constant side means a null module type takes the non-DOOR branch.
		// DOOR shows the text and hides the add-type view; any other type does the reverse.
		if ("DOOR".equals(moduleType)) {
			mAddTypeView.setVisibility(View.GONE);
			mAddTypeText.setVisibility(View.VISIBLE);
		} else {
			mAddTypeView.setVisibility(View.VISIBLE);
			mAddTypeText.setVisibility(View.GONE);
		}
	}

    /**
     * Set add device operation listener.
     * 
     * @param listener
     */
    public void setOnAddDeviceListener(OnAddDeviceListener listener) {
        this.mAddDeviceListener = listener;
    }

    // Initializing all UI views based on xml file.
    private void initViewElement() {
        mAddDeviceBtn = mRootView
                .findViewById(R.id.livepreview_adddevice_btn);
        mAddDeviceBtn.setOnClickListener(this);

        mDeviceListBtn = mRootView
                .findViewById(R.id.livepreview_devicelist_btn);
        mDeviceListBtn.setOnClickListener(this);

        mChannelCollectionBtn = mRootView
                .findViewById(R.id.livepreview_channelcollection_btn);
        mChannelCollectionBtn.setOnClickListener(this);

        mViewCollectionBtn = mRootView
                .findViewById(R.id.livepreview_viewcollection_btn);
        mViewCollectionBtn.setOnClickListener(this);

        mModeBtn = mRootView.findViewById(R.id.livepreview_mode_btn);
        mModeBtn.setOnClickListener(this);
        
		mAddTypeView = mRootView.findViewById(R.id.livepreview_adddevice_type);
		mAddTypeText = (TextView) mRootView.findViewById(R.id.livepreview_adddevice_text);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Highlights the device tab, rebuilds all three trees with the given open channel ids, then
     * shows the device fragment for the current mode.
     */
    public void showDeviceList(ArrayList<Integer> openList) {
        setSelect(mDeviceListBtn);
        mFragmentManager.initDataSource(openList);
        mFragmentManager.onDeviceListClick();
    }

    /**
     * Clear the list data and remove the list fragments.
     */
    public void clearDataAndFragment() {
        // Data is cleared before the fragments are removed, and removeAllFragment does nothing if
        // no fragment has been shown yet.
        mFragmentManager.clearDataSource();
        mFragmentManager.removeAllFragment();
    }

    @Override
    public void onClick(View view) {
        // Clicks that UIUtility judges too fast for this view id are dropped before any dispatch.
        if(UIUtility.isFastDoubleClick(view.getId())){
            return;
        }
        switch (view.getId()) {
        case R.id.livepreview_adddevice_btn:
            onAddDeviceClick();
            break;
        case R.id.livepreview_devicelist_btn:
            setSelect(view);
            mFragmentManager.onDeviceListClick();
            break;
        case R.id.livepreview_channelcollection_btn:
            setSelect(view);
            mFragmentManager.onChannelCollectionClick();
            break;
        case R.id.livepreview_viewcollection_btn:
            setSelect(view);
            mFragmentManager.onViewCollectionClick();
            break;
        case R.id.livepreview_mode_btn:
            onModeClick();
            break;
        
        }
    }

    // Mark the given tab button as the selected one.
    private void setSelect(View view) {
        // All three tabs are cleared first, so exactly one ends up selected even if the same tab
        // is clicked again.
        mDeviceListBtn.setSelected(false);
        mChannelCollectionBtn.setSelected(false);
        mViewCollectionBtn.setSelected(false);
        view.setSelected(true);
    }

    // Mode button click.
    private void onModeClick() {
        mIsPictureMode = !mIsPictureMode;
        // The button's background swaps between two drawables, following the new value of the
        // flag.
        if (mIsPictureMode) {
            mModeBtn.setBackgroundResource(R.drawable.cameralist_modelist);
        } else {
            mModeBtn.setBackgroundResource(R.drawable.cameralist_modepicture);
        }
        // The manager flips its own mode and redisplays the current tab in that mode.
        mFragmentManager.changeViewMode();
    }

    // Add device button click.
    private void onAddDeviceClick() {
        // With no listener set, the click has no effect.
        if (mAddDeviceListener != null) {
            mAddDeviceListener.onAddDevice();
        }
    }


}
