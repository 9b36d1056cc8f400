package com.dalsazo.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Wraps a cancelable Dialog (Back and outside touches cancel it) showing one view.
 */
public class AppDialog {

    private final Dialog dialog;

    /**
     * themeResId: the dialog theme, 0 for the default.
     */
    public AppDialog(Context context, int themeResId) {
        dialog = new Dialog(context, themeResId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void addDialogView(View view) {
        dialog.setContentView(view);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
