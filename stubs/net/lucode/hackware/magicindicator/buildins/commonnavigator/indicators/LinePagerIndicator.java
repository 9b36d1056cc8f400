// Stand-in for MagicIndicator (not served): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import java.util.Collections;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    /**
     * Defaults to wrap-content here; the library's default mode is MODE_MATCH_EDGE, which this
     * class lacks.
     */
    private int mode = MODE_WRAP_CONTENT;
    private float roundRadius, lineHeight, lineWidth;
    private Integer[] colors = {0xFF000000};
    private List<View> titles = Collections.emptyList();
    private int position;
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicator(Context context) { super(context); }

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public float getRoundRadius() { return roundRadius; }
    public void setRoundRadius(float roundRadius) { this.roundRadius = roundRadius; }
    public float getLineHeight() { return lineHeight; }
    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public void setColors(Integer... colors) { this.colors = colors; }

    // Left and right of the line under title i: lineWidth, or the title's text width, centred.
    private float[] lineAt(int i) {
        View v = titles.get(Math.min(i, titles.size() - 1));
        float w = mode == MODE_EXACTLY ? lineWidth : v instanceof TextView
                ? ((TextView) v).getPaint().measureText(((TextView) v).getText().toString()) : v.getWidth();
        float center = (v.getLeft() + v.getRight()) / 2f;
        return new float[]{center - w / 2, center + w / 2};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.isEmpty()) return;
        float[] a = lineAt(position), b = lineAt(position + 1);
        // The colour jumps to colors[position % colors.length] without blending toward the next
        // title's colour during a scroll, unlike the library, which blends them with
        // ArgbEvaluator.
        paint.setColor(colors[position % colors.length]);
        canvas.drawRoundRect(a[0] + (b[0] - a[0]) * offset, getHeight() - lineHeight,
                a[1] + (b[1] - a[1]) * offset, getHeight(), roundRadius, roundRadius, paint);
    }

    @Override
    public void onPositionDataProvide(List<View> titles) { this.titles = titles; }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) { onPageScrolled(position, 0, 0); }
}
