/*
 * Finishes each activity BaseApplication tracks, iterating a copy so list removals cannot disturb
 * the loop.
 */
package com.dalsazo.lib.utils;

import android.app.Activity;

import com.dalsazo.lib.base.BaseApplication;

import java.util.ArrayList;

public class ActivityUtils {

    public static void finishAllActivities() {
        for (Activity activity : new ArrayList<>(BaseApplication.ACTIVITIES)) {
            activity.finish();
        }
    }
}
