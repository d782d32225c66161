/*
 * Displays a bundled data protection HTML page in a WebView under a title bar whose text comes
 * from the "helpTitle" argument. onCreate initializes Configure so that screenDensity is ready
 * when initViewElement sets the zoom. initDatas must run before initViewElement because the title
 * id and URL it fills are read there.
 */
package com.mm.android.direct.gdmsspad.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.config.OEMConfig;
import com.mm.android.direct.gdmsspad.utility.Configure;
import com.mm.android.direct.gdmsspad.widget.devTitle.CommonTitle;
import com.mm.common.baseClass.BaseFragment;

/**
 * Shows the data protection guideline in a web view.
 */
public class DeclareViewFragment extends BaseFragment
{
	
	private String mUrl;	
	private WebView mWebview = null;
	private int mTitleId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		Configure.init(getActivity());
	}


	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view  = inflater.inflate(R.layout.help_webview_fragment, container, false);		
		initDatas();
		initViewElement(view);
		return view;
	}

	@Override
	public void handleMessege(Message msg) 
	{
	}

	private void initDatas()
	{
		String declarePathPrefix = "file:///android_asset/declare/"; 
		mUrl = declarePathPrefix + "Data_Protection_Guideline.html";
	    // getArguments() must be non-null, so the fragment has to be created with a Bundle, as
	    // AboutFragment does.
	    mTitleId = getArguments().getInt("helpTitle");
	    getArguments().getString("helpUrl");	   
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initViewElement(View view)
	{
		initTitle(view);
		mWebview = (WebView) view.findViewById(R.id.webview);		
		// setInitialScale takes a percent; for example, screenDensity 2.0 gives 210.
		mWebview.setInitialScale((int)(105 * Configure.screenDensity));		
		WebSettings webSet = mWebview.getSettings();
		webSet.setBuiltInZoomControls(false);
		// JavaScript must be on for the javascript: URL below to run callJS in the loaded page.
		webSet.setJavaScriptEnabled(true);
		webSet.setAllowFileAccess(true);
		mWebview.loadUrl(mUrl);
		
		// A client is attached only when the OEM configuration returns the string "false"; after
		// each page finishes loading, it calls the page's callJS function with the argument shown.
		if ("false".equals(OEMConfig.instance().getHasDahuaDDNS())) 
		{
			mWebview.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mWebview.loadUrl("javascript:callJS('DahuaDDNS')");
				}
				
			});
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
}
