/*
 * Runs live preview in a multi-window player. Database channels become DirectRTCamera objects that
 * are placed in window cells, tagged with a PreviewWinCell flag under "PREVIEW_WINCELL" and
 * started asynchronously; player and SDK callbacks then turn results into posted UI messages. In
 * view mode several saved FavoriteView records become pages, and mViewIds, mViewSplits and
 * mViewChnArrays stay aligned by page index, with mCurrentViewPage choosing the page shown.
 * Instant playback attaches a DirectPBCamera to a window as its brother player, whose callbacks
 * arrive with BASE_BROTHER_INDEX added and are mapped back by getRealIndex. The open layout is
 * saved either as one MemoryChannel record or as type-2 favorite views, and the memory-switch
 * methods reopen it.
 */
package com.mm.buss.preview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.buss.playcontrol.PlayerManager;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.vk.VKEvent;
import com.mm.buss.vk.VKManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.FavoriteView;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.db.ViewChannel;
import com.mm.db.ViewChannelManager;
import com.mm.db.ViewManager;
import com.mm.logic.Define;
import com.mm.logic.R;
import com.mm.logic.utility.ErrorHelper;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_QueryRights;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.params.OUT_QueryRights;
import com.mm.uc.IWindowComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both SDK callback interfaces, so the two invoke overloads receive device messages
 * (command plus payload) and talk call-state changes respectively. The constructor registers with
 * the SDK message callback and EventBus, so unInit must be called to undo both.
 */
public class LivePreviewManager extends PlayerManager implements CB_fMessageCallBack,CB_fVTPCallStateCallBack
{
    private static final String TAG = "LivePreviewManager";
    /**
     * Offset added to a window index to address that window's brother playback player. For
     * example, window 3's brother reports as 10003, and getRealIndex turns 10003 back into 3.
     * Callbacks with an index at or above this value are treated as playback results.
     */
    public static final int BASE_BROTHER_INDEX = 10000;
    
    /**
     * Also handed to the superclass in setCallBack. unInit sets it to null, so every use in this
     * class checks for null first.
     */
    private PreviewCallback mCallback;
    /**
     * Prefix for thumbnail snapshots taken when a stream starts; when it is null or empty,
     * onStreamPlayed takes no snapshot.
     */
    protected String mThumbCapturePath;
    
    /**
     * While true, both saveAllPlayer_phone and saveAllPlayers_pad return before writing anything,
     * so a push-opened session does not overwrite the saved layout.
     */
    private boolean mIsPushEvent = false;
    /**
     * When true, startTalk and stopTalk build VTO requests that carry mCallID (encoded as UTF-8
     * into 128 bytes) and mTarget.
     */
    private boolean mIsVTOPushEvent = false;
    private String mTarget = null;
    private String mCallID = null;
    private boolean mIsShowDeviceList = false;
    
    /**
     * True while the selected window shows instant playback through its brother camera.
     * realTimeFun sets it and stopPlaybackAndStartPreView clears it, so realTimeFun acts as a
     * toggle on this flag.
     */
    private boolean mIsPlayback = false;
    
    /**
     * Set from outside through setIsTalking; stopTalk sends nothing unless it is true.
     */
    private boolean mIsTalking = false;
    
    
    /**
     * Result codes of hasPTZPermission: HAS and NO come from a completed rights query, and ERROR
     * covers a missing device or a failed query.
     */
    public static final int PTZ_PERMISSION_HAS = 103;
    
    public static final int PTZ_PERMISSION_NO = 104;
    
    public static final int PTZ_PERMISSION_ERROR = 105;
    
    /**
     * Allows exactly one stream-type retry in handlePlaybackResult for each instant-playback
     * start; realTimeFun resets it to false.
     */
    private boolean mIsSecPlaybackReq = false;
    
    private boolean mIsViewMode = false;
    
    /**
     * Runs the timed PTZ pulses of the four-argument onPTZControl. Because unInit shuts it down, a
     * later submit is rejected by the executor.
     */
    private ExecutorService mExecutorService = null;

    /**
     * Uses -1 for "no playback window". playChannels and saveAndcloseAll_pad pass it to
     * stopPlaybackAndStartPreView, where it only reaches the callback's onChangeMenuState.
     */
    private int mPlaybackIndex=-1;
    
    /**
     * Both use -1 for "none". onDisconnect compares mTalkDeviceId with the lost device, and
     * onPlayerResult compares mTalkIndex with the window whose player reported type 1.
     */
    private int mTalkDeviceId=-1;
    
    private int mTalkIndex=-1;
    
    /**
     * Favorite view ids, one per page in view mode. The list passed to playViewChannels is stored
     * as-is, so exitViewMode's clear empties the caller's list as well.
     */
    private ArrayList<Integer> mViewIds;
    
    /**
     * Split count that was active before a one-window view page forced split 1; it starts at 4 and
     * is only overwritten when the old split was not already 1.
     */
    private int mBeforViewModeOne=4;
    
    private int mCurrentViewPage=0;
    
    /**
     * Channels of each view page, indexed like mViewIds. addViewChannel and removeViewChannel edit
     * the current page's list in place, and saveAllPlayers_pad writes these lists back.
     */
    private List<List<ViewChannel>> mViewChnArrays = new ArrayList<List<ViewChannel>>();
    
    /**
     * Window count of each view page, indexed like mViewIds; playChannelsByViewId and
     * switchViewPage read it.
     */
    private List<Integer> mViewSplits = new ArrayList<Integer>();
    
    public LivePreviewManager(Activity activity)
    {
        super(activity);

        
        // The toolbar image order is EPTZ, TALK, RECORD; every getToolBarImageIndex lookup in the
        // window-state methods depends on these three being registered.
        this.setToorBarImage(PlayerManager.TOOLBAR_IMAGE.EPTZ, PlayerManager.TOOLBAR_IMAGE.TALK, PlayerManager.TOOLBAR_IMAGE.RECORD);
       
        // Thread count scales with Define.CPU_NUMS; for example, 4 gives 12 worker threads.
        mExecutorService = Executors.newFixedThreadPool(3* Define.CPU_NUMS);
        INetSDK.SetDVRMessCallBack(this);
        // Records which instance owns the SDK message callback. When a newer instance takes
        // ownership, unInit on an older one leaves the callback in place.
        sMessCallBackOwner = this;
        EventBus.getDefault().register(this);
    }
    
    /**
     * Stores the push context used later by talk start and stop and by the save methods; call it
     * before startTalk so VTO requests carry the call id and target.
     */
    public void initPushData(boolean isPushEvent, boolean isVTOPushEvent, String target, String callID)
    {
        mIsPushEvent = isPushEvent;
        mIsVTOPushEvent = isVTOPushEvent;
        mTarget = target;
        mCallID = callID;
    }
    /**
     * 
     * @see com.mm.buss.playcontrol.PlayerManager#unInit()
     */
    @Override
    public void unInit()
    { 
        // Clears the SDK callback only when this instance still owns it. It then unregisters from
        // EventBus so onMessageEvent stops firing, lets queued PTZ tasks finish while refusing new
        // ones, drops the callback, and finally runs the superclass teardown.
        if (sMessCallBackOwner == this) INetSDK.SetDVRMessCallBack(null);
        EventBus.getDefault().unregister(this);
        mExecutorService.shutdown();
        mCallback = null;
        super.unInit();
    }

    public void setCallBack(PreviewCallback callback)
    {
        super.setCallBack(callback);
        mCallback = callback;
    }
    
    public void setThumbCapturePath(String path)
    {
        mThumbCapturePath = path;
    }
    
    public void setShowDevList(boolean isShow)
    {
        mIsShowDeviceList = isShow;
    }
    
    public boolean isPlayback()
    {
        return mIsPlayback;
    }
    
    public void setIsPlayback(boolean isPlayback)
    {
        mIsPlayback = isPlayback;
    }
    
