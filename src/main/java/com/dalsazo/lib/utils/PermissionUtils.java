/*
 * Maps group names to Android permissions and, when any is not yet granted, launches a bare
 * PermissionActivity to ask. The request passes through the static pending field, which the
 * activity takes in onCreate. It calls onGranted only if every result is granted, then finishes.
 * Callers must set a callback before request().
 */
package com.dalsazo.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalsazo.lib.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests permission groups (CAMERA, STORAGE); asks through PermissionActivity when any is missing.
 */
public class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private static PermissionUtils pending;
    private final List<String> permissions = new ArrayList<>();
    private SimpleCallback callback;

    private PermissionUtils(String... groups) {
        for (String group : groups) {
            // Matched by suffix, so any name ending in CAMERA or STORAGE maps; other names add
            // nothing.
            if (group.endsWith("CAMERA")) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (group.endsWith("STORAGE")) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    public static PermissionUtils permission(String... groups) {
        return new PermissionUtils(groups);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Context app = BaseApplication.getApp();
        for (String p : permissions) {
            if (app.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                pending = this;
                // NEW_TASK is required because the start comes from the Application context, not
                // an activity.
                app.startActivity(new Intent(app, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        // Also reached with no mapped permissions, e.g. an unrecognised group name.
        callback.onGranted();
    }

    public static class PermissionActivity extends Activity {

        private PermissionUtils request;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Taken and cleared together; if nothing was pending, the activity closes at once.
            request = pending;
            pending = null;
            if (request == null) {
                finish();
                return;
            }
            requestPermissions(request.permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Starts false for an empty result, as an interrupted request returns, so that case
            // reports denied.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) granted = false;
            }
            if (granted) request.callback.onGranted();
            else request.callback.onDenied();
            finish();
        }
    }
}
