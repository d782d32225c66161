/*
 * Shows the about screen as a column of three rows (declaration, user experience, data protection)
 * beside a right-hand pane, plus the app's version name. onCreateChildView inflates the layout,
 * binds the rows and the version text, then highlights the declaration row and loads its page, so
 * that row is the default. Each row click goes through onClick, which first recolors the rows with
 * a selection code and then swaps a new child fragment into R.id.right_fragment. The row views
 * kept in fields are shared by these steps, so initViewElement must run before any highlight or
 * swap.
 */
package com.mm.android.direct.gdmsspad.help;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.userexperience.UserExperienceFragment;

/**
 * @function: about fragment
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Receives the installed package's versionName; it keeps the layout's own text if the activity
	 * or package manager is missing.
	 */
	private TextView mVersionCode;
	private PackageInfo mPackageInfo;
	private View mAboutView;
	private View mUserExperienceView;
	private View mDataProtect;
	
	public void onCreate(android.os.Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
	};

	public android.view.View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.about_fragment_layout, container, false);
		initDate();
		initViewElement(view);
		// Order matters: onSetSelecteedItem reads the row fields that initViewElement has just
		// assigned, so swapping these calls would hit null views.
		onSetSelecteedItem(1);
		onGoDeclear();
		return view;
	};
	
	public void onClick(View v) 
	{
		// The selection codes are 1, 2 and 4, and the same code goes to onSetSelecteedItem, so the
		// highlighted row always matches the pane being loaded.
		int id = v.getId();
		switch (id) 
		{
		case R.id.about_declear_layout:
		{
			onSetSelecteedItem(1);
			onGoDeclear();
		}
			break;
		case R.id.about_user_experience_layout:
		{
			onSetSelecteedItem(2);
			onGoUserExperience();
		}
			break;
		case R.id.about_data_protect_layout:
		{
			onSetSelecteedItem(4);
			onGoDataProtect();
		}
			break;
		}
	}
		
	@Override
	public void handleMessege(Message msg) 
	{
	}

	private void initDate()
	{
	}
	
	private void initViewElement(View view)
	{		
		mVersionCode = (TextView) view.findViewById(R.id.about_version_code);
		try 
		{	
			// getActivity() is null once the fragment is detached; the version lookup is then
			// skipped.
			if (getActivity() != null && getActivity().getPackageManager() != null) {				
				// Flags 0 requests the basic PackageInfo, which is enough for versionName;
				// NameNotFoundException is only printed, so the row setup below still runs.
				mPackageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				mVersionCode.setText(mPackageInfo.versionName);
			}
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		mAboutView = view.findViewById(R.id.about_declear_layout);
		mUserExperienceView = view.findViewById(R.id.about_user_experience_layout);
		mDataProtect = view.findViewById(R.id.about_data_protect_layout);
		
		mAboutView.setOnClickListener(this);
		mUserExperienceView.setOnClickListener(this);
		mDataProtect.setOnClickListener(this);
	}
	
	/**
	 * Paints the chosen row with the pressed blue and the other two with the plain list
	 * background. Any code other than 1, 2 or 4 leaves all colors unchanged. This needs an
	 * attached activity for getResources.
	 */
	private void onSetSelecteedItem(int num)
	{
		if (num == 1) 
		{
			mAboutView.setBackgroundColor(getActivity().getResources().getColor(R.color.common_item_pressed_blue));
			mUserExperienceView.setBackgroundColor(getActivity().getResources().getColor(R.color.listview_item_bg_color));
			mDataProtect.setBackgroundColor(getActivity().getResources().getColor(R.color.listview_item_bg_color));
		}
		else if (num == 2)
		{
			mAboutView.setBackgroundColor(getActivity().getResources().getColor(R.color.listview_item_bg_color));
			mUserExperienceView.setBackgroundColor(getActivity().getResources().getColor(R.color.common_item_pressed_blue));
			mDataProtect.setBackgroundColor(getActivity().getResources().getColor(R.color.listview_item_bg_color));
		}
		else if (num == 4)
		{
			mAboutView.setBackgroundColor(getActivity().getResources().getColor(R.color.listview_item_bg_color));
			mUserExperienceView.setBackgroundColor(getActivity().getResources().getColor(R.color.listview_item_bg_color));
			mDataProtect.setBackgroundColor(getActivity().getResources().getColor(R.color.common_item_pressed_blue));
		}
	}
		
	/**
	 * Each navigation method builds a fresh fragment and replaces whatever sits in
	 * R.id.right_fragment of the child fragment manager. commitAllowingStateLoss avoids an
	 * exception if this runs after state was saved, but the change can then be lost on restore.
	 */
	private void onGoDeclear()
	{
		HelpWebViewFragment fragment = new HelpWebViewFragment();
		Bundle bundle = new Bundle();
		// HelpWebViewFragment reads these two keys: the title string resource, and the HTML file
		// name that it appends to its asset folder.
		bundle.putInt("helpTitle", R.string.help_declare);
		bundle.putString("helpUrl", "help_declare.html");
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void onGoUserExperience()
	{
		// No arguments are passed here, unlike the other two panes.
		UserExperienceFragment fragment = new UserExperienceFragment();
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void onGoDataProtect()
	{
		DeclareViewFragment fragment = new DeclareViewFragment();
		Bundle bundle = new Bundle();
		// DeclareViewFragment reads only the title key; its page address is built from constants.
		bundle.putInt("helpTitle", R.string.user_protect_guide);
		bundle.putString("helpUrl", "help_declare.html");
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
}
