/*
 * Shows a popup-sized list of devices, lets the user expand one device to reveal its channels, and
 * returns the tapped channel to the caller. initData builds three lists from the device and
 * channel stores: mAllList holds the header, every device and the channels whose preview number is
 * -1; mParentList holds only the header and devices; mShowList holds the rows currently visible.
 * DeviceListAdapter draws mShowList, and DevcieItemClickListener edits it in place by inserting or
 * removing channel rows, keeping at most one device open. Tapping a channel not already listed in
 * the "openChannels" extra sets RESULT_OK with its id, number, name and device name, then clears
 * the lists and finishes.
 */
package com.mm.android.direct.gdmsspad.door.previewdevicemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseActivity;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.UIUtility;

import java.util.ArrayList;
import java.util.List;

public class DoorDeviceListActivity extends BaseActivity {	
    /**
     * Rows the adapter draws, by position; after initData it holds only the header and device
     * rows, and channel rows enter it only when a device is expanded.
     */
    private ArrayList<ListElement> mShowList = new ArrayList<ListElement>(); // show list
    /**
     * Header and device rows only, scanned by the click handler to find the device that is
     * currently expanded.
     */
    private ArrayList<ListElement> mParentList = new ArrayList<ListElement>(); // parent list
    /**
     * Full pool searched by parent id when a device expands; channels reach the screen only by
     * being copied from here into mShowList.
     */
    private ArrayList<ListElement> mAllList = new ArrayList<ListElement>(); // data source
    /**
     * Set to the tapped row on each click, and reset to null by clear().
     */
    private ListElement mCurrentElement; // currently selected unit	
    
    private ListView mListView; // device list
    private DeviceListAdapter mAdapter; // list view adapter
    
    
    /**
     * Passed as the parent value of the header and device elements.
     */
    private static final int DEVICE = -2; // device type
    /**
     * Id of the header element; the adapter and the click handler compare element ids against it
     * to recognise the header row.
     */
    private static final int TITLE = -4; // list title type
    
    private String mType; //type of device choose
    /**
     * Ids of channels the caller already has open, read from the "openChannels" extra; it may be
     * null when the extra is absent, and both readers check for that.
     */
    private ArrayList<Integer> mOpendList = new ArrayList<Integer>();
    
