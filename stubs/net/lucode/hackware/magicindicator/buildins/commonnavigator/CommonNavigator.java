// Stand-in for MagicIndicator (not served): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private boolean adjustMode;
    private CommonNavigatorAdapter adapter;
    private final List<View> titles = new ArrayList<>();
    private IPagerIndicator indicator;

    public CommonNavigator(Context context) { super(context); }

    public boolean isAdjustMode() { return adjustMode; }
    public void setAdjustMode(boolean adjustMode) { this.adjustMode = adjustMode; }
    public CommonNavigatorAdapter getAdapter() { return adapter; }
    public void setAdapter(CommonNavigatorAdapter adapter) { this.adapter = adapter; }

    /** A row of the adapter's titles (equal widths in adjust mode), the indicator drawn over it. */
    @Override
    public void onAttachToMagicIndicator() {
        removeAllViews();
        titles.clear();
        // A plain row: in non-adjust mode, titles wider than the navigator are clipped, not
        // scrolled as in the library's HorizontalScrollView.
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            row.addView(title, adjustMode ? new LinearLayout.LayoutParams(0, MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
            titles.add(title);
        }
        addView(row, new LayoutParams(adjustMode ? MATCH_PARENT : WRAP_CONTENT, MATCH_PARENT));
        indicator = adapter.getIndicator(getContext());
        addView((View) indicator, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
        indicator.onPositionDataProvide(titles);
        onPageSelected(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling moves only the indicator; titles change only on selection, whereas the library
        // also passes scroll progress to the titles.
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < titles.size(); i++) {
            IPagerTitleView title = (IPagerTitleView) titles.get(i);
            if (i == position) title.onSelected(i, titles.size());
            else title.onDeselected(i, titles.size());
        }
        indicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
