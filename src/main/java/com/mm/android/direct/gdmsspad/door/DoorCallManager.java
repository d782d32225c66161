/*
 * Drives playback of a door device's camera stream in cell 0 of a PlayWindow and turns player
 * callbacks into UI changes on that cell. A caller sets the window with initDoorCallManager, may
 * set door-call mode with setDoorCallMode, then calls previewPlayByDeviceID, which reuses,
 * restarts or replaces the camera in cell 0. Player callbacks queue messages on a DoorHandle. When
 * that handler runs, it hides the cell's icons once the stream plays. On failure it shows the
 * refresh controls or, in door-call mode, plays the stored device again. The mode flag and device
 * ID are static, so every instance shares them.
 */
package com.mm.android.direct.gdmsspad.door;

import android.os.Handler;
import android.os.Message;

import com.mm.Api.DirectRTCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.buss.login.LoginModule;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.lang.ref.WeakReference;

public class DoorCallManager implements IPlayerEventListener, IWindowListener {

    /**
     * Static and shared by all instances: when true, a failed play retries the device in mDeviceID
     * instead of showing the refresh controls.
     */
    private static boolean mDoorCallState = false;
    /**
     * Device replayed by the handler in door-call mode; -1 until setDoorCallMode runs.
     */
    private static int mDeviceID = -1;
    private PlayWindow mPlayWindow;

    private static final int HANDLE_CMD_HIDEALLICON = 1001;
    private static final int HANDLE_CMD_SHOWREPLAYICON = 1002;
    /**
     * Built with the manager, so it posts to the looper of the thread that constructs this object.
     */
    private DoorHandle mHandler = new DoorHandle(this);

    public void setDoorCallMode(boolean state, int devID) {
        mDoorCallState = state;
        mDeviceID = devID;
    }

    public void initDoorCallManager(PlayWindow playWindow) {
        mPlayWindow = playWindow;
    }

    /**
     * Requires initDoorCallManager first, since mPlayWindow is null until then.
     */
    public void uninitDoorCallManager() {
        mPlayWindow.setWindowListener(null);
    }

