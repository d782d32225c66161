/*
 * Shows the stored door push events as a list, newest first, and lets the user mark them read,
 * delete one or clear them all. onCreateView loads the list from DoorMessageManager, builds the
 * adapter on that same list object and takes over the host activity's title bar for a clear-all
 * button. Each change goes through refreshList, which reloads from storage into that object:
 * clear, delete, read, resume, or a push arriving through onReceive. The fragment registers itself
 * with DoorDataCenter as the push listener in onCreate and unregisters in onDestroy.
 */
package com.mm.android.direct.gdmsspad.door.eventmassage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.c2dm.DoorDataCenter;
import com.mm.buss.c2dm.C2DMReciveListenter;
import com.mm.common.baseClass.BaseFragment;

import java.util.List;

public class DoorMessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,C2DMReciveListenter{

    /**
     * The list view and the empty placeholder are found in getViewElement, and showEmptyView makes
     * exactly one of them visible.
     */
    private ListView mMaggageListView;
    private View mEmptyView;

    /**
     * MessageAdapter uses this list object as its data, so refreshList refills it in place rather
     * than reassigning it.
     */
    private List<DoorMessageBean> mMessageList;
    
    private MessageAdapter mAdapter;

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the view exists, which is why onReceive checks mAdapter
        // before refreshing.
        DoorDataCenter.instance().setReciveListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_list, container, false);

        // initData must come first because getViewElement hands mMessageList to the adapter, and
        // showEmptyView needs the views that getViewElement finds.
        initData();

        getViewElement(rootView);
        
        showEmptyView(mMessageList.isEmpty());
        
        return rootView;
    }
    
    
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Reloading on every resume makes entries stored while the fragment was hidden appear; it
    	// relies on onCreateView having built mAdapter before the first resume.
    	refreshList();
    }

    @Override
    public void onDestroy() {
        // The listener is dropped before teardown so DoorDataCenter no longer calls onReceive on
        // this fragment.
        DoorDataCenter.instance().setReciveListener(null);
        super.onDestroy();
    }

    private void initData() {
        mMessageList = DoorMessageManager.instance().getMassages(getActivity());
    }

    /**
     * The layout's own title bar is hidden and the host activity's R.id.title is reconfigured
     * instead. Its right image becomes the clear-all button wired to onClick, the door tag is
     * hidden and the center text shows the event list title.
     */
    private void getViewElement(View view) {
        View titleView = view.findViewById(R.id.title_layout);
        titleView.setVisibility(View.GONE);

        View title = getActivity().findViewById(R.id.title);

        ImageView titleRight = (ImageView) title.findViewById(R.id.title_right_image);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setImageResource(R.drawable.devicemanager_body_delete_n);
        titleRight.setOnClickListener(this);

        title.findViewById(R.id.door_tag).setVisibility(View.GONE);
        title.findViewById(R.id.title_center).setVisibility(View.VISIBLE);

        TextView titleCenter = (TextView) title.findViewById(R.id.title_center);
        titleCenter.setText(R.string.fun_event_list);

        mMaggageListView = (ListView) view.findViewById(R.id.list);
        mAdapter = new MessageAdapter(getActivity(), mMessageList);
        mMaggageListView.setAdapter(mAdapter);
        mMaggageListView.setOnItemClickListener(this);
        mMaggageListView.setOnItemLongClickListener(this);

        mEmptyView = view.findViewById(R.id.empty_layout);
    }
    
    private void showEmptyView(boolean isShow) {
        if (isShow) {
            mMaggageListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else {
            mMaggageListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * With no entries this only shows a toast; otherwise it asks for confirmation, and only the
     * positive button clears storage and refreshes.
     */
    private void onClearAllClick() {
        if (this.mMessageList == null || this.mMessageList.size() == 0) {
            showToast(R.string.push_no_data);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_msg_title)
                .setMessage(R.string.common_msg_del_allpush_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	// Every stored message is removed except the "first" and "last"
                            	// keys, and refreshList then reloads the empty list and switches
                            	// to the empty view.
                            	DoorMessageManager.instance().clearAllMessage(getActivity());
                                refreshList();
                            }
                        })
                .setNegativeButton(R.string.common_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * 列表刷新
     */
    private void refreshList()
    {
    	// Calling clear and then addAll keeps the list object the adapter holds; assigning a new
    	// list to mMessageList would leave the adapter drawing the old entries.
    	mMessageList.clear();
    	mMessageList.addAll(DoorMessageManager.instance().getMassages(getActivity()));
        mAdapter.notifyDataSetChanged();
        
        // The list and the placeholder swap after each reload, so deleting the last entry shows
        // the empty layout.
        showEmptyView(mMessageList.isEmpty());
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            final int position, long id) {
        
            final DoorMessageBean pressedBean = mMessageList.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.common_msg_title)
                    .setMessage(R.string.common_msg_del_confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The entry pressed is captured at long press, and it is
                                    // deleted by its preferences key. The reload that follows
                                    // drops it from the list.
                                    DoorMessageManager.instance().deleteMessageByKey(getActivity(), pressedBean.mMessageKey);
                                    refreshList();
                                }
                            })
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        
        // Returning true consumes the long press, so onItemClick is not also delivered for the
        // same touch.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        DoorMessageBean doorMassageBean = mMessageList.get(position);
        // Only non-call events that are still unread change. An unread alarm is flagged read in
        // memory, its stored flag is rewritten to 1 and the list is reloaded so the row shows the
        // read icon. Taps on call events or on already read entries do nothing.
        if (!DoorMessageBean.EVENT_CALL.equals(doorMassageBean.mEventType) && !doorMassageBean.mIsRead) {
            doorMassageBean.mIsRead = true;
            DoorMessageManager.instance().readMessageByKey(getActivity(),doorMassageBean.mMessageKey);
            refreshList();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the title's right image, the clear-all button, is handled.
        switch (v.getId()) {
        case R.id.title_right_image:
            onClearAllClick();
            break;

        default:
            break;
        }
    }

    /**
     * Each DoorMessageBean is drawn as a door_massage_item row, and recycled rows are reused
     * through a ViewHolder kept in the view tag. The adapter reads from the same list object as
     * the fragment, so notifyDataSetChanged after a refill is enough to redraw.
     */
    class MessageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<DoorMessageBean> mData;
        
        private final int EVENT_ICON_CALL = R.drawable.door_event_body_call_n;
        private final int EVENT_ICON_ALARM = R.drawable.door_event_body_arm_n;
        
        private final int STATUE_ICON_CALL = R.drawable.door_event_body_call_ok_n;
        private final int STATUE_ICON_CALL_NO = R.drawable.door_event_body_call_no_n;
        private final int STATUE_ICON_READ = R.drawable.door_event_body_news_ok_n;
        private final int STATUE_ICON_READ_NO = R.drawable.door_event_body_news_no_n;

        public MessageAdapter(Context context, List<DoorMessageBean> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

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
            ViewHolder holder = null;
            // A null convertView means there is no recycled row, so a row is inflated and its
            // child views are cached in a new holder; otherwise the holder stored in the tag is
            // reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.door_massage_item, null);

                holder = new ViewHolder();
                
                holder.eventIcon = (ImageView) convertView.findViewById(R.id.event_icon);
                holder.statueIcon = (ImageView) convertView.findViewById(R.id.statue_icon);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                holder.eventType = (TextView) convertView.findViewById(R.id.event_type);
                holder.dateTime = (TextView) convertView.findViewById(R.id.time);
                holder.line = convertView.findViewById(R.id.line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            DoorMessageBean doorMassageBean = mData.get(position);
            
            // Call events get the call icon, a call status icon chosen by mIsRead and a fixed
            // label. Every other event type, for example "alarm", gets the alarm icon, a read or
            // unread icon, and its raw type string as the label.
            if (DoorMessageBean.EVENT_CALL.equals(doorMassageBean.mEventType)) {
                holder.eventIcon.setBackgroundResource(EVENT_ICON_CALL);
                if (doorMassageBean.mIsRead)
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_CALL);
                else
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_CALL_NO);
                holder.eventType.setText(R.string.push_door_call);
            }
            else {
                holder.eventIcon.setBackgroundResource(EVENT_ICON_ALARM);
                if (doorMassageBean.mIsRead)
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_READ);
                else
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_READ_NO);
                holder.eventType.setText(doorMassageBean.mEventType);
            }
            
            
            holder.deviceName.setText(doorMassageBean.mDeviceName);
            holder.dateTime.setText(doorMassageBean.mDateTime);
            

            return convertView;
        }

        class ViewHolder {
            ImageView eventIcon;
            ImageView statueIcon;
            TextView deviceName;
            TextView eventType;
            TextView dateTime;
            View line;
        }
    }

	@Override
	public void onReceive() 
	{
		// The refresh is posted to the UI thread because it touches the adapter and the views. It
		// is skipped while the fragment is not visible or before onCreateView has built the
		// adapter; onResume reloads later in that case.
		if(isVisible() && mAdapter != null ) {
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					refreshList();
				}
			});
		}
	}
}
