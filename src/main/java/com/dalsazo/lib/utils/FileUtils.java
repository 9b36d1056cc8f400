/*
 * Splits a path into name and extension around the last separator and last dot, and reads a whole
 * file as unwrapped Base64.
 */
package com.dalsazo.lib.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

public class FileUtils {

    /**
     * Lower-case extension without the dot, "" when there is none (or path is null).
     */
    public static String getFileType(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileName(String path) {
        // With no separator, lastIndexOf gives -1 and the whole path is kept.
        return path == null ? "" : path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    public static String getFileNameNoType(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "a.tar".
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String string2Base64(String filePath) throws IOException {
        // NO_WRAP keeps the output on one line.
        return Base64.encodeToString(Files.readAllBytes(new File(filePath).toPath()), Base64.NO_WRAP);
    }
}
