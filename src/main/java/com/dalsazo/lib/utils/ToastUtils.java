package com.dalsazo.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalsazo.lib.base.BaseApplication;

public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Safe from any thread: the toast is posted to the main looper.
     */
    public static void showShort(CharSequence text) {
        MAIN.post(() -> Toast.makeText(BaseApplication.getApp(), text, Toast.LENGTH_SHORT).show());
    }
}
