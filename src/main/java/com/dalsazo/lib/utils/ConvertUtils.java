/*
 * Scales dp by the system display density: 48dp at density 2.0 gives 96px.
 */
package com.dalsazo.lib.utils;

import android.content.res.Resources;

public class ConvertUtils {

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
