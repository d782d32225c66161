/*
 * Shows a placeholder for empty content: an image centred horizontally, then a single-line first
 * text 16 dp below it, then a second text 12 dp below that, which starts hidden. The constructor
 * reads the image, sizes, colours and texts from the EmptyView styled attributes by index. The
 * setters only change the texts or the image source afterwards.
 */
package com.mm.widgets.emptyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.widgets.utility.Utility;

public class EmptyView extends RelativeLayout {
    private ImageView mEmptyImg;
    private TextView mFirstText;
    private TextView mSecondText;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 image, 1 size, 2 colour, 3 first text, 6 second text.
        // The array is recycled once all of them are read, since it must not be used after that.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        int imageBg = typedArray.getResourceId(0, com.mm.logic.R.drawable.common_body_noprojects_n);
        // getDimension yields pixels, truncated by the cast, hence the COMPLEX_UNIT_PX unit below;
        // the default 0 keeps the TextView's own size because a size is applied only when above 0.
        int firstTextSize = (int) typedArray.getDimension(1, 0);
        int firstTextColor = typedArray.getColor(2, Color.GRAY);
        String firstText = typedArray.getString(3);

        // the second text reads the same size and color attributes as the first text
        int secondTextSize = (int) typedArray.getDimension(1, 0);
        int secondTextColor = typedArray.getColor(2, Color.GRAY);
        String secondText = typedArray.getString(6);
        typedArray.recycle();

        mEmptyImg = new ImageView(context);
        // The id is needed because the first text's BELOW rule refers to it; in the same way, the
        // first text's id anchors the second text.
        mEmptyImg.setId(com.mm.logic.R.id.emptyView_image);
        // Set as the background, so an icon given later through setEmptyIcon is drawn as the image
        // source on top of it.
        mEmptyImg.setBackgroundResource(imageBg);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(CENTER_HORIZONTAL);
        addView(mEmptyImg, imageParams);

        mFirstText = new TextView(context);
        mFirstText.setId(com.mm.logic.R.id.emptyView_first_text);
        mFirstText.setSingleLine(true);
        mFirstText.setEllipsize(TextUtils.TruncateAt.END);
        mFirstText.setGravity(Gravity.CENTER);

        if (firstTextSize > 0) {
            mFirstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, firstTextSize);
        }
        mFirstText.setTextColor(firstTextColor);
        mFirstText.setText(firstText);
        RelativeLayout.LayoutParams firstTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        firstTextParams.addRule(RelativeLayout.BELOW, mEmptyImg.getId());
        firstTextParams.setMargins(0, Utility.dip2px(context, 16), 0, 0);
        addView(mFirstText, firstTextParams);

        mSecondText = new TextView(context);
        mSecondText.setSingleLine(true);
        mSecondText.setEllipsize(TextUtils.TruncateAt.END);
        mSecondText.setGravity(Gravity.CENTER);

        if (secondTextSize > 0) {
            mSecondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondTextSize);
        }
        mSecondText.setTextColor(secondTextColor);
        mSecondText.setText(secondText);
        // Hidden with GONE, so it takes no space in the layout; setSecondText changes only its
        // text, not this visibility.
        mSecondText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams secondTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        secondTextParams.addRule(RelativeLayout.BELOW, mFirstText.getId());
        secondTextParams.setMargins(0, Utility.dip2px(context, 12), 0, 0);

        addView(mSecondText, secondTextParams);
    }

    public void setFirstText(String titleString) {
        if (mFirstText != null) {
            mFirstText.setText(titleString);
        }
    }

    public void setSecondText(String titleString) {
        if (mSecondText != null) {
            mSecondText.setText(titleString);
        }
    }

    public void setEmptyIcon(int resId) {
        mEmptyImg.setImageResource(resId);
    }
}