    /**
     * Queues the command instead of running it, so the icon work runs later on the handler's
     * thread rather than inside the player callback.
     */
    protected void sendMessage(Handler handler, int what, int arg1, int arg2) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
    }

    /**
     * Three cases: cell 0 empty, the same device loaded, or another device loaded. Example: device
     * 7 loaded and requested again with a non-zero player status restarts play, and with status 0
     * nothing happens. A request for device 9 removes device 7's camera and loads 9.
     */
    public void previewPlayByDeviceID(int deviceId, int subType) {
        if (!mPlayWindow.isCameraExist(0)) {
            playDoorDevice(deviceId, subType);
        } else {
            DirectRTCamera loginCamera = (DirectRTCamera) mPlayWindow.getCamera(0);
            // The camera in cell 0 must be a DirectRTCamera; any other type throws
            // ClassCastException here.
            int curDevID = Integer.valueOf(loginCamera.getLoginParam().getDeviceID()).intValue();

            if (deviceId == curDevID) {
                if (mPlayWindow.getPlayerStatus(0) != 0) {
                    mPlayWindow.getWindow(0).showWaitProgress();
                    mPlayWindow.playAsync(0);
                }
            } else {
                mPlayWindow.removeCamera(0);
                playDoorDevice(deviceId, subType);
            }
        }
    }

    public void playDoorDevice(int deviceId, int subType) {

        // The device found for deviceId must be a DoorDevice, or this cast throws.
        DoorDevice curDoorDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(deviceId);

        DirectRTCamera camera = createVTOCamera(curDoorDevice, subType);

        mPlayWindow.addCamera(0, camera);
        // The wait spinner stays until onStreamPlayed hides it or a failed result replaces it with
        // the refresh controls.
        mPlayWindow.getWindow(0).showWaitProgress();
        mPlayWindow.playAsync(0);
        mPlayWindow.setFreezeMode(false);
    }

    /**
     * Builds the camera on channel 0 with the device's login parameters from LoginModule and the
     * given stream type; it is neither added nor played here.
     */
    public DirectRTCamera createVTOCamera(DoorDevice device, int subType) {

        DirectRTCamera camera = new DirectRTCamera();
        LoginParam loginParam = LoginModule.instance().getLoginParam(device);
        camera.loginParam = loginParam;
        camera.channel = 0;
        camera.streamType = subType;
        return camera;
    }

    public void hideAllCellIcon(int nWinIndex) {

        mPlayWindow.getWindow(nWinIndex).hideWaitProgress();
        mPlayWindow.getWindow(nWinIndex).hideOpenBtn();
        mPlayWindow.getWindow(nWinIndex).hideReplayBtn();
        mPlayWindow.getWindow(nWinIndex).hideRefreshBtn();

    }

    /**
     * Shows the render surface and refresh button and hides the spinner and open button; reached
     * only when a play fails outside door-call mode.
     */
    public void showReplayIcon(int nWinIndex) {
        mPlayWindow.showPlayRander(nWinIndex);
        mPlayWindow.getWindow(nWinIndex).showRefreshBtn();
        mPlayWindow.getWindow(nWinIndex).hideWaitProgress();
        mPlayWindow.getWindow(nWinIndex).hideOpenBtn();
    }

    @Override
    public void onPlayerResult(int nWinIndex, int result, int errorCode) {
        if (errorCode == 1) {
            sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, nWinIndex, 0);
        } else if (result != 1) {
            sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, nWinIndex, 0);
        }

    }

    /**
     * The callbacks from here on are empty or return false, except onStreamPlayed.
     */
    @Override
    public void onWindowSelected(int nWinIndex) {

    }

    @Override
    public void onWindowUnSelected(int nWinIndex) {

    }

    @Override
    public boolean onWindowDBClick(int nWinIndex, int nMaximumAnimatedTime) {
        return false;
    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {

    }

    @Override
    public void onMaximineWindowSize(int nWinIndex, int maxPageIndex, int Maximumsize) {

    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int prePageIndex, int preMaximumSize) {

    }

    @Override
    public boolean onWindowLongPressed(int nWinIndex) {

        return false;
    }

    @Override
    public boolean onWindowLongPressBegin(int nWinIndex, Direction direct) {

        return false;
    }

    @Override
    public boolean onWindowLongPressing(int nWinIndex, Direction direct) {

        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int nWinIndex, Direction direct) {

        return false;
    }

    @Override
    public void onSlippingBegin(Direction direction) {

    }

    @Override
    public void onSlippingEnd(Direction direction) {

    }

    @Override
    public void onControlClick(int nWinIndex, ControlType ct) {

    }

    @Override
    public void onEZoomBegin(int winIndex) {

    }

    @Override
    public void onEZooming(int winIndex, float scale) {

    }

    @Override
    public void onEZoomEnd(int winIndex) {

    }

    @Override
    public void onPTZZoomBegin(int winIndex) {

    }

    @Override
    public void onPTZZooming(int winIndex, float scale) {

    }

    @Override
    public void onPTZZoomEnd(int winIndex, ZoomType zoomType) {

    }

    @Override
    public void onResolutionChanged(int successOrFail, int width, int height) {

    }

    @Override
    public void onPageChange(int view_current, int view_last, int errorCode) {

    }

    @Override
    public void onMoveWindowBegin(int nWinIndex) {

    }

    @Override
    public void onMovingWindow(int nWinIndex, float dx, float dy) {

    }

    @Override
    public boolean onMoveWindowEnd(int nWinIndex, float dx, float dy) {

        return false;
    }

    @Override
    public void onSwapCell(int moveCellIndex, int desCellIndex) {

    }

    @Override
    public void onStreamStartRequest(int winIndex) {

    }

    @Override
    public boolean onDirectionEvent(Direction direction) {

        return false;
    }

    @Override
    public void onNoMorePage(boolean b) {

    }

    @Override
    public void notifyStop(int nWinIndex) {
    }

    @Override
    public boolean onEvent(EventType eventType, String from, String to) {

        return false;
    }

    @Override
    public void onRecordStop(int nWinIndex, int errorCode) {

    }

    @Override
    public void onFrameLost(int nWinIndex) {

    }

    @Override
    public void onStreamPlayed(int winIndex) {
        // Once frames arrive, the spinner and every overlay button on that cell are hidden.
        sendMessage(mHandler, HANDLE_CMD_HIDEALLICON, winIndex, 0);

    }

    @Override
    public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {

    }

    @Override
    public void onSurfaceCreated(CellWindow win, int nWinIndex) {

    }

    @Override
    public void onSurfaceChanged(CellWindow win, int winIndex) {

    }

    @Override
    public boolean onTranslateBegin(int nWinIndex) {
        return false;
    }

    @Override
    public void onTranslate(int nWinIndex, float dx, float dy) {

    }

    @Override
    public boolean onTranslateEnd(int nWinIndex) {
        return false;
    }

    @Override
    public void onReceiveData(int count, int type) {

    }

    @Override
    public void onPlayFinished(int type) {

    }

    @Override
    public void onFileTime(int iCompleted, Time curTime, Time totalTime) {

    }

    @Override
    public void onPlayerTime(int errorCode, Time curTime) {

    }

    @Override
    public void onNetworkDisconnected(int nWinIndex) {

    }

    @Override
    public void onBadFile(int errorCode) {

    }

    /**
     * Static and holding the manager weakly, so queued messages do not keep it alive; if it has
     * been collected, messages are dropped.
     */
    public static class DoorHandle extends Handler {

        WeakReference<DoorCallManager> mMananger;

        DoorHandle(DoorCallManager mananger) {
            mMananger = new WeakReference<DoorCallManager>(mananger);
        }

        @Override
        public void handleMessage(Message msg) {
            DoorCallManager manager = mMananger.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_CMD_HIDEALLICON:
                    manager.hideAllCellIcon(msg.arg1);
                    break;
                case HANDLE_CMD_SHOWREPLAYICON:

                    // in door call mode the door device is played again instead of showing the replay icon
                    if (DoorCallManager.mDoorCallState) {
                        // arg1 is unused here: previewPlayByDeviceID always works on cell 0, and
                        // if mDeviceID is still loaded it only restarts play when the player
                        // status is non-zero.
                        manager.previewPlayByDeviceID(mDeviceID, 3);
                    } else {
                        manager.showReplayIcon(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
