package com.dalsazo.lib.constants;

import android.os.Environment;

import com.dalsazo.lib.base.BaseApplication;

import java.io.File;

public class Constants {

    /**
     * Writable download folder under the app's external files dir; created on first use.
     */
    public static final String DOWNLOAD = makeDir(BaseApplication.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));

    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
