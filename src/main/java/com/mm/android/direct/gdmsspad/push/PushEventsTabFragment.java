package com.mm.android.direct.gdmsspad.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.localSetting.LocalSettingManager;
import com.mm.android.direct.gdmsspad.playback.PlaybackFragment;
import com.mm.android.direct.gdmsspad.playback.PlaybackImageFragment;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.gdmsspad.utility.TimeUtils;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Tab host for one push event. It swaps the child in fragment_content between playback video,
 * playback images and live preview, all built from the same "msg" argument, and handles the back
 * key itself.
 */
public class PushEventsTabFragment extends BaseFragment implements BaseFragment.onKeyDownLister
{
    private RelativeLayout titleLayout;
    private ImageView back;
    private Button videoTag;
    private Button photoTag;
    private Button liveTag;
    private View currentTag;
    private Activity mActivity;
    private int linkChannelNums[];
    private String pushMsg;
    private int pushType;
	private boolean isRequest;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mActivity = getActivity();
    	this.initData();
    }
    
    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_events_tab_layout, container, false);
        // Portrait in the current configuration overrides the argument, so landscape is reported
        // only when neither the argument nor the configuration says portrait.
        boolean is_port = getArguments().getBoolean("is_port");
        Configuration config = getActivity().getResources().getConfiguration();
        if( config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            is_port = true;
        }
        // Tells the activity the orientation before any tab content is created.
        sendMsgToActivity(is_port);
        initTitle(view);
        showFragmentByType();
        setOnBackKeyLister(this);
        return view;
    }
    
    private void initData()
    {
    	Bundle bundle = this.getArguments();
    	if(bundle != null)
    	{
    		linkChannelNums = bundle.getIntArray("linkChannelNums");
    	}
    }
    
    private void showFragmentByType()
    {
    	// Without "msg" only the live tab can be built, because the playback tabs parse fields out
    	// of the message.
    	pushMsg = getArguments().getString("msg");
    	if(pushMsg != null)
    	{
    		// A missing "pushType" defaults to 2. Type 0 opens video, 1 opens photos, and every
    		// other value opens live preview.
    		pushType = getArguments().getInt("pushType", 2);
    		switch(pushType){
    		case 0:
    			showVideoFragment();
    			break;
    		case 1:
    			showPhotoFragment();
    			break;
    		case 2:
    			showLiveFragment();
    			break;
    		case 3:
    			showLiveFragment();
    			break;
    		default:
    			showLiveFragment();
    			break;
    		}
    	}
    	else
    	{
    		showLiveFragment();
    	}
    }
    
    private void initTitle(View view)
    {
        titleLayout = (RelativeLayout)view.findViewById(R.id.push_top);
        back = (ImageView)view.findViewById(R.id.title_back);
        videoTag = (Button)view.findViewById(R.id.tag_video);
        photoTag = (Button)view.findViewById(R.id.tag_photo);
        liveTag = (Button)view.findViewById(R.id.tag_live);
        
        back.setOnClickListener(onClickListener);
        videoTag.setOnClickListener(onClickListener);
        photoTag.setOnClickListener(onClickListener);
        liveTag.setOnClickListener(onClickListener);
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            if(!UIUtility.isFastDoubleClick(v.getId()))
            {
                System.gc();
                // Clicks on the view already in currentTag are ignored. The tab chosen in
                // showFragmentByType is never stored here, so the first click on that same tab
                // rebuilds it.
                if (currentTag != v) {
                    if (!isRequest) {
                        currentTag = v;
                    }
                    if (back == v) {
                        getFragmentManager().popBackStack();
                    } else if(videoTag == v){
                        showVideoFragment();
                    } else if(photoTag == v){
                        showPhotoFragment();
                    } else if(liveTag == v){
                        showLiveFragment();
                    }

                }
            }
            
        }
    };

    private void showVideoFragment(){
		// While setRequest(true) is in effect, tab switches are ignored entirely, including the
		// button selection state.
		if(!isRequest){	
	    	videoTag.setSelected(true);
	        photoTag.setSelected(false);
	        liveTag.setSelected(false);
	    	Fragment fragemnt = new PlaybackFragment();
	    	Bundle bundle = prasePushMsg(pushMsg);
			fragemnt.setArguments(bundle);
	        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
	        ft.replace(R.id.fragment_content, fragemnt);
	        ft.commit();
        }
    }
	

    private void showPhotoFragment(){
		if(!isRequest){	
			videoTag.setSelected(false);
			photoTag.setSelected(true);
			liveTag.setSelected(false);
			Bundle bundle = prasePushMsg(pushMsg);
			Fragment newFragment = PlaybackImageFragment.crateInstance(bundle);
	        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
	        ft.replace(R.id.fragment_content, newFragment);
	        ft.commit();
        }
    }
    
    private void showLiveFragment(){
		if(!isRequest){	
	    	videoTag.setSelected(false);
	        photoTag.setSelected(false);
	        liveTag.setSelected(true);
	        
	        LivePreviewFragment fragemnt = new LivePreviewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("msg", pushMsg);
			// Every type except 3 is stored back into the field as 2, so after this a video or
			// photo push is treated as live.
			if(pushType != 3)
			{
				pushType = 2;
			}
			int mVideoTime = getPeriodTime();
			bundle.putBoolean("isPushEvent", true);
			bundle.putInt("pushType", pushType);
	        bundle.putInt("pushTime", mVideoTime);
			// Linked channels are passed on only when the array is non-empty.
			if (!(linkChannelNums == null || linkChannelNums.length <= 0)) {
	            bundle.putIntArray("linkChannelNums", linkChannelNums);
	        }
			fragemnt.setArguments(bundle);
	        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
	        ft.replace(R.id.fragment_content, fragemnt);
	        ft.commit();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);

        // The title stays visible in both orientations; only the flag sent to the activity
        // differs.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setVisibility(View.VISIBLE);
            sendMsgToActivity(false);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            sendMsgToActivity(true);
        }

    }

    @Override
    public boolean onBackPressed() 
    {
        getFragmentManager().popBackStack();
        return true;
    }
    
    private void sendMsgToActivity(boolean is_port)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_port",is_port);
        // Message 31 carries the key "is_port", the same id and key that
        // PushFragment.handleMessege reads.
        sendToActivity(AppDefine.EventId.EVENT_CONFIG_CHANGE, bundle,R.id.main_fragment);
    }
    
    @Override
    public void onDestroyView() 
    {
        super.onDestroyView();
        setOnBackKeyLister(null);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void handleMessege(Message msg) {
        // Forwards to whatever child is in fragment_content, which must be a BaseFragment.
        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_content);
        fragment.handleMessege(msg);
    }
    /**
     * Fields are separated by "::": index 1 is the device id, 2 the channel number, 4 the event
     * time. Too few fields or non-numeric ids throw out of this method.
     */
    private Bundle prasePushMsg(String msg) {
        Bundle bundle = new Bundle();
        String[] pushMsg = msg.split("::");

        String strDevID = pushMsg[1];
        String strChnNum = pushMsg[2];
        String strDateTime = pushMsg[4];

        int mDeviceId = Integer.parseInt(strDevID);

        List<Channel> channels = ChannelManager.instance().getNormalChannelsByDid(mDeviceId);
        int mChannelId;
        int channelNum = Integer.parseInt(strChnNum);
        // A channel number beyond the device's last normal channel is clamped to the last index.
        if (channelNum > (channels.size() - 1))
            channelNum = channels.size() - 1;

        // The first linked channel replaces the parsed number, clamped the same way.
        if (!(linkChannelNums == null || linkChannelNums.length <= 0)) {
            channelNum = Math.min(linkChannelNums[0], channels.size() - 1);
        }

        Channel channel = channels.get(channelNum);

        if (channel != null)
        {
            mChannelId = channel.getId();
        } else
        {
            mChannelId = -1;
        }

        bundle.putInt("channelId", mChannelId);
        try {
            bundle.putInt("channelNum", channelNum);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Locale.US keeps parsing independent of the device locale.
        SimpleDateFormat iso8601Formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Date beginDate = null;
        try {
            beginDate = iso8601Formater.parse(strDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The playback window is centred on the event. For example, 12:00:00 with 30 s gives
        // 11:59:30 to 12:00:30.
        int mVideoTime = getPeriodTime();

        Date nPBStartSec = TimeUtils.addDate(beginDate, Calendar.SECOND, -(mVideoTime));
        Date nPBEndSec = TimeUtils.addDate(beginDate, Calendar.SECOND, mVideoTime);
        String startTime = TimeUtils.Date2String(nPBStartSec, "yyyy-MM-dd HH:mm:ss");
        String endTime = TimeUtils.Date2String(nPBEndSec, "yyyy-MM-dd HH:mm:ss");
        bundle.putString("startTime", startTime);
        bundle.putString("endTime", endTime);
        LogHelper.d("playback", "pushTime: startTime:" + startTime + ",endTime:" + endTime, null);
        bundle.putBoolean("isPushEvent", true);
        return bundle;
    }

    /**
     * Maps the stored push-duration index 0 to 4 onto 15, 30, 60, 120 or 300 seconds. Any other
     * index gives 15.
     */
    private int getPeriodTime() {
        int mVideoTime = 15;
        SharedPreferences settings = mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        SharedPreferences psdSetting = mActivity.getSharedPreferences("dss_password", Context.MODE_PRIVATE);
        LocalSettingManager localSettingManager = LocalSettingManager.instance(
                settings, psdSetting);
        int timeMode = localSettingManager.getPushDuration();
        switch (timeMode) {
            case 0:// 15s
                mVideoTime = 15;
                break;
            case 1:// 30s
                mVideoTime = 30;
                break;
            case 2:// 1min
            {
                mVideoTime = 60;
            }
            break;
            case 3:// 2min
                mVideoTime = 120;
                break;
            case 4:// 5min
                mVideoTime = 300;
                break;
            default:
                break;
        }
        return mVideoTime;
    }
    
	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}
}
