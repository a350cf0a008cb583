package com.baidu.platformsdk.account.util;

import java.io.File;

/** File helpers of the plugin downloads. */
public class FileUtil2 {

    /** Deletes the file at path, if there is one; false when nothing was deleted. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
