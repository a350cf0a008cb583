/*
 * Sends SDK messages to Android logcat at debug, info, warn or error level. The overloads that
 * take a Class use its simple name as the tag. Each message passes through String.valueOf, so a
 * null message is logged as the text "null".
 */
package com.baidu.platformsdk.utils;

import android.util.Log;

/**
 * The SDK's log, written to logcat under the given tag (or the class's simple name).
 */
public class Logger {

    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void debug(Class<?> tag, String msg) { debug(tag.getSimpleName(), msg); }
    public static void d(Class<?> tag, String msg) { debug(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    /**
     * The log overloads are aliases that write at info level, not debug.
     */
    public static void log(String tag, String msg) { info(tag, msg); }
    public static void log(Class<?> tag, String msg) { info(tag.getSimpleName(), msg); }
    public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void warn(Class<?> tag, String msg) { warn(tag.getSimpleName(), msg); }
    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
