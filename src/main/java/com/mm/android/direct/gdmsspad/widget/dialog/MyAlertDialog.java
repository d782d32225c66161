package com.mm.android.direct.gdmsspad.widget.dialog;

import android.content.Context;

/**
 * The common MyAlertDialog under the app's widget package. Its OnClickListener takes this class
 * and is a common listener too, so it goes to the inherited setPositiveButton/setNegativeButton.
 */
public class MyAlertDialog extends com.mm.common.widget.dialog.MyAlertDialog {

    public interface OnClickListener extends com.mm.common.widget.dialog.MyAlertDialog.OnClickListener {
        void onClick(MyAlertDialog dialog, int which);

        @Override
        default void onClick(com.mm.common.widget.dialog.MyAlertDialog dialog, int which) {
            onClick((MyAlertDialog) dialog, which);
        }
    }

    public MyAlertDialog(Context context, int theme) {
        super(context, theme);
    }
}
