package com.mm.android.direct.gdmsspad.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.PushTestService;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.c2dm.CCTVDataCenter;
import com.mm.android.direct.gdmsspad.config.OEMConfig;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.c2dm.C2DMReciveListenter;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.PushMessageManager;

/**
 * Alarm manager screen. The right pane holds either the push message list or the push config list.
 * Each left-pane button exists in an _l and a _p copy, and both copies are always given the same
 * selection state.
 */
public class PushFragment extends BaseFragment implements C2DMReciveListenter 
{
    private ImageView shadow;
    private View      right_fragment;
    private View      left_listview;
    private View      diliver;

    private View mEventListBtn_l;
    private View mEventListBtn_p;
    private View mPushConfigBtn_l;
    private View mPushConfigBtn_p;
    private TextView mEventNumberTextView_l;
    private TextView mEventNumberTextView_p;
    private boolean mIsShowMessageList;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Registered as receive listener for the fragment's lifetime and cleared again in
        // onDestroy.
        CCTVDataCenter.instance().setReciveListener(this);
        if(OEMConfig.instance().getIsNeedSimulatePush())
        {
            PushTestService.setReciveListener(this);
        }
    }
    
	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.push_fragment_layout,container,false);
		this.initDate();
		this.initViewElement(view);
        Fragment fragment;
        // When opened for a push event, the original arguments are passed on so the message list
        // sees the same "msg".
        if(mIsShowMessageList){
            fragment = new PushMessageFragment();
            fragment.setArguments(getArguments());
        }else{
            fragment = new PushListFragment();
        }
        switchContent(fragment);
		return view;
	}
    
    /**
     * Saves the incoming push message into the "pushMessage" preferences. Index 7 is the push id
     * and index 3 the alarm type. Any failure, including too few fields, is caught and printed;
     * since it happens before commit, nothing is saved then.
     */
    private void initDate() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String msg = bundle.getString("msg");
            mIsShowMessageList = bundle.getBoolean("isPushEvent", false);
            if(msg != null){
                try{
                    SharedPreferences prefs = getActivity().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
                	String[] pushMsg = msg.split("::");
                	String strPushId = pushMsg[7];
                	// Replaces the text after the last "::" with "1". For example, "a::b::0"
                	// becomes "a::b::1".
                	String newMsg = msg.substring(0, msg.lastIndexOf("::"))
        					+ "::1";
                    SharedPreferences.Editor editor = prefs.edit();
                    int first = prefs.getInt("first", -1);
                    // The very first message is stored under key "0" with first=0 and last=1, not
                    // under its push id. Later messages are stored under their push id, and one
                    // with an existing id overwrites the old entry.
                    if(first == -1){
                    	editor.putString(String.valueOf(0), newMsg);
                    	editor.putInt("first",0);
                    	editor.putInt("last", 1);
                    }else{
                    	String value = prefs.getString(strPushId, null);
                    	if(value == null){
                    		editor.putString(strPushId, newMsg);
                    	}else{
                    		editor.putString(strPushId, newMsg);
                    	}
                    	
                    }
                    editor.commit();

                    String alarmType = pushMsg[3];
                    if (alarmType.equals("StorageNotExist")) {
                        // SD卡不存在
                    } else if (alarmType.equals("StorageLowSpace")) {
                        // SD卡空间不足
                    } else if (alarmType.equals("StorageFailure")) {
                        // SD卡故障
                    }

                }catch(Exception e){
                	e.printStackTrace();
                }
            }
        }
    }
	
	private void initViewElement(View view) {
		initTitle();
		mEventListBtn_l = view.findViewById(R.id.infopush_enventlist_btn_l);
		TextView eventListTextView_l = (TextView) mEventListBtn_l.findViewById(R.id.device_item_desc);
		ImageView eventListImageView_l = (ImageView) mEventListBtn_l.findViewById(R.id.device_icon);
		View eventListView1_l = mEventListBtn_l.findViewById(R.id.device_arrow);
		eventListView1_l.setVisibility(View.GONE);
		mEventNumberTextView_l = (TextView) mEventListBtn_l.findViewById(R.id.device_item_number);
		mEventNumberTextView_l.setVisibility(View.VISIBLE);
		
		mEventListBtn_p = view.findViewById(R.id.infopush_enventlist_btn_p);
		TextView eventListTextView_p = (TextView) mEventListBtn_p.findViewById(R.id.device_item_desc);
		ImageView eventListImageView_p = (ImageView) mEventListBtn_p.findViewById(R.id.device_icon);
		View eventListView1_p = mEventListBtn_p.findViewById(R.id.device_arrow);
		eventListView1_p.setVisibility(View.GONE);
		mEventNumberTextView_p = (TextView) mEventListBtn_p.findViewById(R.id.device_item_number);
		mEventNumberTextView_p.setVisibility(View.VISIBLE);
		
		mPushConfigBtn_l = view.findViewById(R.id.infopush_pushconfig_btn_l);
		TextView pushConfigTextView_l = (TextView) mPushConfigBtn_l.findViewById(R.id.device_item_desc);
		ImageView pushConfigImageView_l = (ImageView) mPushConfigBtn_l.findViewById(R.id.device_icon);
		View pushConfigView1_l = mPushConfigBtn_l.findViewById(R.id.device_arrow);
		pushConfigView1_l.setVisibility(View.GONE);
		
		mPushConfigBtn_p = view.findViewById(R.id.infopush_pushconfig_btn_p);
		TextView pushConfigTextView_p = (TextView) mPushConfigBtn_p.findViewById(R.id.device_item_desc);
		ImageView pushConfigImageView_p = (ImageView) mPushConfigBtn_p.findViewById(R.id.device_icon);
		View pushConfigView1_p = mPushConfigBtn_p.findViewById(R.id.device_arrow);
		pushConfigView1_p.setVisibility(View.GONE);
		
		this.diliver = view.findViewById(R.id.diliver);
		this.shadow = (ImageView) view.findViewById(R.id.shadow);
		this.right_fragment = view.findViewById(R.id.right_fragment_ly);
		this.left_listview = view.findViewById(R.id.left_list_ly_l);
		
		eventListTextView_l.setText(R.string.fun_event_list);
		eventListTextView_p.setText(R.string.fun_event_list);

		eventListImageView_l.setBackgroundResource(R.drawable.push_body_alarmmessage);
		eventListImageView_p.setBackgroundResource(R.drawable.push_body_alarmmessage);


		pushConfigTextView_l.setText(R.string.fun_push_config);
		pushConfigTextView_p.setText(R.string.fun_push_config);

		pushConfigImageView_l.setBackgroundResource(R.drawable.push_body_pushsetting);
		pushConfigImageView_p.setBackgroundResource(R.drawable.push_body_pushsetting);


		setMessagesTips();
		
		mEventListBtn_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick(v.getId())) {

					mPushConfigBtn_l.setSelected(false);
					mPushConfigBtn_p.setSelected(false);

					mEventListBtn_l.setSelected(true);
					mEventListBtn_p.setSelected(true);

                    PushMessageFragment fragment = new PushMessageFragment();
					switchContent(fragment);
				}
			}
		});

		mEventListBtn_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick(v.getId())) {

					mPushConfigBtn_l.setSelected(false);
					mPushConfigBtn_p.setSelected(false);

					mEventListBtn_l.setSelected(true);
					mEventListBtn_p.setSelected(true);

                    PushMessageFragment fragment = new PushMessageFragment();
					switchContent(fragment);
				}
			}
		});

		mPushConfigBtn_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick(v.getId())) {
					mEventListBtn_l.setSelected(false);
					mEventListBtn_p.setSelected(false);
					mPushConfigBtn_l.setSelected(true);
					mPushConfigBtn_p.setSelected(true);
                    PushListFragment fragment = new PushListFragment();
					switchContent(fragment);
				}
			}
		});
		
		mPushConfigBtn_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick(v.getId())) {
					mEventListBtn_l.setSelected(false);
					mEventListBtn_p.setSelected(false);
					mPushConfigBtn_l.setSelected(true);
					mPushConfigBtn_p.setSelected(true);
                    PushListFragment fragment = new PushListFragment();
					switchContent(fragment);
				}
			}
		});

        if (mIsShowMessageList) {
        	
            mEventListBtn_l.setSelected(true);
            mEventListBtn_p.setSelected(true);
            mPushConfigBtn_l.setSelected(false);
            mPushConfigBtn_p.setSelected(false);
            
        } else {

            mEventListBtn_l.setSelected(false);
            mEventListBtn_p.setSelected(false);
            mPushConfigBtn_l.setSelected(true);
            mPushConfigBtn_p.setSelected(true);
            
        }
	}
	
	private void initTitle(){
        // Requires the activity's view to contain title_layout with these children.
        View title = getActivity().findViewById(R.id.title_layout);
        ImageView rightImageView = (ImageView) title.findViewById(R.id.title_right);
        rightImageView.setVisibility(View.INVISIBLE);
        ImageView rightImageViewEx = (ImageView) title.findViewById(R.id.title_right_ex);
        rightImageViewEx.setVisibility(View.INVISIBLE);
        TextView titile = (TextView) title.findViewById(R.id.title_center);
        titile.setText(R.string.fun_alarm_manager);
	}
	
	private void switchContent(Fragment fragment){
	      // Each queued pop runs before the replace, so the right pane is left without back
	      // history. commitAllowingStateLoss lets the switch run after state is saved, and the
	      // change is lost if that state is restored.
	      this.clearHistoryBack();
	      FragmentTransaction fragmentTransaction = this.getChildFragmentManager()
	              .beginTransaction();
	      fragmentTransaction.replace(R.id.right_fragment,
	              fragment);
	      fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 清除历史fragment
	 */
	private void clearHistoryBack() {
	    // The count is read once, and each call pops one entry.
	    int count = this.getChildFragmentManager().getBackStackEntryCount();
	    for (int i = 0; i < count; i++) {
	    	this.getChildFragmentManager().popBackStack();
	    }
	}
	
	
    /**
     * In portrait the left list is hidden and the right pane fills the width after a left margin.
     * In landscape the left and right panes split the width 1:2 by weight.
     */
    private void onLayoutChange(boolean is_port){
        
        if(is_port){

            diliver.setVisibility(View.GONE);
            shadow.setVisibility(View.VISIBLE);
            left_listview.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            int marginLeft = this.getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
            params.setMargins(marginLeft, 0, 0, 0);
            right_fragment.setLayoutParams(params);
        }else{
            
            diliver.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.GONE);
            left_listview.setVisibility(View.VISIBLE);
            left_listview.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.FILL_PARENT,1.0f));
            right_fragment.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.FILL_PARENT,2.0f));
        }
        
    }

    @Override
    public void onReceive() {
        //当前正处于消息列表界面，只刷新消息列表
        Fragment fragment = this.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        if(fragment instanceof PushMessageFragment)
        {
            sendToActivity(AppDefine.EventId.EVENT_PUSH_NEW_MESSAGE, null, R.id.main_fragment);
        }else
        {
            //用户停留在设置界面，收到的新消息则实时计数
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // Visible badges are recounted from the manager. Hidden badges were last set
                    // for zero unread, so they are shown as 1 without querying.
                    if(mEventNumberTextView_l.getVisibility() == View.VISIBLE && mEventNumberTextView_p.getVisibility() == View.VISIBLE){
                        int num = PushMessageManager.instance(getActivity()).getUnReadNum();
                        mEventNumberTextView_l.setText(String.valueOf(num));
						mEventNumberTextView_p.setText(String.valueOf(num));
                    }else{
                        mEventNumberTextView_l.setText(String.valueOf(1));
						mEventNumberTextView_p.setText(String.valueOf(1));
						
                        mEventNumberTextView_l.setVisibility(View.VISIBLE);
						mEventNumberTextView_p.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        CCTVDataCenter.instance().setReciveListener(null);
        if(OEMConfig.instance().getIsNeedSimulatePush())
        {
            PushTestService.setReciveListener(null);
        }
    }
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 119 and 102 are forwarded to the activity as messages 43 and 44.
        if (requestCode == AppDefine.IntentDefine.IntentCode.LIVE_QUERY_ALARMOUT_REQUEST_CODE) 
        {
            sendToActivity(AppDefine.EventId.EVENT_HIDE_ALARMOUT, null, R.id.main_fragment);
        }else if(requestCode == AppDefine.IntentDefine.IntentCode.OPEN_STREAM_CUSTOM)
        {
        	sendToActivity(AppDefine.EventId.EVENT_HIDE_STREAM,null,R.id.main_fragment);
        }
    }
	
	@Override
	public void handleMessege(final Message msg) 
	{
	    Bundle bundle = msg.getData();
	    int eventId = msg.what;
	    // Message 22 refreshes the badge and 31 re-lays out from "is_port". Every other message
	    // goes to the right-pane child, which must be a BaseFragment.
	    if(eventId == AppDefine.EventId.EVENT_PUSH_NEW_MESSAGE_NUM)
	    {
	        setMessagesTips();
	    }else if(eventId == AppDefine.EventId.EVENT_CONFIG_CHANGE){
	        if(bundle != null){
                onLayoutChange(bundle.getBoolean("is_port"));
            }
	    }else
	    {
    	    mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.right_fragment);
                    fragment.handleMessege(msg);
                }
            });
	    }
	}
	
    private void setMessagesTips(){
        int num = PushMessageManager.instance(getActivity()).getUnReadNum();
        mEventNumberTextView_l.setText(String.valueOf(num));
		mEventNumberTextView_p.setText(String.valueOf(num));
        // The badge is hidden when nothing is unread.
        if(num == 0){
            mEventNumberTextView_l.setVisibility(View.GONE);
            mEventNumberTextView_p.setVisibility(View.GONE);
        }else{
            mEventNumberTextView_l.setVisibility(View.VISIBLE);
			mEventNumberTextView_p.setVisibility(View.VISIBLE);
        }
    }
}
