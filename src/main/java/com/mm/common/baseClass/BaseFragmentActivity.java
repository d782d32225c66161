/*
 * Base FragmentActivity with the same lifecycle as the plain base activity: view injection and
 * EventBus registration in onCreate, Flurry page timing between onStart and onStop, and keyboard
 * and progress-dialog cleanup before unregistering in onDestroy. Subclasses get a shared toast,
 * one reusable progress dialog and keyboard helpers, plus a static confirm-and-cancel dialog
 * builder. Its toast is a separate static from the other base classes' toasts, so toasts from
 * these activities replace only each other.
 */
package com.mm.common.baseClass;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mm.common.R;
import com.mm.common.inject.InjectManager;
import com.mm.common.utility.FlurryUtility;
import com.mm.common.utility.UIUtility;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.common.widget.dialog.MyProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragmentActivity extends FragmentActivity {
    private static final String PAGE_PRE = "page_";

    /**
     * Shared by every BaseFragmentActivity and built on the application context; a new message
     * replaces the text of the one toast instead of queuing another.
     */
    private static Toast        mToast   = null;
    private MyProgressDialog mProgressDialog = null;

    /**
     * Set once in onStart from the local class name and reused by onStop, so the start and end
     * events carry the same name.
     */
    private String              mPageName  = null;

    /**
     * Present so EventBus.register in onCreate finds a subscribe method; the base handler ignores
     * each event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectManager.inject(this, UIUtility.getRootView(this));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hindSoftKeyboard();
        // A showing dialog is dismissed here so it is not left on the destroyed window.
        hideProgressDialog();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(mPageName == null){
            mPageName = PAGE_PRE + getLocalClassName();
        }
        FlurryUtility.startTimeEvent(this, mPageName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryUtility.endTimedEvent(this ,mPageName);
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(final String str) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(str);
                }
                mToast.show();
            }
        });
    }
    
    /**
     * While the dialog is showing, later calls change nothing; once it is hidden but kept, the
     * next call updates the message and cancelable flag and shows it again.
     */
    protected void showProgressDialog(String str, boolean cancelable){
        if(mProgressDialog == null){
            mProgressDialog = new MyProgressDialog(this);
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
     * Releases the dialog only when it was showing; the next showProgressDialog then builds a new
     * one.
     */
    protected void hideProgressDialog(){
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
    
    /**
     * Does nothing for a null activity; the cancel button has no listener.
     */
    public static void showConfirmAndCancelDialog(Activity act, int msg, MyAlertDialog.OnClickListener listener) {
        if (null != act) {
            new MyAlertDialog(act, R.style.myDialogActivity).setTitles(R.string.common_msg_title).setMessage(msg)
                    .setCancelableEx(false).setPositiveButton(R.string.common_confirm, listener)
                    .setNegativeButton(R.string.common_cancel, null).show();
        }
    }

}
