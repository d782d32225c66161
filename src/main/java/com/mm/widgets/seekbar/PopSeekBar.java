/*
 * Extends a seek bar so that, while the user drags, a small popup above the thumb shows the
 * numeric progress. The bar registers itself as its own change listener and passes each event to
 * an optional OnPopSeekBarChangeListener before handling the popup. The popup window and its text
 * view are built once from styled attributes. A drag shows the window at its start, moves it and
 * refreshes its text on each progress change, and dismisses it when the drag stops. Its position
 * comes from the bar's screen location and the ratio of progress to max.
 */
package com.mm.widgets.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

public class PopSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /** 回调侦听器 */
    private OnPopSeekBarChangeListener mListener;

    /** 当前值显示窗口 */
    private PopupWindow mCurWindow;

    /** 当前值显示窗口宽度 */
    private int mCurWinWidth;

    /** 当前值显示窗口高度 */
    private int mCurWinHeight;

    /** 当前值显示窗口背景图片资源ID */
    private int mCurWinBackgroundRes;

    /** 当前值显示窗口字体的颜色 */
    private int mCurWinTextColor;

    /** 当前值显示窗口字体大小 */
    private float mCurWinTextSize;

    // 父控件
    private View mParentView;

    // 显示文本控件
    private TextView mTextView;

    public PopSeekBar(Context context) {
        this(context, null);
    }

    public PopSeekBar(Context context, AttributeSet attrs) {
        // Passing the platform seekBarStyle keeps the default seek bar look when no style is
        // given.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public PopSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 初始化控件
     * 
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // Styleable indices: 0 popup width, 1 height, 2 background, 3 text size, 4 text colour;
        // dimensions are truncated to whole pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopSeekBar);
        mCurWinWidth = (int) typedArray.getDimension(0, getResources()
                .getDimension(com.mm.logic.R.dimen.pop_seekbar_width));
        mCurWinHeight = (int) typedArray.getDimension(1, getResources()
                .getDimension(com.mm.logic.R.dimen.pop_seekbar_height));
        mCurWinBackgroundRes = typedArray.getResourceId(2,
                com.mm.logic.R.drawable.contrast_softkey_number_bg);
        // 默认的字体颜色为0xffffffff
        mCurWinTextColor = typedArray.getColor(4, 0xffffffff);
        mCurWinTextSize = typedArray.getDimension(3, getResources().getDimension(
                com.mm.logic.R.dimen.common_thirdlist_text12));
        typedArray.recycle();

        // 设置默认父控件为本身
        mParentView = this;

        // 初始化当前值显示窗口
        initCurWindow();
        // Without XML attributes, max becomes 100; otherwise it keeps the value from the layout or
        // style.
        if (null == attrs) { setMax(100); }
        // The bar listens to itself, so setting another SeekBar listener would stop the popup and
        // the forwarding; callers should use setOnPopSeekBarChangeListener.
        setOnSeekBarChangeListener(this);
        // 滑块偏移量设为0
        setThumbOffset(0);
    }

    /**
     * 初始化当前值显示窗口
     */
    private void initCurWindow() {
        LinearLayout content = new LinearLayout(getContext());
        content.setBackgroundResource(mCurWinBackgroundRes);
        content.setGravity(Gravity.CENTER);
        // Padding here is in raw pixels, not dp.
        content.setPadding(10, 0, 10, 5);

        mTextView = new TextView(getContext());
        mTextView.setTextColor(mCurWinTextColor);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCurWinTextSize);
        content.addView(mTextView);

        mCurWindow = new PopupWindow(content, mCurWinWidth, mCurWinHeight);
    }

    public void setParentView(View parentView) {
        mParentView = parentView;
    }

    /**
     * SeekBar改变事件
     * 
     * @param listener 改变事件
     */
    public void setOnPopSeekBarChangeListener(OnPopSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * 获取CurWindow的Location
     * 
     * @return CurWindow的Location
     */
    private int[] getCurWinLocation() {
        int[] location = new int[2];
        int width = 0;
        int height = 0;
        if (null != mCurWindow) {
            width = mCurWinWidth;
            height = mCurWinHeight;
        }
        int[] seekBarLocation = new int[2];
        getLocationOnScreen(seekBarLocation);
        // Float.valueOf makes the ratio floating point. Example: bar at x=100, width 400, progress
        // 25, max 100, popup width 60 gives 100+100-30 = 170. The y value is the bar's top minus
        // the popup height, which puts the popup directly above the bar.
        location[0] = (int) (seekBarLocation[0] + Float.valueOf(getProgress()) * getWidth() / getMax()) - width / 2;
        location[1] = seekBarLocation[1] - height;
        return location;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (null != mListener) {
            mListener.onProgressChanged(seekBar, progress, fromUser);
        }
        if (null != mCurWindow) {
            if (null != mTextView) {
                mTextView.setText(progress + "");
            }
            // Moves the already-shown window. Progress changes outside a drag refresh only the
            // text, because the window is shown only in onStartTrackingTouch.
            mCurWindow.update(getCurWinLocation()[0], getCurWinLocation()[1], mCurWinWidth, mCurWinHeight);
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        if (null != mListener) {
            mListener.onStartTrackingTouch(seekBar);
        }
        if (null != mCurWindow) {
            // Each drag opens the window at the current thumb position, relative to the screen.
            mCurWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY, getCurWinLocation()[0], getCurWinLocation()[1]);
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        if (null != mListener) {
            mListener.onStopTrackingTouch(seekBar);
        }
        if (null != mCurWindow) {
            // The same PopupWindow instance is shown again on the next drag.
            mCurWindow.dismiss();
        }
    }

    /**
     * SeekBar状态改变接口
     */
    public interface OnPopSeekBarChangeListener {

        /**
         * Each callback runs before the popup is updated, with the same arguments the bar
         * received.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        public void onStartTrackingTouch(SeekBar seekBar);

        public void onStopTrackingTouch(SeekBar seekBar);
    }
}
