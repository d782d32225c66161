package com.mm.android.direct.gdmsspad.widget.devTitle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The controller's CommonTitle under the app's widget package (layouts name this class where the
 * code casts to it).
 */
public class CommonTitle extends com.mm.controller.title.CommonTitle {

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
