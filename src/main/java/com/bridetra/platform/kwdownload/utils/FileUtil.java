/*
 * Static helpers for the download list: a null-tolerant existence check, a file name without its
 * extension, and a size text for display.
 */
package com.bridetra.platform.kwdownload.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * File helpers of the download list.
 */
public class FileUtil {
    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    /** "/a/b/game.apk" gives "game". */
    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole: ".nomedia" stays ".nomedia", while
        // "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
