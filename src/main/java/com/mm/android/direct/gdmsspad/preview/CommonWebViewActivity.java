/*
 * Shows a web page whose URL comes from the URL extra, with a title taken from a string resource
 * id in title_center. MyWebViewClient posts page errors to mHandler, which hides the WebView and
 * shows the error view with the error text, and MyWebChromeClient drives the progress bar. Back,
 * from the key or the title button, steps through the WebView history first and finishes with
 * RESULT_OK once no history is left. initData must set the URL and title before getViewElement
 * builds the views and loads the page.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragmentActivity;

public class CommonWebViewActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private WebView mWebview;
	private String mURL,mTitle;
	private ProgressBar mProgressBar;
	private View mErrorView;
	private TextView mErrorTextView;
	private static final int ERROR = 101;
	
	/**
	 * Bound to the looper of the thread that builds the activity, so ERROR messages change the
	 * views on that thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				mWebview.setVisibility(View.GONE);
				mErrorView.setVisibility(View.VISIBLE);
				mErrorTextView.setText((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywebview);
		initData();
		getViewElement();
	}

	protected void onDestroy() {
		// Loading is stopped and the view hidden before destroy, and all of this runs before the
		// activity's own teardown.
		mWebview.stopLoading();
		mWebview.setVisibility(View.GONE);
		mWebview.destroy();
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; other keys get the default handling.
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void goBack(){
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			setResult(RESULT_OK, null);
			finish();
			overridePendingTransition(R.anim.activity_right_back,
					R.anim.activity_left_back);
		}
	}
	
	private void initData() {
		mURL = getIntent().getStringExtra("URL");
		// title_center holds a string resource id, not text; without it the fun_more string is
		// used.
		mTitle = getString(getIntent().getIntExtra("title_center", R.string.fun_more));
	}

	private void getViewElement() {
		initTitle();
		initWebView();
		initErrorView();
		// Loading starts only after the clients and the error view are set up, so progress and
		// errors from the first page are already handled.
		mWebview.loadUrl(mURL);
	}

	private void initTitle() {
		ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
		title_left_image
				.setBackgroundResource(R.drawable.title_btn_back);
		title_left_image.setVisibility(View.VISIBLE);
		title_left_image.setOnClickListener(this);
		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(mTitle);
	}

	private void initWebView() {
		mWebview = (WebView) findViewById(R.id.myWebView);
		WebSettings webSet = mWebview.getSettings();
		webSet.setBuiltInZoomControls(false);
		webSet.setAllowFileAccess(true);
		webSet.setJavaScriptEnabled(true);
		mWebview.setWebChromeClient(new MyWebChromeClient());
		mWebview.setWebViewClient(new MyWebViewClient());
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	private void initErrorView(){
		mErrorView = findViewById(R.id.error_view);
		mErrorTextView = (TextView) findViewById(R.id.error_text);
	}

	class MyWebViewClient extends WebViewClient {

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The description is posted rather than applied here, so the view changes run through
			// mHandler.
			view.stopLoading();
			Message msg = mHandler.obtainMessage(ERROR);
			msg.obj = description;
			mHandler.sendMessage(msg);
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(newProgress);
			// The bar is made visible on every update and hidden once progress reaches 100.
			if (newProgress >= 100) {
				mProgressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_image:
			goBack();
			break;
		}
	}
}
