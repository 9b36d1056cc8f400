/*
 * Records the running Application in a static field and registers itself for lifecycle callbacks,
 * so live activities are tracked in a static list: added on create, removed on destroy. Other
 * helpers read both statics.
 */
package com.dalsazo.lib.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app instance and the list of open activities.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until onCreate runs; callers that reach getApp earlier get null.
     */
    private static BaseApplication app;
    public static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static BaseApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation order is kept, so the list runs oldest to newest among activities still alive.
        ACTIVITIES.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
