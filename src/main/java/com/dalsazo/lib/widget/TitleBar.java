/*
 * Builds a fixed-height white bar in code, holding a hidden tappable left icon and a title centred
 * across the full width. setLeftIcon reveals the icon and setCenterText sets the title.
 */
package com.dalsazo.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsazo.lib.utils.ConvertUtils;

/**
 * Title bar built in code: a left icon and a centred title.
 */
public class TitleBar extends FrameLayout {

    private final ImageView leftIcon;
    private final TextView centerText;

    public TitleBar(Context context) {
        super(context);
        // 48dp tall: at density 3.0, that is 144px.
        int h = (int) ConvertUtils.dp2px(48);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
        setBackgroundColor(Color.WHITE);
        leftIcon = new ImageView(context);
        int p = (int) ConvertUtils.dp2px(12);
        // 12dp padding on each side leaves the image a 24dp area inside the 48dp square.
        leftIcon.setPadding(p, p, p, p);
        // Hidden until setLeftIcon, so a bar with only a title shows no blank tap target.
        leftIcon.setVisibility(GONE);
        addView(leftIcon, new LayoutParams(h, h, Gravity.START | Gravity.CENTER_VERTICAL));
        centerText = new TextView(context);
        centerText.setTextSize(18);
        centerText.setTextColor(Color.BLACK);
        addView(centerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCenterText(String text) {
        centerText.setText(text);
    }

    public void setLeftIcon(int resId, View.OnClickListener listener) {
        leftIcon.setImageResource(resId);
        leftIcon.setOnClickListener(listener);
        leftIcon.setVisibility(VISIBLE);
    }
}
