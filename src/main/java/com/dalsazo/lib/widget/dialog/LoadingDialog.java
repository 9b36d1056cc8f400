/*
 * A title-less dialog whose content is built in code: a padded, translucent dark box holding a
 * spinner above a white text label.
 */
package com.dalsazo.lib.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsazo.lib.utils.ConvertUtils;

/**
 * A centred spinner with the text 加载中.
 */
public class LoadingDialog extends android.app.Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must precede setContentView, since window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int p = (int) ConvertUtils.dp2px(20);
        box.setPadding(p, p, p, p);
        // CC alpha is 204 of 255, about 80% opaque black.
        box.setBackgroundColor(Color.parseColor("#CC000000"));
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中");
        text.setTextColor(Color.WHITE);
        box.addView(text);
        setContentView(box);
        // Clears the default dialog frame so only the dark box shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
