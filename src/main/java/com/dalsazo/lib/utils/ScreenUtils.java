/*
 * Reads the application's display metrics for the screen size in pixels, as the current resources
 * report it.
 */
package com.dalsazo.lib.utils;

import com.dalsazo.lib.base.BaseApplication;

public class ScreenUtils {

    public static int getScreenWidth() {
        return BaseApplication.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
