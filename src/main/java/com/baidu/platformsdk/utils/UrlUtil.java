package com.baidu.platformsdk.utils;

import android.content.Context;
import android.text.TextUtils;

/** Web addresses from the server as full URLs: one without a scheme gets "http://". */
public class UrlUtil {

    public static String buildUrl(Context context, String url) {
        // Null and "" are returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = url.trim();
        return url.contains("://") ? url : "http://" + url;
    }

    public static String buildFullUrl(Context context, String url) {
        return buildUrl(context, url);
    }
}
