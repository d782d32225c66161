/*
 * Abstract base fragment that lets subclasses supply their view through onCreateChildView and then
 * injects into it. It routes work through its own handler: messages go to handleMessege unless
 * their what is MSG_SEND_TO_ACTIVITY, in which case the event is forwarded to the host activity
 * when it implements IEventHandler. Like the base activities, it registers with EventBus between
 * onCreate and onDestroy, times the page with Flurry between onStart and onStop, and clears the
 * keyboard and progress dialog in onDestroyView. A static back-key listener lets the host ask
 * whichever fragment registered last to handle back presses; onDestroy drops it while this
 * fragment still owns it.
 */
package com.mm.common.baseClass;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mm.common.R;
import com.mm.common.inject.InjectManager;
import com.mm.common.utility.FlurryUtility;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.common.widget.dialog.MyProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements IMessageHandler, IEventSender {
    private static final String PAGE_PRE         = "page_";

    /**
     * Reserved what code for postToActivity; a subclass message using -1000 would be forwarded to
     * the activity instead of reaching handleMessege.
     */
    protected static final int  MSG_SEND_TO_ACTIVITY = -1000;
    /**
     * Created in onCreate; postMessage and obtainMessage dereference it, so they must not be
     * called before then.
     */
    protected BaseHandler       mHandler;
    /**
     * Static and shared by every BaseFragment; it holds the application context.
     */
    private static Toast        mToast           = null;
    /**
     * Set in onAttach only when the host activity implements IEventHandler and cleared in
     * onDetach; while it is null, activity events are dropped.
     */
    private IEventHandler       mEventHandler;
    private MyProgressDialog    mProgressDialog  = null;

    private String              mPageName        = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mHandler == null) {
            mHandler = new BaseHandler(this);
        }
        EventBus.getDefault().register(this);
    }

    protected void postMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    protected void postMessage(int what, Bundle bundle) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    protected Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }

    @Override
    public void onHandleMessage(Message msg) {
        // Example: postToActivity(5, b, 7) arrives here with what -1000, arg1 5 and arg2 7, and
        // becomes sendToActivity(5, b, 7).
        switch (msg.what) {
            case MSG_SEND_TO_ACTIVITY:
                sendToActivity(msg.arg1, msg.getData(), msg.arg2);
                break;
            default:
                handleMessege(msg);
                break;
        }
    }

    protected abstract View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass inflates the view; InjectManager then works on that view before the
        // framework receives it.
        View contentView = onCreateChildView(inflater, container, savedInstanceState);
        InjectManager.inject(this, contentView);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mPageName == null){
            // Uses the simple class name, so LoginFragment times as "page_LoginFragment";
            // fragments with the same simple name in different packages share one event name.
            mPageName = PAGE_PRE + getClass().getSimpleName();
        }
        FlurryUtility.startTimeEvent(getActivity(), mPageName);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryUtility.endTimedEvent(getActivity(), mPageName);
    }

    @Override
    public void sendToActivity(int event, Bundle bundle, int sessionId) {
        if (mEventHandler != null) {
            mEventHandler.handleFragmentEvent(event, bundle, sessionId);
        }
    }

    /**
     * Queues the event on mHandler instead of forwarding it now; when onHandleMessage receives it,
     * a fragment detached by then has no event handler and the event is dropped.
     */
    public void postToActivity(int event, Bundle bundle, int sessionId) {
        Message msg = Message.obtain();
        msg.what = MSG_SEND_TO_ACTIVITY;
        msg.arg1 = event;
        msg.arg2 = sessionId;
        msg.setData(bundle);
        postMessage(msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hindSoftKeyboard();
        hindProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the shared listener only if it is still the one this fragment set, so a listener
        // registered since by another fragment survives.
        if (mOwnKeyLister != null && mKeyLister == mOwnKeyLister) {
            mKeyLister = null;
        }
        mOwnKeyLister = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IEventHandler) {
            mEventHandler = (IEventHandler) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEventHandler = null;
    }

    public abstract void handleMessege(Message msg);

    /**
     * true follows the sensor and false locks portrait; an attached activity is needed because
     * getActivity() is dereferenced.
     */
    protected void setRequestedOrientation(boolean isToAutoSensor) {
        if (isToAutoSensor) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void showToast(int resId) {
        // Requests made while the fragment is detached or not added are dropped silently.
        if(this != null && this.getActivity() != null && isAdded()){
            showToast(getActivity().getString(resId));
        }
    }

    protected void showToast(final String str) {
        if(this != null && this.getActivity() != null && isAdded()){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The shared toast is built on the application context, so it outlives any one
                    // fragment.
                    if (mToast == null) {
                        mToast = Toast.makeText(getActivity().getApplicationContext(), str, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(str);
                    }
                    mToast.show();
                }
            });
        }
    }

    /**
     * Same reuse rule as in the activities: while the dialog is showing, a new message and
     * cancelable flag are ignored.
     */
    protected void showProgressDialog(String str, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new MyProgressDialog(getActivity());
            mProgressDialog.setMessage(str);
            mProgressDialog.setCancelable(cancelable);
        } else {
            if (mProgressDialog.isShowing()) {
                return;
            } else {
                mProgressDialog.setMessage(str);
                mProgressDialog.setCancelable(cancelable);
            }
        }
        mProgressDialog.show();
    }

    protected void showProgressDialog(int resId, boolean cancelable) {
        String str = getString(resId);
        showProgressDialog(str, cancelable);
    }

    protected void hindProgressDialog() {
        // Only a showing dialog is dismissed and released; an idle one is kept for the next show.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public static void showConfirmAndCancelDialog(Activity act, int msg, MyAlertDialog.OnClickListener listener) {
        if (null != act) {
            new MyAlertDialog(act, R.style.myDialogActivity).setTitles(R.string.common_msg_title).setMessage(msg)
                    .setCancelableEx(false).setPositiveButton(R.string.common_confirm, listener)
                    .setNegativeButton(R.string.common_cancel, null).show();
        }
    }

    public static void showConfirmDialog(Activity act, int msg, MyAlertDialog.OnClickListener listener) {
        if (null != act) {
            new MyAlertDialog(act, R.style.myDialogActivity).setTitles(R.string.common_msg_title).setMessage(msg)
                    .setCancelableEx(false).setPositiveButton(R.string.common_confirm, listener).show();
        }
    }

    public static void showConfirmDialog(Activity act, String msg, MyAlertDialog.OnClickListener listener) {
        if (null != act) {
            new MyAlertDialog(act, R.style.myDialogActivity).setTitles(R.string.common_msg_title).setMessage(msg)
                    .setCancelableEx(false).setPositiveButton(R.string.common_confirm, listener).show();
        }
    }
    
    protected void hindSoftKeyboard(){
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the host activity's content view token, so it acts on the whole activity window,
        // not just this fragment's views.
        if (im.isActive() || getActivity().getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        InputMethodManager im = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!im.isActive() || getActivity().getCurrentFocus() != null) {
            im.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * The parameter shadows the field, so the message goes to the handler passed in, not this
     * fragment's own; a null handler sends nothing.
     */
    protected void sendMessage(Handler mHandler, int what, int arg1, int arg2) {
        if(mHandler == null)  return;
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        mHandler.sendMessage(msg);
    }

    protected void sendMessage(Handler mHandler, int what, Bundle bundle) {
        if(mHandler == null)  return;
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Callback for back presses; its return value is what onBackKeyDown reports.
     */
    public interface onKeyDownLister {
        public boolean onBackPressed();
    }

    /**
     * Static, so one listener serves the whole process: setting it from one fragment replaces
     * another's, and it stays referenced until replaced or the fragment that set it is destroyed.
     */
    private static onKeyDownLister mKeyLister = null;
    /**
     * Remembers what this fragment registered, so onDestroy can tell whether the shared listener
     * is still its own.
     */
    private onKeyDownLister mOwnKeyLister = null;

    /**
     * Replaces any listener set by another fragment; passing null clears the shared one.
     */
    public void setOnBackKeyLister(onKeyDownLister lister) {
        mKeyLister = lister;
        mOwnKeyLister = lister;
    }

    /**
     * Returns the registered listener's result, or false when none is registered.
     */
    public static boolean onBackKeyDown() {
        return (mKeyLister != null) ? mKeyLister.onBackPressed() : false;
    }

    /**
     * Decodes the whole bitmap just to read its size, so it costs a full allocation, and a
     * resource that fails to decode gives {0, 0}. Sizes are those after the density scaling
     * decodeResource applies, e.g. a 100-pixel mdpi image reads 200 on an xhdpi screen.
     */
    protected int[] getImageSize(int resId) {
        int[] size = new int[2];
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (bitmap != null) {
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
        }
        return size;
    }
}
