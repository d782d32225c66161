/*
 * Wraps four views already present in a title layout and exposes setters for their text, icons and
 * visibility. It registers itself as click listener on the left and right icons only, and onClick
 * routes each click to the matching TitleClickListener; the extra right icon gets visibility
 * control but no click handling here.
 */
package com.mm.android.direct.gdmsspad.widget.devTitle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

/**
 * Drives a title bar included in a layout (the views of device_title_layout: title_center,
 * title_left, title_right, title_rightEx) without a CommonTitle view.
 */
public class DeviceManagerTitle implements View.OnClickListener {
    private TextView mTitleCenter;
    private ImageView mTitleLeft;
    private ImageView mTitleRight;
    private ImageView mTitleRightEx;

    private TitleClickListener mLeftListener;
    private TitleClickListener mRightListener;

    public DeviceManagerTitle(View titleView) {
        mTitleCenter = (TextView) titleView.findViewById(R.id.title_center);
        mTitleLeft = (ImageView) titleView.findViewById(R.id.title_left);
        mTitleRight = (ImageView) titleView.findViewById(R.id.title_right);
        // The given view must contain the left and right icon ids, otherwise the
        // setOnClickListener calls below fail on a null view.
        mTitleRightEx = (ImageView) titleView.findViewById(R.id.title_rightEx);
        mTitleLeft.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        mTitleCenter.setText(title);
    }

    public void setLeftVisibility(int visibility) {
        mTitleLeft.setVisibility(visibility);
    }

    public void setLeftIcon(int resId) {
        mTitleLeft.setImageResource(resId);
    }

    /**
     * onClick reads the listener field at click time, so a listener can be set or replaced at any
     * point, and null makes that icon's clicks do nothing.
     */
    public void setLeftListener(TitleClickListener listener) {
        mLeftListener = listener;
    }

    public void setRightVisibility(int visibility) {
        mTitleRight.setVisibility(visibility);
    }

    public void setRightIcon(int resId) {
        mTitleRight.setImageResource(resId);
    }

    public void setRightListener(TitleClickListener listener) {
        mRightListener = listener;
    }

    public void setRightExVisibility(int visibility) {
        mTitleRightEx.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the two icon views; a click on an icon with no
        // listener set is dropped.
        if (v == mTitleLeft && mLeftListener != null) {
            mLeftListener.onClick(v);
        } else if (v == mTitleRight && mRightListener != null) {
            mRightListener.onClick(v);
        }
    }
}
