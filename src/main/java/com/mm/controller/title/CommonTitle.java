/*
 * Custom title bar that inflates device_title_layout into itself and holds a center text with an
 * icon, a left button, a right button and an extra right button. The bar listens for clicks on
 * these four regions itself and forwards each one to the TitleClickListener set for that slot, so
 * a slot with no listener ignores clicks. setTheme chooses the content height and whether the
 * divider and top line show. drawTheme runs only from setTheme, so the XML layout params apply
 * until a theme is set.
 */
package com.mm.controller.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.logic.R;
import com.mm.logic.utility.UIUtility;

public class CommonTitle extends RelativeLayout implements OnClickListener {
    /**
     * Theme codes for setTheme. NORMAL variants give a 48 dp bar, DIALOG variants a 56 dp bar; the
     * NO_DIVIDER variants also hide the divider view.
     */
    public static final int NORMAL = 0;
    public static final int NORMAL_NO_DIVIDER = 1;
    public static final int DIALOG = 2;
    public static final int DIALOG_NO_DIVIDER = 3;
    /**
     * Starts as NORMAL, but nothing is drawn from it until setTheme calls drawTheme.
     */
    private int mTheme = NORMAL;

    private View mTitleCenterParent;
    private TextView mTitleCenter;
    private ImageView mTitleCenterIcon;
    private ImageView mTitleLeft;
    private ImageView mTitleRight;
    private ImageView mTitleRightEx;

    private View mDividerView;
    private View mTopLineView;
    private View mContentView;

    private TitleClickListener mCenterListener;
    private TitleClickListener mLeftListener;
    private TitleClickListener mRightListener;
    private TitleClickListener mRightExListener;

    /**
     * Inflating with this as root attaches the layout, so the findViewById lookups below search
     * the inflated children.
     */
    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.device_title_layout, this);
        mTitleCenterParent = findViewById(R.id.title_center_parent);
        mTitleCenter = (TextView) findViewById(R.id.title_center);
        mTitleCenterIcon = (ImageView) findViewById(R.id.title_center_image);
        mTitleLeft = (ImageView) findViewById(R.id.title_left);
        mTitleRight = (ImageView) findViewById(R.id.title_right);
        mTitleRightEx = (ImageView) findViewById(R.id.title_rightEx);
        mContentView = findViewById(R.id.top);
        mDividerView = findViewById(R.id.divider_padding);
        mTopLineView = findViewById(R.id.top_line);

        // The center click target is the parent view, not the text, so clicks on the text or the
        // icon both reach the center listener.
        mTitleCenterParent.setOnClickListener(this);
        mTitleLeft.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mTitleRightEx.setOnClickListener(this);
    }

    /**
     * All four themes set the same background colour and differ only in height and in which of the
     * divider and top line are shown. NORMAL shows both, NORMAL_NO_DIVIDER shows only the top
     * line, DIALOG shows only the divider and DIALOG_NO_DIVIDER shows neither.
     */
    private void drawTheme() {
        LayoutParams params = null;
        switch (mTheme) {
            case NORMAL:
                // Height comes from UIUtility.dip2px(context, 48), so the bar keeps its dp size
                // across screen densities.
                params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        UIUtility.dip2px(getContext(), 48));
                mContentView
                        .setBackgroundColor(getResources().getColor(R.color.listview_item_bg_color));
                mDividerView.setVisibility(VISIBLE);
                mTopLineView.setVisibility(VISIBLE);
                break;
            case NORMAL_NO_DIVIDER:
                params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        UIUtility.dip2px(getContext(), 48));
                mContentView
                        .setBackgroundColor(getResources().getColor(R.color.listview_item_bg_color));
                mDividerView.setVisibility(GONE);
                mTopLineView.setVisibility(VISIBLE);
                break;
            case DIALOG:
                params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        UIUtility.dip2px(getContext(), 56));
                mContentView
                        .setBackgroundColor(getResources().getColor(R.color.listview_item_bg_color));
                mDividerView.setVisibility(VISIBLE);
                mTopLineView.setVisibility(GONE);
                break;
            case DIALOG_NO_DIVIDER:
                params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        UIUtility.dip2px(getContext(), 56));
                mContentView
                        .setBackgroundColor(getResources().getColor(R.color.listview_item_bg_color));
                mDividerView.setVisibility(GONE);
                mTopLineView.setVisibility(GONE);
                break;
            default:
                break;
        }
        // Every theme case sets params with a width of MATCH_PARENT, so the horizontal centering
        // applies on top of a full-width content view.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mContentView.setLayoutParams(params);
    }

    /**
     * Stores the theme and redraws at once, so a later setDividerVisibility call overrides the
     * theme's divider choice until setTheme is called again.
     */
    public void setTheme(int theme) {
        mTheme = theme;
        drawTheme();
    }

    /**
     * Only this setter checks its view for null; the other setters use their views directly.
     */
    public void setTitleText(String titleString) {
        if (mTitleCenter != null) {
            mTitleCenter.setText(titleString);
        }
    }

    public void setCenterListener(TitleClickListener listener) {
        mCenterListener = listener;
    }

    public void setLeftListener(TitleClickListener listener) {
        mLeftListener = listener;
    }

    public void setRightListener(TitleClickListener listener) {
        mRightListener = listener;
    }

    public void setRightExListener(TitleClickListener listener) {
        mRightExListener = listener;
    }

    public void setCenterIconVisibility(int visibility) {
        mTitleCenterIcon.setVisibility(visibility);
    }

    public void setLeftVisibility(int visibility) {
        mTitleLeft.setVisibility(visibility);
    }

    public void setLeftEnable(boolean b) {
        mTitleLeft.setEnabled(b);
    }

    public void setRightVisibility(int visibility) {
        mTitleRight.setVisibility(visibility);
    }

    public void setRightExVisibility(int visibility) {
        mTitleRightEx.setVisibility(visibility);
    }

    public void setDividerVisibility(int visibility) {
        mDividerView.setVisibility(visibility);
    }

    public void setLeftIcon(int resId) {
        mTitleLeft.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        mTitleRight.setImageResource(resId);
    }

    public void setRightExIcon(int resId) {
        mTitleRightEx.setImageResource(resId);
        findViewById(R.id.title_left);
    }

    /**
     * The center check stands alone, while the left, right and extra-right checks form one else-if
     * chain. The ids differ, so at most one listener fires per click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_center_parent && mCenterListener != null) {
            mCenterListener.onClick(v);
        }
        if (id == R.id.title_left && mLeftListener != null) {
            mLeftListener.onClick(v);
        } else if (id == R.id.title_right && mRightListener != null) {
            mRightListener.onClick(v);
        } else if (id == R.id.title_rightEx && mRightExListener != null) {
            mRightExListener.onClick(v);
        }
    }
}
