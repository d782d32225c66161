package com.mm.android.direct.gdmsspad.widget.devTitle;

/**
 * The title click listener under the app's widget package; usable wherever the controller's
 * TitleClickListener is expected.
 */
public interface TitleClickListener extends com.mm.controller.title.TitleClickListener {
}
