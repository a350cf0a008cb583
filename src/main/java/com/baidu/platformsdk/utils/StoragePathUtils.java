package com.baidu.platformsdk.utils;

import android.os.Environment;

import java.io.File;

/** Where the SDK keeps its files on shared storage. */
public class StoragePathUtils {

    public static String getBasePath() {
        // Gives the external storage root followed by baidu/platformsdk, with no trailing
        // separator.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "baidu"
                + File.separator + "platformsdk";
    }
}
