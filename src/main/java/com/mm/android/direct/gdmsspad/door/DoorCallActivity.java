/*
 * Shows an incoming door-station call. It looks up the calling device through the `msg` extra,
 * then rings, counts down, and shows a video preview unless the device is sound-only. The screen
 * ends on hang-up or timeout, or when a `MessageEvent` carrying this station's uid arrives and
 * that uid is not marked as answered. Answer forwards the original extras to `DoorActivity`.
 * `mTimer`, `mIndex`, `mRingRunnable` and `mMusicTool` form the shared ringing state:
 * `onNewIntent` resets it for a new call, and hang-up, answer and `onDestroy` stop the ring, each
 * in its own way.
 */
package com.mm.android.direct.gdmsspad.door;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.MyApplication;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmsspad.utility.MusicTool;
import com.mm.buss.talk.TalkServer;
import com.mm.common.baseClass.BaseActivity;
import com.mm.common.baseClass.MessageEvent;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.SharedPreferUtility;
import com.mm.uc.PlayWindow;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoorCallActivity extends BaseActivity implements View.OnClickListener {
    private DoorCallManager mDoorCallManager;
    private PlayWindow mPlayWindow;
    private DoorDevice mDevice;
    /**
     * Seconds counted by `Task` on the timer thread; reset to 0 wherever the timer is cancelled.
     */
    private int mIndex = 0;
    private int mDeviceID;
    /**
     * Created by `doMusic`; `onHangUpClick` and the handler's timeout finish the screen only while
     * it is non-null.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private MusicTool mMusicTool;
    /**
     * The delayed first ring posted on `mHandler`; removed on every stop path so a pending ring
     * cannot start after the call ends.
     */
    private Runnable mRingRunnable;
    private RelativeLayout mPlayWindowParent;
    private boolean mIsPortrait = true;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messages) {
        super.onMessageEvent(messages);
        // The event's message text is compared directly with the device uid.
        String uid = messages.getmMessage();
        LogHelper.i("nxw_type", "receiver uid:" + uid, null);
        // Hangs up when the hang-up is for the station shown, unless the answered flag stored for
        // its uid is true (none stored: not answered).
        if (mDevice != null && mDevice.getUid().equals(uid)
                && !Boolean.TRUE.equals(MyApplication.getInstance().getRealAnsweredVTO().get(uid))) {
            LogHelper.i("nxw_type", "receiver uid and close", null);
            onHangUpClick();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_call_layout);
        // initData runs first because initTitle reads mDevice's name. The manager exists before
        // initUI sets it as the play window's listener; the play window is created before it is
        // handed to initDoorCallManager.
        initData();
        if (mDevice == null) {
            finish();
            return;
        }
        mDoorCallManager = new DoorCallManager();
        initUI();
        mDoorCallManager.initDoorCallManager(mPlayWindow);
        mDoorCallManager.setDoorCallMode(true, mDeviceID);
        doMusic();
        doPushEvent();
    }

    @Override
    protected void onResume() {
        // Records "DOOR" as the in-memory position before the base class resumes.
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "DOOR");
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new call reaching this screen stops the current countdown and ring, resets the counter
        // and reloads data, titles and preview for the new intent. The screen closes if that
        // device is unknown.
        if (mTimer != null) {
            // Cancelling the old timer stops the old `Task`; `doMusic` then creates a new timer,
            // and the counter starts again from 0.
            mTimer.cancel();
            mIndex = 0;
        }
        mHandler.removeCallbacks(mRingRunnable);
        if (mMusicTool != null) {
            mMusicTool.stopSound(0);
            // Cleared because `initData` creates a new `MusicTool` for the new call.
            mMusicTool = null;
        }
        setIntent(intent);
        initData();
        if (mDevice == null)
            finish();
        else {
            initTitle();
            mDoorCallManager.setDoorCallMode(true, mDeviceID);
            doMusic();
            doPushEvent();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mIndex = 0;
        }
        mHandler.removeCallbacks(mRingRunnable);
        if (mMusicTool != null) {
            // The field is cleared before the sound is stopped on a separate thread, and that
            // thread uses a local copy of the tool, so no later step can reach the old tool
            // through the field.
            final MusicTool tool = mMusicTool;
            mMusicTool = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tool.stopSound(0);
                }
            }).start();
        }
        // The preview cell is removed before the manager is uninitialised.
        if (mPlayWindow != null)
            mPlayWindow.removeCamera(0);
        if (mDoorCallManager != null)
            mDoorCallManager.uninitDoorCallManager();
        System.gc();
        super.onDestroy();
    }


    private void initData() {
        String msg = getIntent().getStringExtra("msg");
        // The `msg` extra is passed to `DoorMessageManager` to get the bean holding the device id;
        // the cast assumes that device is a `DoorDevice`.
        DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(msg);
        mDeviceID = bean.mDeviceId;
        mDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceID);
        // Slot 0 of the new tool holds `R.raw.c`, the sound that `doMusic` plays and every stop
        // path stops.
        mMusicTool = new MusicTool(this);
        mMusicTool.SetRes(0, R.raw.c);
    }

    private void initUI() {
        initTitle();
        initPlayWindow();
    }

    private void initTitle() {
        View mTitle = findViewById(R.id.title);
        ImageView mTitleLeft = (ImageView) mTitle.findViewById(R.id.title_left_image);
        ImageView mTitleRight = (ImageView) mTitle.findViewById(R.id.title_right_image);
        mTitleLeft.setVisibility(View.GONE);
        mTitleRight.setVisibility(View.GONE);
        ImageView answerBtn = (ImageView) findViewById(R.id.answer);
        ImageView hangBtn = (ImageView) findViewById(R.id.hang_up);
        answerBtn.setOnClickListener(this);
        hangBtn.setOnClickListener(this);
        TextView deviceTitle = (TextView) findViewById(R.id.device_title);
        TextView mCenterTile = (TextView) mTitle.findViewById(R.id.title_center);
        // `mDevice` must already be loaded, which is why `initData` runs before this in both
        // `onCreate` and `onNewIntent`.
        mCenterTile.setText(mDevice.getDeviceName());
        deviceTitle.setText(mDevice.getDeviceName());
    }

    private void initPlayWindow() {
        mPlayWindowParent = (RelativeLayout) findViewById(R.id.playwindow_parent);
        mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
        mPlayWindow.init(1, 1, 0);
        // `DoorCallManager` receives both window and player events, so it must exist before this
        // runs.
        mPlayWindow.setWindowListener(mDoorCallManager);
        mPlayWindow.setPlayerEventListener(mDoorCallManager);
    }

    private void doMusic() {
        mTimer = new Timer();
        mTimerTask = new Task();
        // `Task` runs at once and then every 1000 ms on the timer's own thread.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        mRingRunnable = new Runnable() {
            public void run() {
                mMusicTool.playSound(0, 14);
            }
        };
        // The ring starts 200 ms later on the main thread through `mHandler`.
        mHandler.postDelayed(mRingRunnable, 200);
    }

    private void doPushEvent() {
        // Sound-only devices get no video preview (a previous caller's is removed), only hidden
        // cell icons.
        if (0 == mDevice.getSoundOnly())
            playWithDeviceID(mDeviceID);
        else {
            mPlayWindow.removeCamera(0);
            mDoorCallManager.hideAllCellIcon(0);
        }
    }

    public void playWithDeviceID(int deviceID) {
        // Before the preview starts, any talk sound and sample audio are stopped; -1 or an unknown
        // device starts no preview.
        if (deviceID != -1) {
            TalkServer.instance().stopSound();
            TalkServer.instance().stopSampleAudio();
            DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(deviceID);

            if (device != null) {
                mDoorCallManager.previewPlayByDeviceID(deviceID, 3);
            }
        }
    }

    private void onHangUpClick() {
        mHandler.removeCallbacks(mRingRunnable);
        if (mMusicTool != null) {
            final MusicTool tool = mMusicTool;
            mMusicTool = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tool.stopSound(0);
                }
            }).start();
        }
        // The screen is finished only when a timer exists; cancelling it also stops the timeout
        // from firing later.
        if (mTimer != null) {
            mTimer.cancel();
            mIndex = 0;
            finish();
        }
    }

    private void onAnswerClick() {
        mHandler.removeCallbacks(mRingRunnable);
        if (mMusicTool != null) {
            final MusicTool tool = mMusicTool;
            mMusicTool = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tool.stopSound(0);
                }
            }).start();
        }
        Intent intent = new Intent();
        // Every extra of the incoming intent is copied, so `DoorActivity` receives the same `msg`
        // along with `source` 11.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("source", 11);
        // With `CLEAR_TOP`, if `DoorActivity` is already in the task, the activities above it are
        // removed instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, DoorActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.hang_up:
                onHangUpClick();
                break;
            case R.id.answer:
                onAnswerClick();
                break;
            default:
                break;
        }
    }

    /**
     * Message 0 is the timeout sent by `Task`; the main thread cancels the timer and closes the
     * screen. The same handler runs `mRingRunnable`.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mTimer != null) {
                        mTimer.cancel();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Ticks once a second; after about 30 ticks the unanswered call screen closes
    private class Task extends TimerTask {
        public void run() {
            // Ticks at 0 s through 30 s raise `mIndex` from 0 to 31, so the tick at 31 s is the
            // first to see 31 > 30 and send the timeout. Sending repeats every second until the
            // handler cancels the timer.
            if (mIndex > 30) {
                Message message = mHandler.obtainMessage(0);
                mHandler.sendMessage(message);
            } else {
                mIndex++;
            }
        }
    }
}