    /** called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_device_channel_list);
        mType = this.getIntent().getStringExtra("type");
        mOpendList = this.getIntent().getIntegerArrayListExtra("openChannels");
        // The window is sized before the list is built; the adapter only reads mShowList when it
        // draws, so initData may run before or after the adapter is attached.
        setWindowsSize();
        initData();
        getViewElement();
    }

    private void setWindowsSize(){
    	WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay(); 
		// Usable height is the display height less the status bar; the popup takes the smaller of
		// that and popup_body_height, e.g. an 800 px display with a 50 px bar gives 750, and a 600
		// px dimension then wins.
		int wheight = d.getHeight()-UIUtility.getStatusBarHeight(this);
		int dheight = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
		WindowManager.LayoutParams p = this.getWindow().getAttributes(); 
		p.height = wheight>dheight?dheight:wheight;
		p.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
		this.getWindow().setAttributes(p);
    }
    
    @Override
    protected void onResume() {
        // Rebuilding here creates fresh elements, so mShowList returns to the header plus devices
        // and any expanded device shows collapsed again after the activity resumes.
        initData();
        if (mAdapter != null) {
        	mAdapter.notifyDataSetChanged();
        }
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 100) {
    		// 直接退出,下一级页面返回的退出
        	setResult(100,data);
            finish();
		}
        super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData(){
    	// All three lists are emptied first because initData runs from both onCreate and onResume;
    	// otherwise rows would be duplicated.
    	mShowList.clear();
    	mAllList.clear();
        mParentList.clear();
    	// The header row is added to every list; index 0 of mAllList is therefore never a channel,
    	// which lets the expand loop stop before it.
    	ListElement elementEx = new ListElement(TITLE, -1, getString(R.string.common_dev_list), false, true, DEVICE, null, 0, false,1,0,-1);
    	mShowList.add(elementEx);
        mAllList.add(elementEx);
        mParentList.add(elementEx);	 
    	
        List<Device> deviceList = DeviceManager.instance().getAllDevice(1);
        for (Device de : deviceList) {
            ListElement element = new ListElement(de.getId(), -1, de.getDeviceName(), false, true, DEVICE, null, 0, false,1,0,-1);
            mShowList.add(element);
            mAllList.add(element);
            mParentList.add(element);
            List<Channel> channels = ChannelManager.instance().getChannelsByDid(de.getId());
            // A device with no channels gets one channel named "channel1" written to the store,
            // and the channels are read again so the device has something to expand into.
            if (channels.size() <= 0){
            	ChannelManager.instance().updateChannelNames(de.getId(), new String[]{"channel1"});
            	channels = ChannelManager.instance().getChannelsByDid(de.getId());
            }
            ListElement element0;
            List<ListElement> eles_0 = new ArrayList<ListElement>();
            for(Channel chn: channels){
				// Each channel element records its device's id as parent and the device name as
				// parent name; these are what the expand loop matches on and what the result
				// intent returns.
				element0 = new ListElement(chn.getId(), chn.getNum(), chn.getName(), true, false, de.getId(), de.getDeviceName(), 1, false,1,0,-1);
					
            	//isChannelSelected
                if (isChannelSelected(chn.getId())){
                	element0.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
                } else {
                	element0.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
                }
                int previewno = chn.getPreviewNo();
                // Only channels with preview number -1 are kept, so the others never appear under
                // their device.
                if(previewno == -1 ){
					eles_0.add(element0);
                }                
            }
			mAllList.addAll(eles_0);
	
        }
    }
    
    /**
     * initialize view layout in UI
     */
    private void getViewElement() {       
        ImageView title_left = (ImageView) findViewById(R.id.title_left_image);
        // The back button is hidden but still wired to finish, so making it visible again needs no
        // other change.
        title_left.setVisibility(View.GONE);
        title_left.setBackgroundResource(R.drawable.title_btn_back);
        title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        TextView title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText(R.string.common_dev_list);
        
        ImageView search_icon = (ImageView) findViewById(R.id.title_right_image);
        // INVISIBLE rather than GONE keeps the title bar layout balanced while hiding the icon.
        search_icon.setVisibility(View.INVISIBLE);
        
        mListView = (ListView) findViewById(R.id.list_tree);
        mAdapter = new DeviceListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new DevcieItemClickListener());
    }

    	
	/**
	 * Linear scan of mOpendList; a null or empty list means nothing is selected.
	 */
	private boolean isChannelSelected(int id){
		boolean ret = false;
		if(mOpendList == null||mOpendList.size() <= 0){
			return ret;
		}
		for(Integer i:mOpendList){						
			if(i.intValue() == id){
				ret = true;
				break;
			}
		}
		return ret;
	}

	
	/**
	 * Clears and nulls every list and drops the current element before the activity finishes;
	 * getCount returns 0 for a null mShowList, so the notify here leaves an empty list, and the
	 * lists must not be used after this call.
	 */
	private void clear(){		
        if (mShowList != null) {
            mShowList.clear();
            mShowList = null;
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
        if (mAllList != null) {
            mAllList.clear();
            mAllList = null;
        }
        if (mParentList != null) {
            mParentList.clear();
            mParentList = null;
        }
        mCurrentElement = null;	   
        System.gc();
	}
	
    /**
     * Caches the views of an inflated device_item so recycled rows skip findViewById.
     */
    class ViewHolder{
        ImageView leftIcon; //left icon
        ImageView maginIcon; // magin icon
        TextView title; //title
        TextView titleEx; // device name
        ImageView checkIcon; // select icon
    }
   
    private class DeviceListAdapter extends BaseAdapter
    {	
        private LayoutInflater mInflater;   
        private int mCollapseIcon = R.drawable.cameralist_rightopen_select; // flod state
        private int mExpandIcon = R.drawable.cameralist_downopen_select;// expand state
        private int mChannelIcon = R.drawable.cameralist_camera1_select; // channel icon
        private int mSelectedIcon = R.drawable.cameralist_body_check_h; // selected state      
        private int mHalfSelectedIcon; // part selected state
        private int mUnSelectedIcon = R.drawable.cameralist_body_check_n; // no selected state
        
        public DeviceListAdapter(Context context){
            mInflater=LayoutInflater.from(context);
        }
    
        /**
         * A null mShowList, left by clear(), yields an empty list rather than a crash.
         */
        @Override
        public int getCount() {
            return mShowList == null ? 0 : mShowList.size();
        }
        
        /**
         * The click handler reads mShowList by position directly, so these placeholder returns are
         * not relied on.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView=mInflater.inflate(R.layout.device_item,null);
                holder = new ViewHolder();
                holder.maginIcon = (ImageView) convertView.findViewById(R.id.device_magin);
                holder.leftIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }           
                       
            // Rows are looked up by position in mShowList, so this must stay in step with what
            // getCount reports.
            ListElement l = mShowList.get(position);
            
            holder.title.setText(l.getName());
            // Every visual property is reset on each call because a recycled view may last have
            // shown the header row, which hides icons, shrinks the text and changes the
            // background.
            holder.maginIcon.setVisibility(View.GONE);
            holder.leftIcon.setVisibility(View.VISIBLE);
            holder.leftIcon.setPadding(0, holder.leftIcon.getPaddingTop(), 0, holder.leftIcon.getPaddingBottom());
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(getResources().getColorStateList(R.color.camerlist_text_selector));
            holder.title.setTextSize(18);
            int top = getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
            int left = getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
            convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
            convertView.setPadding(left, 0, 0, 0);
            // Header row: gray 14-sized text, no icons, transparent background and 32 dp height,
            // returned early so none of the device or channel styling applies.
            if (l.getId() == TITLE) {
            	holder.leftIcon.setVisibility(View.GONE);
            	holder.title.setText(l.getName());
            	holder.title.setTextColor(getResources().getColor(R.color.common_seclist_text14_gray));
            	holder.title.setTextSize(14);
            	holder.checkIcon.setVisibility(View.GONE);
            	convertView.setBackgroundResource(R.color.transparent);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, UIUtility.dip2px(DoorDeviceListActivity.this, 32));
            	convertView.setLayoutParams(params);
                return convertView;
                
            } else {
                // Device and channel rows are 48 dp high, converted to pixels for this display.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, UIUtility.dip2px(DoorDeviceListActivity.this, 48));
                convertView.setLayoutParams(params);
            	// A row without a parent is a device; its check icon is hidden and its left icon
            	// reflects whether it is expanded.
            	if (!l.isMhasParent()){
            		holder.checkIcon.setVisibility(View.GONE);
                    if (l.isExpanded()) {
                    	holder.leftIcon.setBackgroundResource(mCollapseIcon);
                    } else {
                    	holder.leftIcon.setBackgroundResource(mExpandIcon);
                    }           	
            	} else {
            		// Channel row: the margin icon becomes INVISIBLE so it takes space and indents
            		// the row, and the left icon shows a camera.
            		holder.checkIcon.setVisibility(View.GONE);
	                holder.maginIcon.setVisibility(View.INVISIBLE);	                
	                holder.leftIcon.setBackgroundResource(mChannelIcon);	                
	                if(l.getIsFavorite() == 1){
	            		Device dev = DeviceManager.instance().getDeviceByChannelID(l.getId());
	            		if(dev != null){
	            			showToast("error ,need titleex, need modify");
	            		}
	            	}
            	}
            	
            	// Any state other than ALL_SELECTED falls back to the unselected icon.
            	switch (l.getSelectState()){
                case ALL_SELECTED:
                    holder.checkIcon.setBackgroundResource(mSelectedIcon);
                    break;
                case NO_SELECTED:
                    holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
                    break;
                default:
                    holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
                	break;
                }
            }

            return convertView;
        }
    }
    
    /**
     * list table item click listener, expanding and flod function
     *
     */
    class DevcieItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Taps that come too quickly after the previous one are dropped before any list is
        	// touched.
        	if (UIUtility.isFastDoubleClick()){
        		return;
        	}
            int num;
            mCurrentElement = mShowList.get(position);           
            
            // The header row is not selectable and does nothing.
            if (mCurrentElement.getId() == TITLE) {
            	return;	
            }
            
            boolean is_channel_open = false;
            ListElement preExpanded = null;
            
            // The expanded device is found before the tapped row is toggled, so it can be
            // collapsed afterwards when a different device is opened.
            for ( ListElement le : mParentList) {
            	if (le.isExpanded()) {
            		preExpanded = le;
            		break;
            	}
            }

            // Rows with children are devices; all other rows are channels, handled in the else
            // branch.
            if (mCurrentElement.isMhasChild()){
            	if(mCurrentElement.isExpanded()){
                    mCurrentElement.setExpanded(false);                    
                    ArrayList<ListElement> tmpList = new ArrayList<ListElement>();
                    int iLevel = mCurrentElement.getLevel();
                    // Collapsing removes the run of rows right after the device whose level is
                    // deeper than its own, stopping at the first row at the same or a shallower
                    // level, i.e. the next device or the end of the list.
                    for (int i = position + 1; i< mShowList.size(); i++){
                        int level=mShowList.get(i).getLevel();
                        if (iLevel<level)
                            tmpList.add(mShowList.get(i));
                        else
                            break;   
                    }                
                    mShowList.removeAll(tmpList);	
                    mAdapter.notifyDataSetChanged();           
                } else {
                    mCurrentElement.setExpanded(true);
                    int level =mCurrentElement.getLevel();
                    // children are walked from the end, so inserting each right after the parent keeps their order
                    num=1;
                    int size = level+1;
                    int isFav = mCurrentElement.getIsFavorite();
                    // The loop stops at index 1 because index 0 is the header; channels whose
                    // favorite flag differs from the device's are skipped.
                    for (int i = mAllList.size()-1; i > 0; i--){
                        if (mCurrentElement.getId() == mAllList.get(i).getParent()){
                        	if(mAllList.get(i).getIsFavorite() != isFav){
                        		continue;
                        	}
                            // Children get the parent's level plus one, which is what the collapse
                            // loops use to recognise them.
                            mAllList.get(i).setLevel(size);
                            mAllList.get(i).setExpanded(false);               
                            mShowList.add(position+num,mAllList.get(i)); 
                        } 
                    }                                  
                }
            	
            	// isExpanded is read again after the toggle, so when the tapped device was the one
            	// already open and has just collapsed, nothing more happens; otherwise the
            	// previously open device is collapsed, leaving at most one open.
            	if(preExpanded != null && preExpanded.isExpanded() && !preExpanded.isMhasParent()) {
            		if (!mCurrentElement.isMhasParent()) {
            			if (preExpanded != mCurrentElement) {
            				preExpanded.setExpanded(false);
                            // The index is looked up now, after the insertion, because new rows
                            // above it may have shifted its position.
                            int preIndex = mShowList.indexOf(preExpanded);
                            ArrayList<ListElement> tmpList=new ArrayList<ListElement>();
                            int iLevel = preExpanded.getLevel();
                            for (int i = preIndex + 1; i< mShowList.size(); i++) {
                                int level=mShowList.get(i).getLevel();
                                if (iLevel<level) {
                                    tmpList.add(mShowList.get(i));
                                } else {
                                    break;   
                                }
                            }
                            mShowList.removeAll(tmpList);	
            			}            			
            		}                    
                }
            	
            	// The tapped row may have moved; e.g. if device A at index 1 had channels at 2 to
            	// 4 and device B at 5 is tapped, A's rows are removed and B scrolls into view at
            	// index 2.
            	for (ListElement e :mShowList) {
            		if (mCurrentElement == e) {
            			mListView.setSelection(mShowList.indexOf(e));
            			break;
            		}
            	}   
            	mAdapter.notifyDataSetInvalidated();   
            	
            	return;
            } else {
            	is_channel_open = false;
            	// The same membership test as isChannelSelected, checked against the tapped
            	// channel's id.
            	if (mOpendList != null && mOpendList.size() >0) {
            		for (Integer i : mOpendList) {
            			if(i.intValue() == mCurrentElement.getId()) {
            				is_channel_open = true;
            				break;
            			}
            		}
            	} 
            	
            	// An already-open channel shows a notice and the popup stays open so another
            	// channel can be chosen.
            	if (is_channel_open) {
            		AlertDialog showDialog = new AlertDialog.Builder(DoorDeviceListActivity.this)
            		.setTitle(R.string.common_msg_title)
            		.setMessage(R.string.preview_chn_already_open)
            		.setCancelable(false).setPositiveButton(R.string.common_confirm, null).show();
            		return;
            	}
            	
            	// The caller receives the channel id, number, name and its device's name.
            	Intent i = new Intent();
            	i.putExtra("channelId",mCurrentElement.getId());
            	i.putExtra("channelNum",mCurrentElement.getNum());
            	i.putExtra("channelName",mCurrentElement.getName());
            	i.putExtra("deviceName",mCurrentElement.getParentName());
            	setResult(RESULT_OK,i);
                // The lists are released before finishing; nothing may touch them after this
                // point.
                clear();
                DoorDeviceListActivity.this.finish(); 
            	return;
            }
         }           
    } 
}
