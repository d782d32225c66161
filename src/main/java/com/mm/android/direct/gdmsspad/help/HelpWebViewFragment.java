/*
 * Loads one help page from the app's assets into a WebView under a title bar. The title resource
 * and the HTML file name arrive as the "helpTitle" and "helpUrl" arguments from HelpFragment or
 * AboutFragment. onCreate initializes Configure for the screen density, initDatas builds the URL,
 * and initViewElement then applies WebView settings and loads it, so initDatas must come first.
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
 * @function: web content fragment
 */
public class HelpWebViewFragment extends BaseFragment {
	/**
	 * Per-language asset folders; the "helpUrl" file name is appended to the chosen one.
	 */
	private String helpPathPrefixEN = "file:///android_asset/help/html-en/";
	private String helpPathPrefixZH = "file:///android_asset/help/html-zh/";
	private String helpPathPrefixPL = "file:///android_asset/help/html-pl/";
	private String helpPathPrefixVI = "file:///android_asset/help/html-vi/";
	private String helpPathPrefixSP = "file:///android_asset/help/html-sp/";

	private String mUrl;

	private WebView mWebview = null;
	private String urlPrefix = helpPathPrefixEN;
	private int mTitleId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configure.init(getActivity());
		if ("Lite".equals("Plus")) {
			helpPathPrefixEN = "file:///android_asset/help_lite/html-en/";
			helpPathPrefixZH = "file:///android_asset/help_lite/html-zh/";
			helpPathPrefixPL = "file:///android_asset/help_lite/html-pl/";
			helpPathPrefixVI = "file:///android_asset/help_lite/html-vi/";
			helpPathPrefixSP = "file:///android_asset/help_lite/html-sp/";
		}
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_webview_fragment, container, false);
		initDatas();
		initViewElement(view);
		return view;
	}

	@Override
	public void handleMessege(Message msg) {
	}

	private void initDatas() {
		urlPrefix = helpPathPrefixEN;
		mTitleId = getArguments().getInt("helpTitle");
		String pathName = getArguments().getString("helpUrl");
		mUrl = urlPrefix + pathName;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViewElement(View view) {
		initTitle(view);
		mWebview = (WebView) view.findViewById(R.id.webview);
		// Percent scale of 105 times screenDensity, truncated by the int cast; for example, 315 at
		// density 3.0.
		mWebview.setInitialScale((int) (105 * Configure.screenDensity));
		WebSettings webSet = mWebview.getSettings();
		webSet.setBuiltInZoomControls(false);
		webSet.setJavaScriptEnabled(true);
		// setAllowFileAccess permits file: URLs in this WebView, and JavaScript is needed for the
		// injected callJS call to run.
		webSet.setAllowFileAccess(true);
		mWebview.loadUrl(mUrl);

		// When the OEM configuration flag is the string "false", each finished page load is
		// followed by a javascript: URL that calls callJS in the page. Any other value, including
		// null, skips this.
		if ("false".equals(OEMConfig.instance().getHasDahuaDDNS())) {
			mWebview.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mWebview.loadUrl("javascript:callJS('DahuaDDNS')");
				}

			});
		}
	}

	private void initTitle(View view) {
		CommonTitle titleView = (CommonTitle) view.findViewById(R.id.common_title);
		titleView.setTheme(1);
		titleView.setLeftVisibility(View.INVISIBLE);
		titleView.setRightVisibility(View.INVISIBLE);
		titleView.setTitleText(getString(mTitleId));
	}
}
