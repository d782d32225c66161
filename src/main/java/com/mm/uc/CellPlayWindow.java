/*
 * A single video cell inside a CellWindow: it owns a full-size SurfaceView for playback, centred
 * open, replay, refresh and progress controls, a help text near the bottom, and direction and zoom
 * hint images shown briefly after gestures. The parent CellWindow is the hub: control clicks and
 * surface lifecycle callbacks are forwarded to it, and its resource supplies the focus and normal
 * backgrounds, while the cell's own IResource supplies control images and text. initCellPlayWindow
 * must run before the controls appear, because only it adds them to the layout. playVideo and
 * stopVideo toggle mPlaying, which showBackGround and showCellWindow read to decide whether the
 * surface is shown.
 */
package com.mm.uc;

import static com.mm.uc.PlayWindow.isDoorMode;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Common.CommonUtils;
import com.mm.uc.IResource.ResourceType;
import com.mm.uc.IWindowListener.ControlType;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;

/**
 * Acts as SurfaceHolder.Callback for its own surface, so creation, resize and destruction of that
 * surface reach the parent window together with the holder.
 */
public class CellPlayWindow extends RelativeLayout implements SurfaceHolder.Callback {
    // 当前Cell是否获得焦点、是否初始化、是否在播放中
    private boolean                      mInitFlag           = false;                                   // 是否初始化
    /**
     * Read by showBackGround to pick the focus or normal background; showFocus and lostFocus
     * return early when it already has the requested value, so repeated calls do no work.
     */
    private boolean                      mCellFocus          = false;
    /**
     * Set by playVideo and cleared by stopVideo; while false, showBackGround hides the surface and
     * showCellWindow only paints its normal background.
     */
    private boolean                      mPlaying;
    /**
     * Source of control images and text; reInit replaces it, and only the first-time branch of
     * initCellPlayWindow applies images and text from it to the controls.
     */
    private IResource             mResource;
    /**
     * Receives control clicks and surface callbacks, and its own resource is the one used for the
     * cell and surface backgrounds.
     */
    private CellWindow            mParent;
    // 云台控制方向及缩放提示图像
    private ImageView                    mInImage;
    private ImageView                    mOutImage;
    private ImageView                    mLeftImage;
    private ImageView                    mLeftUpImage;
    private ImageView                    mLeftDownImage;
    private ImageView                    mRightImage;
    private ImageView                    mRightUpImage;
    private ImageView                    mRightDownImage;
    private ImageView                    mUpImage;
    private ImageView                    mDownImage;
    private TextView mHelpBack;
    /**
     * Shared by the open, replay and refresh buttons and the progress bar: a 60 dp square centred
     * both ways, so all four overlap in the middle of the cell.
     */
    private RelativeLayout.LayoutParams  mCenterLayoutParams;
    /**
     * Horizontally centred wrap-content params for the help text; onSizeChanged recomputes its top
     * margin from the cell height.
     */
    private RelativeLayout.LayoutParams  mBottomLayoutParams;
    private ImageView                    mReflashView;
    private ImageView                    mReplayView;
    private ImageView                    mOpenView;
    private SurfaceView                  mSurfaceView;
    private ProgressBar mProgressBar;
    /**
     * Milliseconds a gesture hint stays attached before the delayed task in showImage removes it.
     */
    private int                          mImageShowTime      = 500;
    /**
     * Created without a looper argument, so its delayed removals run on the looper of the thread
     * that constructed the cell.
     */
    final Handler                        handler             = new Handler();
    /**
     * Set when onFling or onZoom starts a hint and cleared by the delayed task in showImage, so a
     * second gesture within the show time is ignored.
     */
    boolean                              bShowImageFlag      = false;

