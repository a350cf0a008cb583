package app.util;

import android.util.Log;

/**
 * 数据上报工具类
 */
public class AppLog {
    public static boolean debugEnabled = true;   //调试开关

    public static void logError(String s) {
        if (debugEnabled) Log.e("WZCQ-LOG", s);
    }

    /**
     * Logs locally regardless of debugEnabled, then posts the message from a new thread so the
     * caller never waits on the network.
     */
    public static void reportError(final String mess) {
        String postMsg = "Android Error -- PackageName:   Error:" + mess;
        Log.e("WZCQ-LOG", mess);
        byte[] bs = postMsg.getBytes();
        final ErrorSender sender = new ErrorSender(bs, "http://report.example:3001/");
        new Thread(sender).start();
    }
}
