/*
 * Wraps android.util.Log with a tag cut from the text after the last dot of the given name, so
 * "a.b.Logger" logs as "Logger" and a name without a dot is used whole.
 */
package com.bridetra.platform.util;

import android.util.Log;

/**
 * A named logger over android.util.Log.
 */
public class Logger {
    private final String tag;

    private Logger(String name) {
        int dot = name.lastIndexOf('.');
        this.tag = dot >= 0 ? name.substring(dot + 1) : name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void verbose(String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public void debug(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
