/*
 * Logs errors under one tag: logError writes only while debugEnabled is set, while reportError
 * always logs, builds a text body and hands it with a URL to an ErrorSender run on a new thread.
 */
package app.util;

import android.util.Log;

import app.update.state.UpdateState;
import my.alvinex.common.R;

/**
 * 数据上报工具类
 */
public class AppLog {
    public static boolean debugEnabled = true;   //调试开关

    public static void logError(String s) {
        if (debugEnabled) Log.e("WZCQ-LOG", s);
    }

    public static void reportError(final String message) {
        String postMsg = "Android Error -- PackageName:   Error:" + message;
        Log.e("WZCQ-LOG", message);
        byte[] body = postMsg.getBytes();
        // UpdateState.appContext must already be set, because the report URL is read from its
        // string resources.
        final ErrorSender sender = new ErrorSender(body, UpdateState.appContext.getString(R.string.error_report_url));
        new Thread(sender).start();
    }
}
