/*
 * Base ListActivity that injects views in onCreate and hides the keyboard in onDestroy. It logs
 * Flurry page timing itself, only when SharedPreferUtility.enableFlurry allows it. Unlike the
 * other base activities, it does not register with EventBus and uses the platform ProgressDialog.
 * Subclasses get a shared toast, one reusable progress dialog and keyboard helpers.
 */
package com.mm.common.baseClass;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.common.inject.InjectManager;
import com.mm.common.utility.SharedPreferUtility;
import com.mm.common.utility.UIUtility;

public class BaseListActivity extends ListActivity {
    private static final String PAGE_PRE   = "page_";

    /**
     * Static and shared by every BaseListActivity, but built on the activity context of whichever
     * instance shows a toast first.
     */
    private static Toast     mToast     = null;
    private ProgressDialog mProgressDialog = null;

    private String             mPageName  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectManager.inject(this, UIUtility.getRootView(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hindSoftKeyboard();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each session and event call is gated by the setting; with it off, nothing is sent and
        // the page name stays unset.
        if (SharedPreferUtility.enableFlurry(BaseListActivity.this)) {
            // Only the next line depends on this check: below API 14 the session is opened
            // explicitly, while the timed event is logged on every version.
            if(Build.VERSION.SDK_INT < 14)
            FlurryAgent.onStartSession(this);
            if(mPageName == null){
                mPageName = PAGE_PRE + getLocalClassName();
            }
            // true makes it a timed event, ended by the endTimedEvent call in onStop under the
            // same name.
            FlurryAgent.logEvent(mPageName, true);
            LogHelper.d("flurry", mPageName + "-------start", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SharedPreferUtility.enableFlurry(BaseListActivity.this)) {
            if(Build.VERSION.SDK_INT < 14)
            FlurryAgent.onEndSession(this);
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName + "-------stop", null);
        }
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(final String str) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(BaseListActivity.this, str, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(str);
                }
                mToast.show();
            }
        });
    }
    
    /**
     * While the dialog is showing, new message and cancelable values are ignored; otherwise the
     * stored dialog is updated and shown.
     */
    protected void showProgressDialog(String str, boolean cancelable){
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(str);
            mProgressDialog.setCancelable(cancelable);
        }else{
            if(mProgressDialog.isShowing()){
                return;
            }else{
                mProgressDialog.setMessage(str);
                mProgressDialog.setCancelable(cancelable);
            }
        }
        mProgressDialog.show();
    }

    protected void showProgressDialog(int resId, boolean cancelable){
        String str = getString(resId);
        showProgressDialog(str, cancelable);
    }

    /**
     * A hidden dialog is kept for reuse; only a showing one is dismissed and released.
     */
    protected void hindProgressDialog(){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    protected void hindSoftKeyboard(){
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive() || getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!im.isActive() || getCurrentFocus() != null) {
            im.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }
}