    public void setIsTalking(boolean isTalking)
    {
        mIsTalking = isTalking;
    }
    
    public boolean isTalking()
    {
        return mIsTalking;
    }
    
    public void setTalkIndex(int talkIndex)
    {
        mTalkIndex = talkIndex;
    }
    
    public int getTalkIndex()
    {
        return mTalkIndex;
    }
    
    public void setTalkDeviceId(int deviceId)
    {
        mTalkDeviceId = deviceId;
    }
    
    public int getTalkDeviceId()
    {
        return mTalkDeviceId;
    }
    
    public int getPlaybackIndex()
    {
        return mPlaybackIndex;
    }
    
    public boolean isViewMode(){
        return mIsViewMode;
    }
    
    public void setPlaybackIndex(int playbackIndex)
    {
        mPlaybackIndex =  playbackIndex;
    }
    
    public ArrayList<Integer> getViewIds() {
        return mViewIds;
    }

    public List<List<ViewChannel>> getViewChnArrays() {
        return mViewChnArrays;
    }

    public List<Integer> getViewSplits() {
        return mViewSplits;
    }

    public int getCurrentViewPage() {
        return mCurrentViewPage;
    }

    
    public int getBeforViewModeOne(){
        return mBeforViewModeOne;
    }

    /**
     * Gives one channel id per camera in the window map, in the map's iteration order; if the same
     * channel is open in two windows, its id appears twice.
     */
    public ArrayList<Integer> getOpenChannels(){
        ArrayList<Integer> openChannels = new ArrayList<>();
        Map<Integer,Camera> allCameras = mPlayWindow.getAllCameras();
        Iterator iter = allCameras.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry<Integer,Camera> entry = (Map.Entry<Integer, Camera>) iter.next();
            Integer channelId = getChannelByWindowIndex(entry.getKey()).getId();
            openChannels.add(channelId);
        }
        return openChannels;
    }
    
    /**
     * Saves only the current page as a type-1 view. For example, page 2 with 4 cells covers
     * windows 8 up to, but not including, 12.
     */
    public void saveViewCollection(String viewName){
        int mCurrentPage = mPlayWindow.getCurrentPage();
        int mPageCellnum = mPlayWindow.getPageCellNumber();
        int startIndex = mPageCellnum * mCurrentPage;
        int endIndex = mPageCellnum * (mCurrentPage + 1);
        saveViewToDB(viewName, 1, startIndex, endIndex);
    }

    /**
     * Returns null outside view mode or for an empty window. Otherwise it returns the first
     * ViewChannel on the current view page whose channel id equals the window's channel, so a
     * channel repeated on one page always resolves to its first entry.
     */
    public ViewChannel getViewChannelByIndex(int index){
        ViewChannel queryChannel = null;
        if(mIsViewMode){
            if (mPlayWindow.isCameraExist(index)) {
                Channel channel = getChannelByWindowIndex(index);
                List<ViewChannel> viewChannels = mViewChnArrays.get(mCurrentViewPage);
                for(ViewChannel viewChannel:viewChannels){
                    if(viewChannel.getChannelId() == channel.getId()){
                        queryChannel = viewChannel;
                        break;
                    }
                }
            }
        }
        return queryChannel;
    }
    
    /**
     * Must run while the window still holds its camera, because the lookup goes through the
     * camera's channel; with no match the page list is left unchanged.
     */
    public void removeViewChannel(int winIndex){
        if(mIsViewMode){
            List<ViewChannel> viewChannels = mViewChnArrays.get(mCurrentViewPage);
            viewChannels.remove(getViewChannelByIndex(winIndex));
        }
    }
    
    /**
     * Adds an entry to the current view page using that page's view id and the device's real-play
     * stream type. winIndex is stored as the window number without conversion.
     */
    public void addViewChannel(int winIndex,int channelId){
        if(mIsViewMode){
            List<ViewChannel> viewChannels = mViewChnArrays.get(mCurrentViewPage);
            Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
            ViewChannel viewChannel = new ViewChannel(channelId,device.getId(),winIndex,StreamTypeUtils.getRealPlayType(device.getPreviewType()),mViewIds.get(mCurrentViewPage));
            viewChannels.add(viewChannel);
        }
    }

    /**
     * Inserts the FavoriteView first and only then reads the "view" sequence, so viewID is the id
     * just assigned; swapping these two steps would attach the channels to the wrong view. For
     * type 1 the stored position is taken from i modulo the cell count (cells 4, i = 9 gives 1),
     * while other types use i itself.
     */
    public void saveViewToDB(String viewName,int type,int startIndex,int endIndex){
        int mPageCellnum = mPlayWindow.getPageCellNumber();
        FavoriteView view = new FavoriteView(viewName, type, mPageCellnum);
        ViewManager.instance().addView(view);
        ArrayList<ViewChannel> viewChannels = new ArrayList<ViewChannel>();
        int viewID = DBHelper.instance().getSequence("view");
        
        // Windows with no camera or no matching channel are skipped, so the saved view can hold
        // fewer entries than the range it covered.
        for (int i = startIndex; i < endIndex; i++) {
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(i);
            if (camera == null) {
                continue;
            }
            Channel channel = getChannelByWindowIndex(i);
            if (channel == null) {
                continue;
            }

            int deviceID = channel.getdId();
            int i1;
            if(type==1){
                i1= i%mPageCellnum;
            }else{
                i1 = i;
            }
            int windowPosition = mPlayWindow.getWinPosition(i1);

            // A window currently showing playback is stored with the matching real-play stream
            // type, so restoring the view opens live video.
            int stream = camera.getStreamType();
            if (camera instanceof DirectPBCamera) {
                stream = StreamTypeUtils.getRealPlayTypeByPlayBackType(camera.getStreamType());
            }
            ViewChannel viewChannel = new ViewChannel(channel.getId(), deviceID, windowPosition, stream, viewID);
            viewChannels.add(viewChannel);
        }

        ViewChannelManager.instance().insertChannelsByViewid(viewID, viewChannels);
    }
    
    /**
     * Opens one window without stopping the others. If the channel is unknown it returns false
     * after onBeforPlay has already been called and without calling onAfterPlay.
     */
    public boolean playChannel(int winIndex,int channelID)
    {
        if(mCallback!=null)
        	mCallback.onBeforPlay(mPlayWindow.getSplitNumber(),mIsViewMode);
        
        Channel channel = ChannelManager.instance().getChannelByID(channelID);
        if (null == channel)
        {
            return false;
        }
        
        DirectRTCamera camera = transferDirCamera(channel);
        mPlayWindow.addCamera(winIndex, camera);
        
        PreviewWinCell cell = new PreviewWinCell();
        cell.setChannelId(channelID);
        // The cell keeps the channel id under this key; onMessageEvent and getPreviewWinCell read
        // it back by window index.
        mPlayWindow.addFlag(winIndex, "PREVIEW_WINCELL", cell);
        
        mPlayWindow.playAsync(winIndex);
        // Queues the channel with VKManager; a VKEvent with this channel id is later handled by
        // onMessageEvent.
        VKManager.getInstace().addTask(channelID);
        if(mCallback!=null)
            mCallback.onAfterPlay(mIsViewMode);
        return true;
    }
    
    /**
     * Replaces the whole layout: it leaves view mode, stops talk and any playback, stops the
     * current page and clears all cameras. It then places list entry i in window i and plays the
     * current page.
     */
    public void playChannels(List<Integer> channelIds)
    {
        if(mCallback!=null)
        	mCallback.onBeforPlay(mPlayWindow.getSplitNumber(),false);
        
        exitViewMode();
        stopTalk(true);
        stopPlaybackAndStartPreView(mPlaybackIndex,false);
        
        mPlayWindow.stopCurPageAsync();
        
        mPlayWindow.clearCameras();
        for (int i = 0; i < channelIds.size(); i++)
        {
            
            // An unknown channel leaves its window empty and later entries keep their positions;
            // for example, ids [5, missing, 7] fill windows 0 and 2.
            Channel channel = ChannelManager.instance().getChannelByID(channelIds.get(i));
            if (null == channel)
            {
            	continue;
            }
            
            DirectRTCamera directRTCamera = transferDirCamera(channel);
            mPlayWindow.addCamera(i, directRTCamera);
            
            PreviewWinCell cell = new PreviewWinCell();
            cell.setChannelId(channelIds.get(i));
            mPlayWindow.addFlag(i, "PREVIEW_WINCELL", cell);
            
            VKManager.getInstace().addTask(channelIds.get(i));
          
        }
        
        mPlayWindow.playCurPageAsync();
        if(mCallback!=null)
        	mCallback.onAfterPlay(false);
    }

    /**
     * Loads a saved page layout. Windows come from each ViewChannel's window number and streams
     * from its saved stream type, and the view id goes into the cell only in view mode, so
     * checkInCurrentViewPage can filter callbacks from other pages.
     */
    public void playChannelsByViewId(int split,boolean isViewMode,List<ViewChannel> viewChannels) {
        if(mCallback!=null)
            mCallback.onBeforPlay(split,isViewMode);

        if (mIsTalking)
        {
            stopTalk(true);
        }

        mPlayWindow.clearCameras();

        // A split of 1 is handled in two ways: in view mode the split itself becomes 1 (after
        // remembering the previous split), while outside view mode window 0 is maximized and the
        // existing split is kept.
        if(split==1){
            if(isViewMode){
                if(mPlayWindow.getSplitNumber()!=1){
                	mBeforViewModeOne = mPlayWindow.getSplitNumber();
                }
                mPlayWindow.setSplitMode(split);
            }else{
                mPlayWindow.maximizeWindow(0);
            }

        }else{
            mPlayWindow.setSplitMode(split);
        }

        int openLen = viewChannels.size();
        for (int i = 0; i < openLen; i++){
            ViewChannel viewChannel = viewChannels.get(i);
            Channel channel = ChannelManager.instance().getChannelByID(viewChannel.getChannelId());
            if (null == channel)
            {
                continue;
            }


            DirectRTCamera directRTCamera = transferDirCamera(channel);
            directRTCamera.setStreamType(viewChannels.get(i).getStream());
            mPlayWindow.addCamera(viewChannels.get(i).getWindowNum(), directRTCamera);

            PreviewWinCell cell = new PreviewWinCell();
            cell.setChannelId(channel.getId());
            if(isViewMode){
                cell.setViewId(viewChannel.getViewId());
            }
            mPlayWindow.addFlag(viewChannels.get(i).getWindowNum(), "PREVIEW_WINCELL", cell);

            VKManager.getInstace().addTask(channel.getId());

        }

        mPlayWindow.playCurPageAsync();

        if(mCallback!=null)
            mCallback.onAfterPlay(isViewMode);

    }

    /**
     * 播放视图集合
     * @param viewIds
     */
    public void playViewChannels(ArrayList<Integer> viewIds){
        // Entering view mode always starts at page 0, and initViewChannelArrays must fill the page
        // lists before page 0 is read. viewIds must not be empty, or mViewSplits.get(0) throws.
        mViewIds = viewIds;
        mIsViewMode = true;
        mCurrentViewPage = 0;
        initViewChannelArrays();
        playChannelsByViewId(mViewSplits.get(0),true,mViewChnArrays.get(0));
    }

    /**
     * 视图播放中左右滑动（即视图切页）
     * @param isHead
     */
    public void switchViewPage(boolean isHead){
        // Paging is allowed only when no window is maximized or when the current page's split is
        // 1, since such a page shows a single window anyway. isHead true moves one page back,
        // false one page forward, and nothing happens at either end.
        if (mIsViewMode && (!mPlayWindow.isWindowMaximized() || mViewSplits.get(mCurrentViewPage)==1)){
            if(!isHead){
                if (mCurrentViewPage < (mViewIds.size() - 1)){
                    mCurrentViewPage++;
                    playChannelsByViewId(mViewSplits.get(mCurrentViewPage),true,mViewChnArrays.get(mCurrentViewPage));
                }
            }else{
                if (mCurrentViewPage > 0){
                	mCurrentViewPage--;
                    playChannelsByViewId(mViewSplits.get(mCurrentViewPage),true,mViewChnArrays.get(mCurrentViewPage));
                }
            }
        }
    }

    /**
     * 是否有Pan/Tilt权限
     * 
     * @return
     */
    public int hasPTZPermission()
    {
        // Queries the "MPTZ" right for the selected window's device user. An error code of -7777
        // in the output keeps PTZ_PERMISSION_ERROR; any other outcome maps the boolean result to
        // HAS or NO.
        int ret = PTZ_PERMISSION_ERROR;
        Device device = getDevcieByCurWindow();
        if (device != null)
        {
            IN_QueryRights sIn = new IN_QueryRights();
            sIn.nUserName = device.getUserName();
            sIn.right = new String("MPTZ");
            
            OUT_QueryRights sOut = new OUT_QueryRights();
            LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
            long handle = loginHandle.handle;
            boolean bRet = CommonConfigServer.instance().queryPTZRights(handle, sIn, sOut);
            if (sOut.nErrorCode != -7777)
            {
                ret =  bRet ? PTZ_PERMISSION_HAS : PTZ_PERMISSION_NO;
            }

        }
        return ret;
    }
    
    /**
     * Returns 0 on success. If the login handle is 0 it returns the login's error code without
     * contacting the device; if the control call fails it releases the device's login and returns
     * INetSDK.GetLastError().
     */
    public int unLock(Device device, String targetID, int channelNum)
    {
        int errorCode = 0;
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        if(loginHandle.handle == 0)
        {
            return loginHandle.errorCode;
        }
        
        LogHelper.d("door", "开锁,targetID： " + targetID + ",channelNum:" + channelNum, null);
        
        NET_CTRL_ACCESS_OPEN objControl= new NET_CTRL_ACCESS_OPEN();
        objControl.nChannelID = channelNum; 
        objControl.szTargetID = targetID;
            
        boolean success = INetSDK.ControlDevice(loginHandle.handle, 254, objControl, 5000);
        if(success)
        {
            LogHelper.d("door", "开锁成功", null);
        }
        else
        {
            LogHelper.d("door", "开锁失败", null);
            LoginManager.instance().release(String.valueOf(device.getId()));
            errorCode = INetSDK.GetLastError();
        }
        
        return errorCode;
    }
    
    /**
     * Returns null for a window that was never given a PreviewWinCell flag.
     */
    public PreviewWinCell getPreviewWinCell(int winIndex)
    {
        return (PreviewWinCell) mPlayWindow.getFlag(winIndex, "PREVIEW_WINCELL");
    }
    
    /**
     * Sets the open state and stops all three toolbar flashes; showWaitingWindow and
     * showRefreshingWindow follow the same pattern with their own icon mode.
     */
    public void showOpenWindow(int winIndex)
    {
        
        setIconMode( WIN_STATES.NORMAL, winIndex, null);
        
        //关闭录像闪动
        mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
        //关闭语音对讲闪动
        mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IWindowComponent.FlashMode.Normal);
        //关闭电子放大闪动
        mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
    }
    
    /**
     * Sets the playing state and then sets each of the RECORD, TALK and EPTZ flashes on or off to
     * match the window's actual record, talk and EPTZ state.
     */
    public void showPlayingWindow(int winIndex)
    {
        setIconMode( WIN_STATES.PLAYING, winIndex, null);
        
        // 如果正在录像则闪动录像按钮
        if(mPlayWindow.isRecording(winIndex))
        {
            mPlayWindow.startToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
        }
        else
        {
            mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
        }
        
        // 如果正在语音对讲则闪动语音对讲按钮
        if(isTalking(winIndex))
        {
            mPlayWindow.startToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IWindowComponent.FlashMode.Normal);
        }
        else
        {
            mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IWindowComponent.FlashMode.Normal);
        }
        
        // 如果正在电子放大则闪动电子放大按钮
        if(isEPTZing(winIndex))
        {
            mPlayWindow.startToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
        }
        else
        {
            mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
        }
    }
    
    public void showWaitingWindow(int winIndex)
    {
        setIconMode( WIN_STATES.PROGRESS, winIndex, null);
        
        //关闭录像闪动
        mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
        //关闭语音对讲闪动
        mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IWindowComponent.FlashMode.Normal);
        //关闭电子放大闪动
        mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
    }
    
    public void showRefreshingWindow(int winIndex)
    {
        LogHelper.i("info", "showRefreshingWindow", null); 
        setIconMode( WIN_STATES.REFRESH, winIndex, null);
        
        //关闭录像闪动
        mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
        //关闭语音对讲闪动
        mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IWindowComponent.FlashMode.Normal);
        //关闭电子放大闪动
        mPlayWindow.stopToolbarBtnFlash(winIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
    }
    
    /**
     * A negative channel number selects a split channel. With preview number 4 the stream type is
     * 7 and the channel is (-num-1)*4; otherwise the stream type is 10 and the channel is
     * (-num-1)*16. For example, num -2 with preview number 4 gives channel 4. A non-negative
     * number is used directly, with the device's real-play stream type.
     */
    private DirectRTCamera transferDirCamera(Channel channel)
    {
        DirectRTCamera camera = new DirectRTCamera();
        Device device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
        LogHelper.d(TAG, "设备ID："+device.getId(), null);
        LoginParam loginParam = LoginModule.instance().getLoginParam(device);
        camera.loginParam = loginParam;
        if(channel.getNum()<0)
        {
        	// 负数通道号对应分割通道
        	if(channel.getPreviewNo() == 4)
        	{
        		camera.streamType = 7;
        		camera.channel = (-channel.getNum()-1)*4;
        	}
        	else
        	{
        		camera.streamType = 10;
        		camera.channel = (-channel.getNum()-1)*16;
        	}

        	
        }
        else
        {
        	camera.channel = channel.getNum();
        	camera.streamType = StreamTypeUtils.getRealPlayType(device.getPreviewType());
        }
        return camera;
    }
    
    /**
     * Does nothing when the cell count is unchanged. After a change the layout is saved, in pad
     * form when mClientType is 1 and in phone form otherwise; an empty layout is not saved because
     * checkHasCamera is true.
     */
    public void setSplitMode(int mode)
    {
    	
    	int  preSplite = mPlayWindow.getPageCellNumber();

		if(preSplite == mode)
		{
			return;
		}
		

		mPlayWindow.setSplitMode(mode);
		
		if(mClientType == 1)
		{
    		saveAllPlayers_pad(true);
    	}
		else
		{
			saveAllPlayer_phone(true);
		}
	
		
    }
    
    /**
     * Refreshes the icons of page curPage. For example, split 4 and page 1 visit positions 4 to 7,
     * each mapped to its window through getWinIndex. Empty windows show nothing for local channels
     * and the open state otherwise. Player status 0 maps to playing, 1 and 4 to refreshing, 3 to
     * waiting, and anything else to open.
     */
    public void initWindowComponent(int curSplit,int curPage,boolean isLocalChannels)
    {
        int startIndex, endIndex;
        
        startIndex = curSplit * curPage;
        endIndex = curSplit * (curPage + 1);
        // Audio is opened for the selected window before the loop, whatever that window's state.
        openAudio(mPlayWindow.getSelectedWindowIndex());
        int index = 0;
        for (int i = startIndex; i < endIndex; i++)
        {
        	index = mPlayWindow.getWinIndex(i);
            if (mPlayWindow.getCamera(index) == null)
            {
            	if(isLocalChannels)
            	{
            		setIconMode( WIN_STATES.NONE, index, null);
            	}
            	else
            	{
            		showOpenWindow(index);
            	}
           
            } 
            else
            {
                switch (mPlayWindow.getPlayerStatus(index))
                {
                    case 0:
                    	showPlayingWindow(index);                    
                        break;
                    case 1:
                    	showRefreshingWindow(index); 
                       
                        break;
                    case 3:
                    	showWaitingWindow(index); 
                        
                        break;
                    case 4:
                    	showRefreshingWindow(index); 
                       
                        break;
                    default:
                        showOpenWindow(index); 
                        break;
                }
            }
        }
    }
    
    /**
     * Toggles instant playback on the selected window. If playback is on, it returns to live
     * preview. If the live stream is playing, it plays the last playTime units before the window's
     * current time through a brother DirectPBCamera. Otherwise nothing happens.
     */
    public void realTimeFun(int playTime)
    {
        int curIndex = mPlayWindow.getSelectedWindowIndex();
        DirectBaseCamera realTimeCamera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
        if (realTimeCamera == null)
        {
            return;
        }
        

        
        //关闭电子放大闪动
        if(isEPTZing(curIndex))
        {
          mPlayWindow.stopToolbarBtnFlash(curIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
        }
        
       
        if(mIsPlayback)
        {
            LogHelper.d("playback","关闭即时回放，跳转到监视", null); 
            stopPlaybackAndStartPreView(curIndex,true);
            
        }
        else
        {
        	// Playback starts only from a window whose live stream is already playing; otherwise
        	// the call has no effect.
        	if(mPlayWindow.isStreamPlayed(curIndex))
	        {   
        	   LogHelper.d("playback","开始即时回放：", null); 
	        	mIsPlayback = true;
	        	mIsSecPlaybackReq = false;
	        	mPlaybackIndex = -1;
	        	if(mCallback !=null)
	        	{
	        		mCallback.onChangeMenuState(true, curIndex);
	        	}
	        	
	        	// The first start builds a brother camera that copies the live camera's login,
	        	// channel and encryption; later starts reuse the existing brother and only rewrite
	        	// its time range and stream type.
	        	Camera broCamera = mPlayWindow.getBrotherCamera(curIndex);
	        	long currentTime = mPlayWindow.getCurTime(curIndex);
	        	
	        	if(broCamera == null)
	        	{
	        	    LogHelper.d("playback","第一次即时回放，添加Brothercamera", null);
	        	    DirectPBCamera playbackCamera = new DirectPBCamera();
	        	    playbackCamera.loginParam = realTimeCamera.loginParam;
	        	    playbackCamera.channel = realTimeCamera.channel;
	        	    playbackCamera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(realTimeCamera.getStreamType());
	        	    
	        	    // Times are in the same unit as getCurTime, which the log line multiplies by
	        	    // 1000 to get Date milliseconds. For example, current time 1000 and playTime
	        	    // 30 give the range 970 to 1000.
	        	    playbackCamera.beginTime =currentTime - playTime;
	        	    playbackCamera.endTime = currentTime;
	        	    
	        	    Date startTime = new Date(((currentTime - playTime)* 1000l));
	                Date endTime = new Date(1000l* currentTime);
	                LogHelper.d("playback","时间为："+startTime.toGMTString()+"----"+endTime.toGMTString(), null); 
	        	    playbackCamera.setEncrypt(realTimeCamera.isEncrypt());
	        	    playbackCamera.setPsk(realTimeCamera.getPsk());
	        	    mPlayWindow.addBrotherCamera(curIndex, BASE_BROTHER_INDEX, playbackCamera);
	        	    
	        	}
	        	else
	        	{
	        	    LogHelper.d("playback","即时回放，修改Brothercamera时间", null); 
                    DirectPBCamera playbackCamera = (DirectPBCamera) broCamera;
                    // These Time objects are built only for the log line below.
                    Time beginTime = new Time(mPlayWindow.getCurTime(curIndex) - playTime);
                    Time endTime = new Time(mPlayWindow.getCurTime(curIndex));
                    
                    
                    playbackCamera.beginTime = mPlayWindow.getCurTime(curIndex) - playTime;
                    playbackCamera.endTime = mPlayWindow.getCurTime(curIndex);
                    playbackCamera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(realTimeCamera.getStreamType());
                   
	        	    LogHelper.d("playback","时间为："+beginTime.toString()+"----"+endTime.toString()+"-----码流："+ playbackCamera.streamType, null);
	        	    playbackCamera.setEncrypt(realTimeCamera.isEncrypt());
	        	    playbackCamera.setPsk(realTimeCamera.getPsk());
	        	    mPlayWindow.addBrotherCamera(curIndex, BASE_BROTHER_INDEX, playbackCamera);
	        	}
	        	
                // Switches the window to the brother player before playing, so playAsync starts
                // the playback camera rather than the live one.
                mPlayWindow.switchPlayer(curIndex, true);
                mPlayWindow.playAsync(curIndex);
	        	 
	        	
	        }
        }
    }
    
	/**
	 * Same mapping as getRealIndex: 10003 becomes 3, and indexes below 10000 are returned
	 * unchanged.
	 */
	public int getWindowIndexByIndex(int index) {
		if (index >= BASE_BROTHER_INDEX) {
			return index - BASE_BROTHER_INDEX;
		} else {
			return index;
			
		}
	}
    
    
    /**
     * Does nothing unless playback is active. With isPreView true it switches the window back to
     * the live player and restarts it; with false the player is left as it is, which callers use
     * before closing or replacing windows.
     */
    public void stopPlaybackAndStartPreView(int winIndex,boolean isPreView)
    {
      
        if(mIsPlayback)
        {
            LogHelper.d("playback","关闭即时回放", null);
            if(mCallback != null)
            {
                mCallback.onChangeMenuState(false, winIndex);
            }
            mIsPlayback = false;
            mPlaybackIndex = -1;   
            stopSnapShoting();
            if(isPreView){
            	mPlayWindow.switchPlayer(winIndex, true);
                mPlayWindow.playAsync(winIndex);
            }
            
        }
        
    }

    /**
     * Sends one PTZ command with the given stop flag, only for a window with a camera while
     * isPlaying() holds, and releases the login afterwards.
     */
    public void onPTZControl(int index, int control, byte param1, byte param2, boolean bStop)
    {
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
        if (camera == null || !isPlaying())
            return;

        LoginHandle loginHandle = getLoginHandleByIndex(index, 0);
        // 当前登录ID无效
        if (loginHandle == null || loginHandle.handle == 0)
            return;

        INetSDK.SDKPTZControl(loginHandle.handle, camera.getChannel(), control, param1, param2, (byte)0, bStop);
        LoginManager.instance().release(loginHandle.deviceId);
    }

    /**
     * Sends the same command as a pulse, start and then stop after 200 ms, on the executor so the
     * caller is not blocked by the sleep. Camera and stream state are checked when the task runs,
     * not when it is submitted.
     */
    public void onPTZControl(final int index, final int control, final byte param1, final byte param2)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
                if (camera == null 
                    || !mPlayWindow.isStreamPlayed(index))
                    return;

                LoginHandle loginHandle = getLoginHandleByIndex(index, 0);
                // 当前登录ID无效
                if (loginHandle == null || loginHandle.handle == 0)
                    return;

                INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, control, param1, param2, (byte)0, false);
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, control, param1, param2, (byte)0, true);
                LoginManager.instance().release(loginHandle.deviceId);

            }
        };

        Future<?> ret = mExecutorService.submit(runnable);
        LogHelper.i(TAG, "executorService.submit ret:" + ret, null);
    }
    
    /**
     * Keeps a single MemoryChannel record holding the cell count and the channel ids of all open
     * cameras, adding the record when none exists and updating it otherwise. It does nothing
     * during a push session, or when checkHasCamera is set and no camera is open.
     */
    public void saveAllPlayer_phone(boolean checkHasCamera)
    {
        if(checkHasCamera)
        {
            if(mPlayWindow.isCameraMapEmpty())
            {
                return;
            }
        }
        
        if(mIsPushEvent)
        {
            return;
        }
        
        MemoryChannel memoryChannel = new MemoryChannel();

        int split = mPlayWindow.getPageCellNumber();
        memoryChannel.setSplite(split);

        List<Integer> channelIds = new ArrayList<Integer>();
        Map<Integer, Camera> allCameras = mPlayWindow.getAllCameras();
        Set<Integer> keys = allCameras.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext())
        {
            int key = (int)it.next();
            Channel channel = cameraToChannel((DirectBaseCamera) allCameras.get(key));
            if (channel != null)
                channelIds.add(channel.getId());
        }
        memoryChannel.setChannelIds(channelIds);

        if (MemoryChannelManager.instance().getMemoryChannel() == null)
            MemoryChannelManager.instance().addMemoryChannel(memoryChannel);
        else
            MemoryChannelManager.instance().upDateMemoryChannel(memoryChannel);
    }
    
    /**
     * 注意：该方法最好在对界面数据操作之前调用，否则保存到数据库的视图数据可能不准确
     * @param checkHasCamera
     */
    public void saveAllPlayers_pad(boolean checkHasCamera)
    {
        // Deletes every type-2 view before writing, so each save fully replaces the previous pad
        // layout.
        if(checkHasCamera)
        {
            if(mPlayWindow.isCameraMapEmpty())
            {
                return;
            }
        }
        
        if(mIsPushEvent)
        {
            return;
        }
        ViewManager.instance().delViewByType(2);
        // In view mode, one type-2 view is written per page. A page with no channels still gets a
        // view created, which is then deleted by its fresh id, so no empty views remain.
        if (mIsViewMode){
            for (int i=0;i<mViewSplits.size();i++){
                String viewName = "" + System.currentTimeMillis();
                FavoriteView view = new FavoriteView(viewName, 2, mViewSplits.get(i));
                ViewManager.instance().addView(view);
                int viewID = DBHelper.instance().getSequence("view");
                List<ViewChannel> viewChannels = mViewChnArrays.get(i);
                if(viewChannels.size()==0){
                    ViewManager.instance().delViewById(viewID);
                }else{
                    ViewChannelManager.instance().insertChannelsByViewid(viewID, viewChannels);
                }
            }
        }else if(mPlayWindow.getAllCameras().size()>0){
        	 String viewName = "" + System.currentTimeMillis();
             // Outside view mode, windows 0 up to (pageCount + 1) times the cell count are saved;
             // for example, pageCount 1 and 4 cells save windows 0 to 7.
             saveViewToDB(viewName, 2,0,(mPlayWindow.getPageCount()+1) * mPlayWindow.getPageCellNumber());
        }
    }

    /**
     * Pad toggle: in view mode it always closes everything. Otherwise it reopens the saved type-2
     * layout when no camera is open, and closes everything when any is.
     */
    public void memorySwitchFun() {
        if(mIsViewMode){
            saveAndcloseAll_pad();
        }else {
            if (mPlayWindow.isCameraMapEmpty()) {
                openAllChannel_Pad();
            } else {
                saveAndcloseAll_pad();
            }
        }
    }

    /**
     * Saves before closeAll, while the cameras are still in the window map; in the reverse order
     * there would be nothing left to save.
     */
    public void saveAndcloseAll_phone(){
        saveAllPlayer_phone(true);
        super.closeAll();
        if (mCallback != null) {
            mCallback.onCloseAll();
        }
    }

    /**
     * Stops talk, snapshots and playback (without restarting live preview) and leaves view mode
     * before closing all windows.
     */
    public void saveAndcloseAll_pad(){
    	
    	
        stopTalk(true);
        stopSnapShoting();
        stopPlaybackAndStartPreView(mPlaybackIndex,false);
        exitViewMode();
        super.closeAll();
        if (mCallback != null) {
            mCallback.onCloseAll();
        }
    }

    public boolean hasViewChannel(){
        for (List<ViewChannel> viewChannels:mViewChnArrays){
            if (viewChannels.size() > 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the three page lists together so their indexes stay aligned; mCurrentViewPage is not
     * reset here, and playViewChannels sets it to 0 on the next entry.
     */
    public void exitViewMode(){
        if(mIsViewMode){
            mViewIds.clear();
            mViewChnArrays.clear();
            mViewSplits.clear();
            mIsViewMode = false;
        }
    }

    /**
     * With no saved type-2 view nothing happens. A single view is replayed outside view mode using
     * its window count, and several views enter view mode with one page per view.
     */
    private void openAllChannel_Pad(){
        List<FavoriteView> views = ViewManager.instance().getViewsByType(2);
        if(views.size()==0){
            return;
        }else if(views.size()==1){
            FavoriteView historyView = views.get(0);
            List<ViewChannel> viewChannels = ViewChannelManager.instance().getChannelsByViewId(historyView.getId());
            playChannelsByViewId(historyView.getWinowdCount(),false,viewChannels);
        }else{
            ArrayList<Integer> viewIds = new ArrayList<Integer>();
            for (FavoriteView view:views){
                viewIds.add(view.getId());
            }
            playViewChannels(viewIds);
        }
    }

    /**
     * Phone toggle: with no open camera it restores the MemoryChannel record, and otherwise it
     * saves and closes. A record with no channel ids triggers onAutoTalkStop(0) instead of
     * playing.
     */
    public void memorySwitchFun_phone() {
        if (mPlayWindow.getAllCameras().size() == 0) {
            MemoryChannel memoryChannel = MemoryChannelManager.instance().getMemoryChannel();
            if (memoryChannel == null) {
                return;
            }

            int split = memoryChannel.getSplite();
            List<Integer> channelIds = memoryChannel.getChannelIds();
            if (channelIds.size()==0){
                if(mCallback!=null){
                    mCallback.onAutoTalkStop(0);
                }
            }else{
                if (mCallback != null)
                    mCallback.onChangeSplit(split);
                playChannels(channelIds);
            }

        } else {
            saveAndcloseAll_phone();
        }
    }
    
    
    /**
     * Resolves the device from the camera's login parameters, whose deviceID string is parsed as
     * an int, and returns null for an empty window.
     */
    private LoginHandle getLoginHandleByIndex(int index, int type)
    {
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
        if (camera == null)
        {
            return null;
        }
        
        Device device = DeviceManager.instance().getDeviceByID(Integer.parseInt(camera.loginParam.deviceID));
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        return loginHandle;
    }
    
    /**
     * Accepts brother indexes as well. The window counts as visible when its position falls inside
     * the current page; for example, page 1 with 4 cells accepts positions 4 to 7.
     */
    public boolean checkInCurrentPage(int index)
    {
    	int winIndex = getRealIndex(index);
        if(null==mPlayWindow.getCamera(winIndex)){
        	return false;
        }else{

        	
            int position = mPlayWindow.getWinPosition(winIndex);
        	
        	int currentPage = mPlayWindow.getCurrentPage();
        	int pageNumber = mPlayWindow.getPageCellNumber();
        	
            if(position >= currentPage*pageNumber && position < (currentPage+1)*pageNumber){
                return true;
            }else{
                return false;
            }
        }
    }
  
    /**
     * A view id of -1, or being outside view mode, always passes; otherwise the id must equal the
     * current page's view id.
     */
    private boolean checkInCurrentViewPage(int viewId){
        boolean checkResult = true;
        if (viewId!=-1&&mIsViewMode){
            LogHelper.d("LivePreviewManager", "当前为视图模式，player的 ViewId："+viewId, null);
            LogHelper.d("LivePreviewManager", "当前为视图模式，当前视图页的 ViewId："+String.valueOf(mViewIds.get(mCurrentViewPage)), null);
            checkResult = (viewId == mViewIds.get(mCurrentViewPage));
        }else{
        	checkResult = true;
        }
        return checkResult;
    }
    
    
    public boolean isInCurrentViewPage(int winIndex,int viewId){
        
        boolean isInCurPage  = checkInCurrentPage(winIndex);
       	boolean isInCurrentViewPage = checkInCurrentViewPage(viewId);
       	return isInCurPage&&isInCurrentViewPage;
    	
    }

    /**
     * Returns true as soon as any window on the current page holds a camera.
     */
    public boolean hasPlayerInCurrentPage(){
        int currentPage = mPlayWindow.getCurrentPage();
        int split = mPlayWindow.getPageCellNumber();
        int startIndex = split * currentPage;
        int endIndex = split*(currentPage+1);
        int index = 0;
        boolean hasChannel = false;
        for(int i=startIndex;i<endIndex;i++){
        	index = mPlayWindow.getWinIndex(i);
            if(mPlayWindow.isCameraExist(index)){
                hasChannel = true;
                break;
            }
        }
        return hasChannel;
    }
    
    
    public boolean isRecording()
    {
        int index = mPlayWindow.getSelectedWindowIndex();
        return mPlayWindow.isRecording(index);
    }
    
    
    /**
     * Reads the per-window talk flag from the cell, which is separate from the manager-wide
     * mIsTalking.
     */
    public boolean isTalking(int winIndex)
    {
        PreviewWinCell previewWinCell = getPreviewWinCell(winIndex);
        if(previewWinCell == null)
        {
            return false;
        }
        else
        {
            return previewWinCell.isTalking();
        }
    }
    
    public int getRealIndex(int index)
    {
        if (index >= BASE_BROTHER_INDEX)
        {
            return index - BASE_BROTHER_INDEX;
        }
        else
        {
            return index;
        }
    }
    
    public Device getDevcieByCurWindow()
    {
        return getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
    }
    
    /**
     * Returns null for an empty window; otherwise the camera's login parameter deviceID is parsed
     * and looked up.
     */
    public Device getDevcieByWindowIndex(int index)
    {
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
        
        if (camera == null)
        {
            return null;
        }

    	int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        
        Device device = DeviceManager.instance().getDeviceByID(deviceId);
        return device;
    }
    
    /**
     * Marks the current-page windows of the disconnected device. Each message carries the window
     * index under "num" and the view id when there is one.
     */
    private void disconnect(int deviceID)
    {
        

            // Only the current page is scanned, so windows of this device on other pages are not
            // marked.
            int mCurrentPage = mPlayWindow.getCurrentPage();

            int mPageCellnum = mPlayWindow.getPageCellNumber();

            int startIndex = mPageCellnum * mCurrentPage;
            int endIndex = mPageCellnum * (mCurrentPage + 1);
            
            for (int i = startIndex; i < endIndex; i++) 
            {
                
                int winIndex = mPlayWindow.getWinIndex(i);
                
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
                // The device id is compared only after isCameraExist succeeds, because the &&
                // stops before the camera is dereferenced.
                if ( mPlayWindow.isCameraExist(winIndex) && deviceID == Integer.parseInt(camera.loginParam.deviceID))
                {
                    // Both branches post message 123 with the window index and, when present, the
                    // view id, so receivers can ignore windows from other view pages.
                    Integer viewId = getPreviewWinCell(winIndex).getViewId();
                    Channel channel = getChannelByWindowIndex(winIndex);
                    if (null == channel)
                    {
                        Bundle b = new Bundle();
                        b.putInt("num", winIndex);
                        if(viewId !=null){
                            b.putInt("viewId",viewId);
                        }
                        String error = mActivity.getString(R.string.push_chn_not_exist);
                        b.putString("textName", error);
                        postMessage(123, b);
                    }
                    else
                    {
                         // Stops the stream and leaves fish-eye mode before posting the
                         // disconnected text, which reads "disconnected - device-channel".
                         mPlayWindow.stopAsync(winIndex);
                        exitFishEyeMode(true);
                        Device device = DeviceManager.instance().getDeviceByID(channel.getdId());
                        String devName = device.getDeviceName();
                        String chnName = channel.getName();
                        String textName = devName + "-" + chnName;
                        
                        Bundle b = new Bundle();
                        b.putInt("num", winIndex);
                        if(viewId !=null){
                            b.putInt("viewId",viewId);
                        }
                        b.putString("textName",  mActivity.getString(R.string.dev_state_disconnected)+" - " + textName);
                        postMessage(123, b);
                    }
                    
                    
                }
                
            }
       
        
    }
    
    /**
     * Device and channel come from the selected window, while winIndex only goes into mIndex.
     * Audio is stopped first. For a VTO push the call id is attached, talk goes to the channel
     * only when the device has VTO, more than one channel and a VTO channel, and this object
     * receives call-state changes.
     */
    public void startTalk(int winIndex)
    {
        //停止音频
        stopAudio();
        //设备登入是否为VTO
        Device device = getDevcieByCurWindow();
        //通道是否为VTO
        Channel channel = getChannelByCurWindow();
        IN_StartTalkParam inTalkParam = new IN_StartTalkParam();
        inTalkParam.mIndex = winIndex;
        inTalkParam.mLoginDevice = device;
        //如果是从推送进来的
        if(mIsVTOPushEvent)
        {
            inTalkParam.mIsVTO = true;
            if(mCallID !=null){
                inTalkParam.mCallID = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
            }
            if(device.isHasVTO() && device.getChannelCount()>1 && channel.isVTO()){
                inTalkParam.mTalkWithChannel = true;
                inTalkParam.mTargetID = mTarget;
            }else{
                inTalkParam.mTalkWithChannel = false;
            }
            inTalkParam.mCallStateCallBack = this;
        }
        else
        {
            inTalkParam.mIsVTO = false;
            inTalkParam.mTalkWithChannel = false;
        }
        
        TalkModule.instance().startTalk(inTalkParam);
    }
    
    
    /**
     * Sends a stop request only while mIsTalking is true. The VTO fields, including the disconnect
     * flag, are set only in a VTO push session; mTarget is always attached.
     */
    public void stopTalk(boolean isDisConnect)
    {
        if(mIsTalking)
        {
            IN_StopTalkParam stopTalkParam = new IN_StopTalkParam();
            stopTalkParam.mTargetID = mTarget;
            if(mIsVTOPushEvent)
            {
                stopTalkParam.mIsDisConnect = isDisConnect;
                if(mCallID !=null){
                    stopTalkParam.mCallId = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
                }
                stopTalkParam.mIsVTO = true;
            }
            TalkModule.instance().stopTalk(stopTalkParam);
        }
        
    }
    
    /**
     * Result 1 posts MSG_PLAY_SUCCUSS and opens audio when this is the selected window. Any other
     * code posts MSG_PLAY_FAIL with the error text from ErrorHelper placed before the
     * device-channel name; both messages carry the window, view id and code.
     */
    private void handlePreviewResult(int windowIndex, Integer viewId, String textName, int reultCode)
    {
        if (reultCode == 1)
        {
            Bundle b = new Bundle();
            b.putInt("num", windowIndex);
            if(viewId != null){
                b.putInt("viewId", viewId);
            }
            b.putString("textName", "" + textName);
            b.putInt("code", reultCode);
            postMessage(MSG_PLAY_SUCCUSS, b);
            
            if (mPlayWindow.getSelectedWindowIndex() == windowIndex)
            {
                openAudio(windowIndex);
            }
        }
        else
        {
            // 查询错误信息
            String strError = ErrorHelper.getError(reultCode, mActivity);
            Bundle b = new Bundle();
            b.putInt("num", windowIndex);
            if(viewId != null){
                b.putInt("viewId", viewId);
            }
            b.putString("textName",  strError + " - " + textName);
            b.putInt("code", reultCode);
            postMessage(MSG_PLAY_FAIL, b);
        }
    }
    
    /**
     * Result 1 posts message 104. Code -2147483624 triggers one retry with the other stream type.
     * Any other code, or a second occurrence of that code, posts message 105 with the error text.
     */
    private void handlePlaybackResult(final int windowIndex, Integer viewId, String textName,int reultCode)
    {
        
        if (reultCode == 1)
        {
            Bundle b = new Bundle();
            b.putInt("num", windowIndex);
            b.putString("textName", "" + textName);
            if(viewId != null){
                b.putInt("viewId",viewId);
            }
            postMessage(104, b);
            
            if (mPlayWindow.getSelectedWindowIndex() == windowIndex)
            {
                openAudio(windowIndex);
            }
        }
        else if ( reultCode == -2147483624 && !mIsSecPlaybackReq)
        {
            // The flag is set before retrying, so a second failure with the same code falls
            // through to the error branch instead of looping.
            mIsSecPlaybackReq = true;

            DirectPBCamera broCamera = (DirectPBCamera) mPlayWindow.getCamera(windowIndex);
            LogHelper.d("playback","即时回放，切换码流", null);
            // Swaps stream type 1 and 2 in both directions, so a camera on 1 retries on 2 and any
            // other type retries on 1. The cast requires the window's current camera to be a
            // DirectPBCamera.
            broCamera.setStreamType(broCamera.getStreamType() == 1 ? 2 : 1);
            mPlayWindow.switchPlayer(windowIndex,false);
            mPlayWindow.addBrotherCamera(windowIndex,BASE_BROTHER_INDEX,broCamera);
            mPlayWindow.switchPlayer(windowIndex,false);
            
            mActivity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // The retry start is posted to the UI thread.
                    mPlayWindow.playAsync(windowIndex);
                }
            });

        }
        else
        {
            String strError = ErrorHelper.getError(reultCode, mActivity);
            Bundle b = new Bundle();
            b.putInt("num", windowIndex);
            if(viewId != null){
                b.putInt("viewId",viewId);
            }
            b.putString("textName", strError + " - " + textName);
            b.putString("error", strError);
            postMessage(105, b);
        }
    }
    
    /**
     * Type 1 results are handled on mHandler: they stop talk if this window is talking, end
     * instant playback when the report comes from a brother player, and stop the EPTZ flash. Other
     * types name the device and channel and route to the playback or preview handler depending on
     * whether the index carries the brother offset.
     */
    @Override
    public void onPlayerResult(final int index, int resultCode, int type)
    {
        LogHelper.d(TAG, "onPlayerResult:" + index + ",type:" + type, null);
        final int windowIndex = getRealIndex(index);
        
        if(type == 1)
        {
            mHandler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    if (mTalkIndex == windowIndex) {
                        stopTalk(false);
                    }
                    if (index >= BASE_BROTHER_INDEX && mIsPlayback)
                    {
                    	stopPlaybackAndStartPreView(windowIndex,false);
                        mPlayWindow.switchPlayer(windowIndex,false);
                    }
                    mPlayWindow.stopToolbarBtnFlash(windowIndex, getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);

                }
            });
        }
        else
        {
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
        if (camera == null)
        {
            return;
        }
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);

        Channel channel = cameraToChannel(camera);
        if(channel == null)
        {
            // A camera whose channel no longer exists gets a plain failure message, and no further
            // routing happens.
            postMessage(MSG_PLAY_FAIL, windowIndex, mActivity.getString(R.string.push_chn_not_exist));
            return;
        }

        Device device = DeviceManager.instance().getDeviceByID(deviceId);
        String devName = device.getDeviceName();
        String chnName = channel.getName();
        String textName = devName + "-" + chnName;
        Integer viewId = getPreviewWinCell(windowIndex).getViewId();
        if(viewId ==null)
            LogHelper.d(TAG, "当前回调不为视图模式", null);
        else
            LogHelper.d(TAG, "当前回调为视图模式,Viewid:"+viewId, null);
        
        if (index >= BASE_BROTHER_INDEX)
        {
            handlePlaybackResult(windowIndex, viewId, textName, resultCode);
        }
        else
        {
            handlePreviewResult(windowIndex, viewId, textName, resultCode);
        }
        }
    }
    
    /**
     * Playback finishing returns the window to live preview on mHandler;
     * stopPlaybackAndStartPreView does nothing if playback has already ended.
     */
    @Override
    public void onPlayFinished(final int winIndex)
    {
        super.onPlayFinished(winIndex);
        mHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                int windowIndex = getRealIndex(winIndex);
                LogHelper.d("playback", "即时回放结束回调，跳转到监视", null);
                stopPlaybackAndStartPreView(windowIndex,true);
            }
        });
        
    }

    @Override
    public void onRecordStop(int winIndex, int error)
    {
        // PlayerManager.onRecordStop already tells the callback.
        super.onRecordStop(winIndex, error);
    }


    
    /**
     * The return value is true for each handled command and false otherwise. Commands 12291 and
     * 12299 are passed to the callback's auto-talk methods.
     */
    @Override
    public boolean invoke(int command, long loginHandle, Object objectInfo, String pchDVRIP, int nDVRPort)
    {
        LogHelper.d("door", "异常回调:" + command, null);
        boolean bContinue = false;
        if (command == 12291)
        {

            if (mCallback != null)
            {
                mCallback.onAutoTalkStop(loginHandle);
            }
            bContinue = true;
        }
        else if(command == 12299)
        {
            if (mCallback != null)
            {
                mCallback.onAutoTalkFalid(loginHandle);
            }
            bContinue = true;
        }
        else if(command == 12295)
        {
        	// For command 12295 the play handle is mapped back to a window, and only windows on
        	// the current page are handled; the method returns false when camera, device or
        	// channel lookups fail.
        	final long playHandle =((DEV_PLAY_RESULT)objectInfo).lPlayHandle; 
        	final int winIndex = mPlayWindow.getWinIndexByPlayHandle(playHandle);    
        	if(checkInCurrentPage(winIndex))
        	{
        	    DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
    	        if (camera == null)
    	        {
    	            return false;
    	        }

        	    int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                Device device = DeviceManager.instance().getDeviceByID(deviceId);
                if(device == null)
                {
                    return false;
                }
                Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, camera.channel);
                if(channel == null)
                {
                    return false;
                }

                // Result 1 posts a no-permission message with code -2147483269, result 20 posts
                // nothing, and any other result posts a connect failure. The work is posted to
                // mHandler, so stopWindow and postMessage run on the handler's thread rather than
                // inside the SDK callback.
                if(((DEV_PLAY_RESULT)objectInfo).dwResultCode == 1)
                {
                    final String msg = mActivity.getString(R.string.common_msg_no_permission)+" - " + device.getDeviceName() + " - " + channel.getName();
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            stopWindow(winIndex,msg);
                            postMessage(-2147483269, winIndex, msg);
                        }
                    });
                }
                else if(((DEV_PLAY_RESULT)objectInfo).dwResultCode != 20)
                {
                    final String msg = mActivity.getString(R.string.common_connect_failed)+" - " + device.getDeviceName() + " - " + channel.getName();
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            stopWindow(winIndex,msg);
                            postMessage(MSG_PLAY_FAIL, winIndex, msg);
                        }
                    });
                }
        	    bContinue = true;
        	}

        }
        
        return bContinue;
    }

    /**
     * Rebuilds mViewSplits and mViewChnArrays in the order of mViewIds, so entry i of every list
     * describes the same page.
     */
    private void initViewChannelArrays(){
        mViewSplits.clear();
        mViewChnArrays.clear();
        for(Integer viewId :mViewIds){
            FavoriteView view = ViewManager.instance().getViewById(viewId);
            mViewSplits.add(view.getWinowdCount());
            List<ViewChannel> viewChannels = ViewChannelManager.instance().getChannelsByViewId(viewId);
            mViewChnArrays.add(viewChannels);
        }
    }
    
    /**
     * Shows the progress icon only when the window is on the current page and, in view mode,
     * belongs to the current view page.
     */
    @Override
    public void onStreamStartRequest(int index)
    {
        int winIndex = getRealIndex(index);
        Integer viewId = getPreviewWinCell(winIndex).getViewId();
        boolean isInCurrentPage = isInCurrentViewPage(winIndex,viewId == null ? -1 : viewId);
        if(isInCurrentPage)
        {
            setIconMode( WIN_STATES.PROGRESS, winIndex, null);
        }
    }



	/**
	 * The snapshot path is the prefix followed by the device id, "_", the channel id and ".jpg";
	 * for example, prefix "/t/" with device 3 and channel 12 gives "/t/3_12.jpg". The stream state
	 * is checked again on the UI thread because the stream may have stopped before the runnable
	 * runs.
	 */
	@Override
	public void onStreamPlayed(final int winIndex) {
		if (!TextUtils.isEmpty(mThumbCapturePath))
        {
            mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mPlayWindow.isStreamPlayed(winIndex))
                    {
                        String chnPath = mThumbCapturePath + getDeviceByIndex(winIndex).getId() + "_" 
                        + getChannelByWindowIndex(winIndex).getId() + ".jpg";
                        
                        snapShot(winIndex, chnPath, false);
                    }
                }
            });
        }
		
	}

	/**
	 * Call states 1 and 7 are reported to the callback as a VTO hang-up; all other states are only
	 * logged.
	 */
	@Override
	public void invoke(long arg0, NET_VTP_CALL_STATE_INFO stateInfo) {
		LogHelper.d("door", "VTO主动挂断,emCallState:" + stateInfo.emCallState, null);
    	
    	if(stateInfo.emCallState == 1 || stateInfo.emCallState == 7)
    	{
    		if(mCallback != null)
    		{
    			mCallback.onVTOHangUp();
    		}
    	}
		
	}
	
	//对外的提示消息
	@Override
    public void onDisconnect(final String devIp,final int devPort,final String deviceId)   
    {
		// The callback, talk stop, window marking and logout run on mHandler in that order, so
		// logOut comes after disconnect has read the windows of this device.
		final int devID = Integer.parseInt(deviceId);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mCallback != null)
                {
                    mCallback.onDisConnect(devIp,devPort,devID);
                }
                
                if (mIsTalking && mTalkDeviceId == devID)
                {
                    stopTalk(true);
                }
                
                disconnect(devID);
                LoginModule.instance().logOut(devID);
            }
        });
    }
	

    /**
     * An empty key is ignored. The first window whose cell has the event's channel id gets
     * encryption enabled and the key as psk, and the camera is added again. It is replayed only if
     * it is on the current page, and the loop stops after that first match, so a channel open in
     * two windows is updated in one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VKEvent event){
        if(event.getVk().equals(""))
            return;

        if (mPlayWindow == null){
            return;
        }

        Iterator<Map.Entry<Integer, Camera>> iterator = mPlayWindow.getAllCameras().entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer, Camera> camera = iterator.next();
            int playerIndex = camera.getKey();
            PreviewWinCell cell = (PreviewWinCell) mPlayWindow.getFlag(playerIndex, "PREVIEW_WINCELL");
            if (cell.getChannelId() != event.getCid()){
                continue;
            }

            if (camera.getValue() instanceof DirectBaseCamera) {
                DirectBaseCamera c = (DirectBaseCamera) camera.getValue();
                c.setEncrypt(true);
                c.setPsk(event.getVk());
                mPlayWindow.addCamera(playerIndex, c);

                if (checkInCurrentPage(playerIndex)) {
                    mPlayWindow.playAsync(playerIndex);
                }

                break;
            }
        }
    }
}
