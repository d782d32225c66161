package com.mm.controller.title;

import android.view.View;

/**
 * Click on one of the CommonTitle areas (centre, left, right, extra right).
 */
public interface TitleClickListener {
    void onClick(View view);
}
