/*
 * Shows the app version on a titled screen and hides a log switch behind the log entry view. A run
 * of fast taps toggles the persisted "openLog" flag in the "dss_config" preferences, applies the
 * matching log level and changes the version text format. onCreateChildView calls initDatas first
 * because initTitle needs mTitleId and initViewElement needs mActivity. The version text reflects
 * the stored flag at startup and is refreshed by logEntrance whenever the flag flips.
 */
package com.mm.android.direct.gdmsspad.help;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.Component.Log.Logger;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.widget.devTitle.CommonTitle;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.UIUtility;

/**
 * Shows the app version; tapping the log entry quickly several times toggles logging.
 */
public class HelpAboutFragment extends BaseFragment 
{
	
	private Activity mActivity;	
	private TextView mVersionCode;
	private PackageInfo mPackageInfo;
	/**
	 * Counts consecutive fast taps; it is reset to 0 by any slow tap and after each toggle.
	 */
	private int mClickCount;
	/**
	 * Latches true after a toggle so that further fast taps are ignored until a slow tap clears
	 * it; this keeps one burst from toggling twice.
	 */
	private boolean mIsEnabelLog;
	private View mLogBtn;
	private int mTitleId;
	
	
	public void onCreate(android.os.Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
	};

	public android.view.View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.help_about_fragment, container, false);
		initDatas();
		initViewElement(view);
		return view;
	};
	
    @Override
    public void handleMessege(Message msg)
    {
    	
    }
	
	private void initDatas()
	{
		mActivity = getActivity();
		mTitleId = getArguments().getInt("helpTitle");
		mClickCount = 0;
	}

	private void initViewElement(View view)
	{
		initTitle(view);
		mLogBtn = view.findViewById(R.id.log_enter);
		mLogBtn.setOnClickListener(new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				logEntrance();
			}
		});	
		mVersionCode = (TextView) view.findViewById(R.id.version);
		try 
		{			
			// Mode 0 is Context.MODE_PRIVATE, the same store that logEntrance writes.
			boolean isOpenLog = mActivity.getSharedPreferences("dss_config", 0).getBoolean("openLog", false);
			if (mActivity.getPackageManager() != null) {				
				mPackageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
				setVersionText(isOpenLog);
			}
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
	}

	private void initTitle(View view)
	{
		CommonTitle titleView = (CommonTitle) view.findViewById(R.id.common_title);
		titleView.setTheme(1);
		titleView.setLeftVisibility(View.INVISIBLE);
		titleView.setRightVisibility(View.INVISIBLE);
		titleView.setTitleText(getString(mTitleId));
	}
	
	/**
	 * Trace: with mIsEnabelLog false and mClickCount 0, four taps that isFastDoubleClick reports
	 * as fast raise the count to 4. The fourth tap flips openLog, updates the label, Logger and
	 * LogHelper, then sets the latch and clears the count. A tap reported as slow resets both, so
	 * the sequence starts over.
	 */
	private void logEntrance()
	{
		SharedPreferences settings = getActivity().getSharedPreferences("dss_config", getActivity().MODE_PRIVATE);
		boolean openLog = settings.getBoolean("openLog", false);
		if(UIUtility.isFastDoubleClick())
		{
		    if(!mIsEnabelLog)
		    {
		        mClickCount++;
		        if(mClickCount >= 4)
		        {
		        	SharedPreferences.Editor editor = settings.edit();
		            if(openLog)
		            {
		               editor.putBoolean("openLog", false);
		               setVersionText(false);
		               Logger.setLogLevel(0, "");
		               LogHelper.setLogMode(false, false, false);
		            }
		            else
		            {
		            	editor.putBoolean("openLog", true);
		                setVersionText(true);
		                Logger.setLogLevel(5, "");
		                LogHelper.setLogMode(true, true, true);
		            }
		            // commit writes synchronously, so the new flag is stored before the next read
		            // in initViewElement or logEntrance.
		            editor.commit();
		            mIsEnabelLog = true;
		            mClickCount = 0;
		        }
		    }  
		}
		else
		{
		    mClickCount = 0;
		    mIsEnabelLog = false;
		}		
	}
	
	/**
	 * With logging on, a "V" is inserted between the label string and versionName, which is how
	 * the screen shows the state. mPackageInfo must already be set.
	 */
	private void setVersionText(boolean isOpenLog)
	{
		if (isOpenLog) 
		{
			mVersionCode.setText(getString(R.string.help_version_code) + "V" + mPackageInfo.versionName);	
		}
		else
		{
			mVersionCode.setText(getString(R.string.help_version_code) + mPackageInfo.versionName);
		}
	}

}
