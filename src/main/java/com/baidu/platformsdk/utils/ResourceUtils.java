package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.platformsdk.resource.ResourceUtil;

/** Resource values (not ids) looked up by name in the app package. */
public class ResourceUtils {

    public static String getString(Context context, String name) {
        // ResourceUtil turns the name into an id, and the text is then read from the app's
        // resources.
        return context.getString(ResourceUtil.getString(context, name));
    }

    /**
     * The named colour's id is resolved first, then its value is read.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(ResourceUtil.getColor(context, name));
    }
}
