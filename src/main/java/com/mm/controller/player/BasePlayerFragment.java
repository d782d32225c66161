/*
 * Base fragment for player screens. It implements the playback and window callback interfaces with
 * empty bodies, so subclasses override only the events they need. The postHandle overloads pack a
 * window index, text and optional code or error into a Message and send it through the inherited
 * mHandler, so work started in a callback is finished wherever that handler runs. The Bundle keys
 * "num", "textName", "code" and "error" are shared by all overloads, so a single receiver can read
 * any of them by the same names.
 */
package com.mm.controller.player;

import android.os.Bundle;
import android.os.Message;

import com.mm.Api.Time;
import com.mm.buss.playack.PlaybackCallback;
import com.mm.common.baseClass.BaseFragment;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

public abstract class BasePlayerFragment extends BaseFragment implements PlaybackCallback,
        IWindowListener {

    /**
     * Play window kept for subclasses; this class never reads or assigns it, so a subclass must
     * set it before using it.
     */
    protected PlayWindow mPlayWindow;

    /**
     * Puts the window index under "num" and the label under "textName" in the message data. For
     * example, postHandle(2, "cam", 5) sends what=5 with num=2 and textName="cam".
     */
    protected void postHandle(int num, String textName, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putInt("num", num);
        data.putString("textName", textName);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Same as the three-argument form plus an int under "code". For example, postHandle(2, "cam",
     * 5, 7) sends what=5 with num=2, textName="cam" and code=7.
     */
    protected void postHandle(int num, String textName, int what, int code) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putInt("num", num);
        data.putString("textName", textName);
        data.putInt("code", code);

        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Carries the number in arg1 with no Bundle, so a receiver of this message kind must read
     * msg.arg1, not getData().
     */
    protected void postHandle(int num, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = num;
        mHandler.sendMessage(msg);
    }

    /**
     * The index goes under "num" like the other overloads, so receivers use one key for it. The
     * argument order is error before textName, and both are Strings, so swapping them still
     * compiles but puts each value under the other key.
     */
    protected void postHandle(int nWinIndex, String error, String textName, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putInt("num", nWinIndex);
        data.putString("textName", textName);
        data.putString("error", error);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onOpenDeviceList(int nWinIndex) {

    }

    @Override
    public void onReflash(int winindex) {

    }

    @Override
    public void onSnapResult(boolean bSucess, String strInfo) {

    }

    @Override
    public void onRecordResult(int win, boolean ret, String strInfo) {

    }

    @Override
    public void onSelectWinIndexChange(int nNewWinIndex, int nOldWinIndex) {

    }

    @Override
    public void onAudioChange(boolean bEnable) {

    }

    @Override
    public void onPageChange(int winNum, int nNewPage, int nNewItem) {

    }

    @Override
    public void onRecordStop(int nWinIndex, int ret) {

    }

    @Override
    public void onDisConnect(String devUuid, int nWinIndex, int nWinSplit) {

    }

    @Override
    public void onCloseAll() {

    }

    @Override
    public void onChangeSplit(int nSplit) {

    }

    @Override
    public void onError(int nWinIndex) {

    }

    @Override
    public void onError(int nWinIndex, Bundle args) {

    }

    @Override
    public void onBeforPlay(int nWinIndex, boolean clearAll) {

    }

    @Override
    public void onAfterPlay(boolean clearAll) {

    }

    @Override
    public void onQueryReordFaild(int win, int nCount) {

    }

    @Override
    public void onPlayStatusChanged(int nWinIndex, int type) {

    }

    @Override
    public void onClearTimeBar(int winIndex) {

    }

    @Override
    public void onPlayerTime(int winNum, Time time) {

    }

    @Override
    public void notifyFishBtn(boolean bEnable) {

    }

    @Override
    public void onControlClick(int winNum, ControlType t) {

    }

    @Override
    public void onWindowSelected(int nWinIndex) {

    }

    @Override
    public void onWindowUnSelected(int nWinIndex) {

    }

    /**
     * Every boolean window callback in this class returns false, except onTranslateBegin, which
     * returns true. A subclass that needs a different answer must override the method.
     */
    @Override
    public boolean onWindowDBClick(int nWinIndex, int dclick) {
        return false;
    }

    @Override
    public void onMaximineWindowSize(int nWinIndex, int isMax, int winNum) {

    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int type, int winNum) {

    }

    @Override
    public boolean onWindowLongPressed(int nWinIndex) {
        return false;
    }

    @Override
    public void onNoMorePage(boolean bNextPage) {

    }

    @Override
    public boolean onWindowLongPressBegin(int nWinIndex, Direction em) {
        return false;
    }

    @Override
    public boolean onWindowLongPressing(int nWinIndex, Direction em) {
        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int nWinIndex, Direction em) {
        return false;
    }

    @Override
    public void onMoveWindowBegin(int nWinIndex) {

    }

    @Override
    public void onMovingWindow(int winIndex, float rawX, float rawY) {

    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float rawX, float rawY) {
        return false;
    }

    @Override
    public void onSwapCell(int srcWinIndex, int desWinIndex) {
    }

    @Override
    public void onSlippingBegin(Direction em) {

    }

    @Override
    public void onSlippingEnd(Direction em) {

    }

    @Override
    public void onEZoomBegin(int winIndex) {

    }

    @Override
    public void onEZooming(int winIndex, float per) {

    }

    @Override
    public void onEZoomEnd(int winIndex) {

    }

    @Override
    public void onPTZZoomBegin(int winIndex) {

    }

    @Override
    public void onPTZZooming(int winIndex, float per) {

    }

    @Override
    public void onPTZZoomEnd(int winIndex, ZoomType t) {

    }

    @Override
    public void onSplitNumber(int cellNumber, int page, int cellNumberPre, int pagePre) {

    }

    @Override
    public void onSurfaceCreated(CellWindow win, int num) {

    }

    @Override
    public void onSurfaceChanged(CellWindow win, int num) {

    }

    /**
     * The only default here that returns true; all other boolean callbacks return false.
     */
    @Override
    public boolean onTranslateBegin(int winNum) {
        return true;
    }

    @Override
    public void onTranslate(int winNum, float x, float y) {

    }

    @Override
    public boolean onTranslateEnd(int winNum) {
        return false;
    }

    @Override
    public boolean onDirectionEvent(Direction dic) {
        return false;
    }

    @Override
    public boolean onEvent(EventType nEventID, String szDevUID, String szMsg) {
        return false;
    }
}