    /**
     * Creates every child view but adds none to the layout; they become children only in
     * initCellPlayWindow and the addCloud methods.
     */
    public CellPlayWindow(Context context, IResource cResource, CellWindow win) {
        super(context);
        mResource = cResource;
        mParent = win;
        mOutImage = new ImageView(getContext());
        mInImage = new ImageView(getContext());
        mLeftImage = new ImageView(getContext());
        mLeftUpImage = new ImageView(getContext());
        mLeftDownImage = new ImageView(getContext());
        mRightImage = new ImageView(getContext());
        mRightUpImage = new ImageView(getContext());
        mRightDownImage = new ImageView(getContext());
        mUpImage = new ImageView(getContext());
        mDownImage = new ImageView(getContext());
        mHelpBack = new TextView(getContext());
        mCenterLayoutParams = new RelativeLayout.LayoutParams(CommonUtils.dp2Px(getContext(), 60.0F), CommonUtils.dp2Px(getContext(), 60.0F));
        mCenterLayoutParams.addRule(CENTER_HORIZONTAL);
        mCenterLayoutParams.addRule(CENTER_VERTICAL);
        mBottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mBottomLayoutParams.addRule(CENTER_HORIZONTAL);
        // Gives the help text 10 dp of horizontal and 2 dp of vertical padding, which enlarges its
        // touch area around the text.
        mHelpBack.setPadding(CommonUtils.dp2Px(getContext(), 10.0F), CommonUtils.dp2Px(getContext(), 2.0F), CommonUtils.dp2Px(getContext(), 10.0F), CommonUtils.dp2Px(getContext(), 2.0F));
        // Each control click goes through onControlClick, so the parent sees help, refresh, replay
        // and open actions only as ControlType values.
        mHelpBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onControlClick(IWindowListener.ControlType.Control_Help);
            }
        });
        mReflashView = new ImageView(getContext());
        mReflashView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onControlClick(IWindowListener.ControlType.Control_Reflash);
            }
        });
        mReplayView = new ImageView(getContext());
        mReplayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onControlClick(IWindowListener.ControlType.Control_Replay);
            }
        });
        mOpenView = new ImageView(getContext());
        mOpenView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onControlClick(IWindowListener.ControlType.Control_Open);
            }
        });
        mSurfaceView = new SurfaceView(getContext());
        // Registering this cell as callback right after creating the surface means the parent is
        // told about the first surfaceCreated once the surface is attached and shown.
        mSurfaceView.getHolder().addCallback(this);
        // Requests a 32-bit RGBA pixel format for the surface buffer.
        mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mProgressBar = new ProgressBar(getContext());
    }

    public IResource getCusResource() {
        return mResource;
    }

    /**
     * Hides the open button first, then shows the surface and sets its background alpha to 0 so
     * the background does not cover the video frames; focus backgrounds are not touched.
     */
    public void playVideo() {
        hideOpenBtn();
        mSurfaceView.setVisibility(VISIBLE);
        if (mSurfaceView.getBackground() != null) {
            mSurfaceView.getBackground().setAlpha(0);
        }
        mPlaying = true;
    }

    /**
     * The flag is cleared before showBackGround runs, which is what makes that method take its
     * idle branch and hide the surface; alpha 255 restores an opaque background for when the
     * surface is shown again.
     */
    public void stopVideo() {
        mPlaying = false;
        if (mSurfaceView != null && mSurfaceView.getBackground() != null) {
            mSurfaceView.getBackground().setAlpha(255);
        }
        showBackGround();
    }

    public void onControlClick(ControlType cControlType) {
        mParent.onControlClick(cControlType);
    }

    /**
     * Swaps in the new resource and resets the controls to the idle state through
     * initCellPlayWindow, which ends by stopping playback.
     */
    public void reInit(IResource cResource, IMessage msgHandle) {
        mResource = cResource;
        initCellPlayWindow();
    }

    protected void showFocus() {
        //如果已经获得焦点，返回
        if (mCellFocus)
            return;
        // Runs before the flag is set, so the surface is shown when playing or given its normal
        // background when idle; showBackGround then overrides that with the focus background.
        showCellWindow();
        //更新背景
        mCellFocus = true;
        showBackGround();
        // 低版本系统上将按钮控件置于顶层
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Raising a child moves it to the end of the child list, so these controls are drawn
            // after the surface on older systems.
            mReflashView.bringToFront();
            mOpenView.bringToFront();
            mProgressBar.bringToFront();
            mReplayView.bringToFront();
        }
    }

    protected void lostFocus() {
        if (!mCellFocus)
            return;
        // Only reached on a real focus change; showBackGround then applies the normal background
        // to the cell and, when idle, to the surface.
        mCellFocus = false;
        // 更新背景
        showBackGround();
    }

    protected void showCellWindow() {
        // While playing, the surface is shown with a transparent background; otherwise its
        // visibility is left as is and only the parent resource's normal background is painted on
        // it.
        if (mPlaying) {
            mSurfaceView.setVisibility(VISIBLE);
            if (mSurfaceView.getBackground() != null) {
                mSurfaceView.getBackground().setAlpha(0);
            }
        } else {
            mParent.getCusResource().setSurfaceNormalBackground(mSurfaceView);

        }
    }

    protected void hidPlayWindow() {
        // GONE rather than INVISIBLE, so the surface takes no layout space; playVideo, or
        // showCellWindow while playing, makes it visible again.
        mSurfaceView.setVisibility(GONE);
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Uses integer division on the smaller side: a 600x400 cell gives 400 / 6 = 66 px, and a
     * square 300x300 cell takes the height branch and gives 50.
     */
    public int getImageSize() {

        // 返回宽高中较小者的1/6
        return getHeight() > getWidth() ? getWidth() / 6 : getHeight() / 6;
    }

         /*
         *
         * 初始化Cell窗口
         */

    public void initCellPlayWindow() {
        // The first call adds the children in the order surface, open, replay, refresh, progress,
        // help, so each later one draws above the surface; later calls only reset params and
        // visibility, because adding a view that already has a parent throws
        // IllegalStateException.
        if (!mInitFlag) {
            mInitFlag = true;
            RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mSurfaceView.setLayoutParams(lwp);
            mSurfaceView.setVisibility(GONE);

            mOpenView.setLayoutParams(mCenterLayoutParams);
            mOpenView.setVisibility(VISIBLE);
            mResource.setControlImage(ResourceType.Open_Image, mOpenView);
            mReplayView.setLayoutParams(mCenterLayoutParams);
            mReplayView.setVisibility(GONE);
            mResource.setControlImage(ResourceType.Replay_Image, mReplayView);

            mReflashView.setLayoutParams(mCenterLayoutParams);
            // Door mode uses GONE so hidden controls take no layout space; otherwise INVISIBLE
            // keeps their place.
            mReflashView.setVisibility(isDoorMode? View.GONE : View.INVISIBLE);
            mResource.setControlImage(ResourceType.Reflash_Image, mReflashView);


            mHelpBack.setLayoutParams(mBottomLayoutParams);
            mHelpBack.setVisibility(isDoorMode? View.GONE : View.INVISIBLE);
            mResource.setControlText(ResourceType.HelpBack_Text, mHelpBack);

            mProgressBar.setLayoutParams(mCenterLayoutParams);
            mProgressBar.setVisibility(isDoorMode? View.GONE :View.INVISIBLE);

            addView(mSurfaceView);
            addView(mOpenView);
            addView(mReplayView);
            addView(mReflashView);
            addView(mProgressBar);
            addView(mHelpBack);
            // The cell's own background comes from mResource here, while showBackGround later
            // paints it from the parent's resource.
            mResource.setPlayWinBackground(this);
            // Raised last so the open button is drawn above the replay, refresh and progress views
            // that share the same centre spot.
            mOpenView.bringToFront();
        } else {
            RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mSurfaceView.setLayoutParams(lwp);
            mReflashView.setLayoutParams(mCenterLayoutParams);
            mReflashView.setVisibility(isDoorMode? View.GONE : View.INVISIBLE);
            mHelpBack.setLayoutParams(mBottomLayoutParams);
            mHelpBack.setVisibility(isDoorMode? View.GONE : View.INVISIBLE);
            mOpenView.setLayoutParams(mCenterLayoutParams);
            mOpenView.setVisibility(VISIBLE);
            mReplayView.setLayoutParams(mCenterLayoutParams);
            mReplayView.setVisibility(GONE);
            mProgressBar.setVisibility(isDoorMode? View.GONE :View.INVISIBLE);
            mProgressBar.setLayoutParams(mCenterLayoutParams);
            mOpenView.bringToFront();
        }
        // The 1 px padding on each side keeps the full-size surface inside a thin border where the
        // cell's focus or normal background stays visible.
        setPadding(1, 1, 1, 1);
        // Ends in the stopped state: mPlaying false, surface hidden and backgrounds matching the
        // current focus.
        stopVideo();
    }

    public void refreshLayout() {
        // Builds a new centre params object rather than editing the shared one, then assigns it to
        // all four centred controls; visibility is left unchanged, and mBottomLayoutParams is
        // reused, so the top margin set by onSizeChanged stays.
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mSurfaceView.setLayoutParams(lwp);
        mCenterLayoutParams = new RelativeLayout.LayoutParams(CommonUtils.dp2Px(getContext(), 60.0F), CommonUtils.dp2Px(getContext(), 60.0F));
        mCenterLayoutParams.addRule(CENTER_HORIZONTAL);
        mCenterLayoutParams.addRule(CENTER_VERTICAL);
        mReflashView.setLayoutParams(mCenterLayoutParams);
        mOpenView.setLayoutParams(mCenterLayoutParams);
        mReplayView.setLayoutParams(mCenterLayoutParams);

        mProgressBar.setLayoutParams(mCenterLayoutParams);
        mHelpBack.setLayoutParams(mBottomLayoutParams);
        setPadding(1, 1, 1, 1);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 400 px high cell puts the top of the help text 300 px down, leaving the lower
        // quarter for it.
        mBottomLayoutParams.topMargin = h * 3 / 4;
        mHelpBack.setLayoutParams(mBottomLayoutParams);
    }

    /**
     * 显示默认Cell背景
     */
    public void showDefaultView() {
        // Does nothing before initCellPlayWindow. The centred controls get their own fresh 60 dp
        // params, and the help text is pinned to the bottom edge with a 30 dp margin; a later
        // onSizeChanged puts mBottomLayoutParams back on the help text and replaces this
        // placement.
        if (mInitFlag) {
            RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mSurfaceView.setLayoutParams(lwp);
            // 居中对齐
            RelativeLayout.LayoutParams lwp1 = new RelativeLayout.LayoutParams(CommonUtils.dp2Px(getContext(), 60.0F), CommonUtils.dp2Px(getContext(), 60.0F));
            lwp1.addRule(CENTER_HORIZONTAL);
            lwp1.addRule(CENTER_VERTICAL);
            mReflashView.setLayoutParams(lwp1);
            mReflashView.setVisibility(isDoorMode? View.GONE : View.INVISIBLE);

            mOpenView.setLayoutParams(lwp1);
            mOpenView.setVisibility(VISIBLE);

            mReplayView.setLayoutParams(lwp1);
            mReplayView.setVisibility(View.GONE);
            mProgressBar.setVisibility(isDoorMode? View.GONE :View.INVISIBLE);
            mProgressBar.setLayoutParams(lwp1);
            // 底边对齐
            RelativeLayout.LayoutParams lwp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lwp2.addRule(CENTER_HORIZONTAL);
            lwp2.addRule(ALIGN_PARENT_BOTTOM);
            lwp2.bottomMargin = CommonUtils.dp2Px(getContext(), 30.0F);
            mHelpBack.setLayoutParams(lwp2);
            mHelpBack.setVisibility(isDoorMode? View.GONE : View.INVISIBLE);
            mOpenView.bringToFront();
        }
    }

    /**
     * 向左翻转的Cloud
     */
    public void addCloudLeftImage() {
        // Each addCloud method places its hint at an edge, a corner or the centre with
        // wrap-content size, starts it INVISIBLE and adds it; showImage later makes it visible and
        // removes it after the show time, so the next add starts from a detached view.
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lwp.addRule(CENTER_VERTICAL);
        lwp.addRule(ALIGN_PARENT_LEFT);
        mLeftImage.setLayoutParams(lwp);
        mLeftImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_LeftImage, mLeftImage);
        addView(mLeftImage);
    }

    /**
     * 向右翻转的Cloud
     */
    public void addCloudRightImage() {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lwp.addRule(CENTER_VERTICAL);
        lwp.addRule(ALIGN_PARENT_RIGHT);
        mRightImage.setLayoutParams(lwp);
        mRightImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_RightImage, mRightImage);
        addView(mRightImage);
    }

    /**
     * 向上翻转的Cloud
     */
    public void addCloudUpImage() {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Edge hints combine a centring rule on one axis with a parent-edge rule on the other,
        // here centred horizontally at the top.
        lwp.addRule(CENTER_HORIZONTAL);
        lwp.addRule(ALIGN_PARENT_TOP);
        mUpImage.setLayoutParams(lwp);
        mUpImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_UpImage, mUpImage);
        addView(mUpImage);
    }

    /**
     * 向下翻转的Cloud
     */
    public void addCloudDownImage() {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lwp.addRule(CENTER_HORIZONTAL);
        lwp.addRule(ALIGN_PARENT_BOTTOM);
        mDownImage.setLayoutParams(lwp);
        mDownImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_DownImage, mDownImage);
        addView(mDownImage);
    }

    /**
     * 向左上翻转的Cloud
     */
    public void addCloudLeftUpImage() {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Corner hints combine two parent-edge rules, here left and top.
        lwp.addRule(ALIGN_PARENT_LEFT);
        lwp.addRule(ALIGN_PARENT_TOP);
        mLeftUpImage.setLayoutParams(lwp);
        mLeftUpImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_LeftUpImage, mLeftUpImage);
        addView(mLeftUpImage);
    }

    public void addCloudLeftDownImage() {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lwp.addRule(ALIGN_PARENT_LEFT);
        lwp.addRule(ALIGN_PARENT_BOTTOM);
        mLeftDownImage.setLayoutParams(lwp);
        mLeftDownImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_LeftDownImage, mLeftDownImage);
        addView(mLeftDownImage);
    }

    public void addCloudRightUpImage() {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lwp.addRule(ALIGN_PARENT_RIGHT);
        lwp.addRule(ALIGN_PARENT_TOP);
        mRightUpImage.setLayoutParams(lwp);
        mRightUpImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_RightUpImage, mRightUpImage);
        addView(mRightUpImage);
    }

    public void addCloudRightDownImage() {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lwp.addRule(ALIGN_PARENT_RIGHT);
        lwp.addRule(ALIGN_PARENT_BOTTOM);
        mRightDownImage.setLayoutParams(lwp);
        mRightDownImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_RightDownImage, mRightDownImage);
        addView(mRightDownImage);
    }

    public void addCloudInImage() {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The zoom-in and zoom-out hints share the centre position; only the image set from the
        // resource differs.
        lwp.addRule(CENTER_HORIZONTAL);
        lwp.addRule(CENTER_VERTICAL);
        mInImage.setLayoutParams(lwp);
        mInImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_InImage, mInImage);
        addView(mInImage);
    }

    public void addCloudOutImage() {
        RelativeLayout.LayoutParams lwp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lwp.addRule(CENTER_HORIZONTAL);
        lwp.addRule(CENTER_VERTICAL);
        mOutImage.setLayoutParams(lwp);
        mOutImage.setVisibility(INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_OutImage, mOutImage);
        addView(mOutImage);
    }

    public void showCloudOutImage() {
        // Not guarded by bShowImageFlag itself; onZoom supplies that guard so the hint is not
        // added again while still attached.
        addCloudOutImage();
        showImage(ResourceType.Cloud_OutImage, mOutImage);
    }

    public void showCloudInImage() {
        addCloudInImage();
        showImage(ResourceType.Cloud_InImage, mInImage);
    }

    public void setImageViewSize(ImageView cImageView) {
        // Resizes only when width or height differs from getImageSize, which skips a layout
        // request when the view is already sized; the cast needs the view to already hold
        // RelativeLayout params.
        RelativeLayout.LayoutParams lwp = (android.widget.RelativeLayout.LayoutParams) cImageView.getLayoutParams();
        if (lwp.width != getImageSize() || lwp.height != getImageSize()) {
            lwp.width = getImageSize();
            lwp.height = getImageSize();
            cImageView.setLayoutParams(lwp);
        }
    }

    private void showImage(ResourceType cResourceType, final ImageView cImageView) {
        // Sets the image again, shows it and raises it above the surface; after mImageShowTime,
        // 500 ms by default, the posted task detaches it and clears bShowImageFlag so another
        // gesture can show a hint.
        mResource.setControlImage(cResourceType, cImageView);
        cImageView.setVisibility(VISIBLE);
        cImageView.bringToFront();
        // 延迟后移除图像，并允许再次显示
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                bShowImageFlag = false;
                removeView(cImageView);
            }
        }, mImageShowTime);
    }

    private void removeViews(View... views) {
        // Detaches only the views that are currently VISIBLE; INVISIBLE or GONE views stay where
        // they are.
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                removeView(view);
            }
        }
    }

    public void hideAllCloudImage() {
        // Covers the eight direction hints; the zoom-in and zoom-out images are not in this list.
        removeViews(mLeftImage, mLeftDownImage, mLeftUpImage, mRightImage, mRightDownImage, mRightUpImage, mUpImage, mDownImage);
    }

    public void onFling(Direction cDirection) {
        if (bShowImageFlag)
            return;
        // The flag is set before the switch; each direction case adds its matching hint and shows
        // it, and the delayed task in showImage clears the flag again.
        bShowImageFlag = true;
        switch(cDirection) {
            case Left:
                addCloudLeftImage();
                showImage(ResourceType.Cloud_LeftImage, mLeftImage);
                break;
            case Left_down:
                addCloudLeftDownImage();
                showImage(ResourceType.Cloud_LeftDownImage, mLeftDownImage);
                break;
            case Left_up:
                addCloudLeftUpImage();
                showImage(ResourceType.Cloud_LeftUpImage, mLeftUpImage);
                break;
            case Right:
                addCloudRightImage();
                showImage(ResourceType.Cloud_RightImage, mRightImage);
                break;
            case Right_down:
                addCloudRightDownImage();
                showImage(ResourceType.Cloud_RightDownImage, mRightDownImage);
                break;
            case Right_up:
                addCloudRightUpImage();
                showImage(ResourceType.Cloud_RightUpImage, mRightUpImage);
                break;
            case Up:
                addCloudUpImage();
                showImage(ResourceType.Cloud_UpImage, mUpImage);
                break;
            case Down:
                addCloudDownImage();
                showImage(ResourceType.Cloud_DownImage, mDownImage);
                break;
            default:
                break;
        }
    }

    /**
     * 手指缩放处理
     * @see ZoomType
     */
    public void onZoom(ZoomType cZoomType) {
        if (bShowImageFlag)
            return;
        bShowImageFlag = true;
        // ZOOM_IN shows the centred in hint and ZOOM_OUT the centred out hint, each through the
        // same add-then-show path as the direction hints.
        if (cZoomType == ZoomType.ZOOM_IN) {
            showCloudInImage();
        } else if (cZoomType == ZoomType.ZOOM_OUT) {
            showCloudOutImage();
        }
    }


    public void hideAllBtn(){
        // Hides the four centred overlays in one call; the help text is left as it is.
        hideReplayBtn();
        hideRefreshBtn();
        hideWaitProgress();
        hideOpenBtn();
    }

    public void hideReplayBtn(){
        mReplayView.setVisibility(View.GONE);
    }

    public void showReplayBtn(){
        // Each show method makes its view VISIBLE and raises it, so it is drawn above the other
        // controls sharing the centre; hide methods leave the drawing order unchanged.
        mReplayView.setVisibility(View.VISIBLE);
        mReplayView.bringToFront();
    }

    public void hideRefreshBtn() {
        // Like the other hide methods, GONE in door mode and INVISIBLE otherwise, matching the
        // state initCellPlayWindow sets.
        mReflashView.setVisibility(isDoorMode? View.GONE : View.INVISIBLE);
    }

    public void showRefreshBtn(){
        mReflashView.setVisibility(View.VISIBLE);
        mReflashView.bringToFront();
    }

    public boolean isWaitProgressVisibility(){
        // True only for VISIBLE, so both INVISIBLE and GONE count as hidden.
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    public void hideWaitProgress(){
        mProgressBar.setVisibility(isDoorMode? View.GONE : View.INVISIBLE);
    }

    public void showWaitProgress(){
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
    }

    public void hideOpenBtn(){
        mOpenView.setVisibility(isDoorMode ? View.GONE : View.INVISIBLE);
    }

    public void showOpenBtn(){
        mOpenView.setVisibility(View.VISIBLE);
        mOpenView.bringToFront();
    }

    /**
     * 背景处理
     * @see SurfaceView
     *
     */
    protected void showBackGround() {
        // 根据焦点状态设置Cell背景
        if (mCellFocus) {
            // The cell itself always gets a background from the parent's resource, chosen by the
            // focus flag.
            mParent.getCusResource().setSurfaceFocusBackground(this);
        } else {
            mParent.getCusResource().setSurfaceNormalBackground(this);
        }

        // 未播放时隐藏SurfaceView并设置其背景
        if (!mPlaying && mSurfaceView != null) {
            // When idle the surface is hidden and given the same focus or normal background, so
            // that background is in place when showCellWindow shows the surface again.
            mSurfaceView.setVisibility(View.GONE);
            if (mCellFocus) {
                mParent.getCusResource().setSurfaceFocusBackground(mSurfaceView);
            } else {
                mParent.getCusResource().setSurfaceNormalBackground(mSurfaceView);

            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Surface lifecycle events go straight to the parent, which is where playback binds to the
        // holder.
        mParent.onSurfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The pixel format is dropped; only the holder and the new width and height are passed on.
        mParent.onSurfaceChanged(holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mParent.onSurfaceDestroyed(holder);
    }

    public void hideHelpBack() {
        // Door mode uses GONE, otherwise INVISIBLE, as set for the help text in initCellPlayWindow
        // and showDefaultView.
        mHelpBack.setVisibility(isDoorMode ? View.GONE : View.INVISIBLE);
    }

    public void showHelpBack() {
        mHelpBack.setVisibility(View.VISIBLE);
        mHelpBack.bringToFront();
    }

    public boolean isHelpBackVisiable(){
        // True only for VISIBLE; the INVISIBLE or GONE states set by hideHelpBack both return
        // false.
        return mHelpBack.getVisibility() == View.VISIBLE;
    }

}
