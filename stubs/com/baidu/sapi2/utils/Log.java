/* Stand-in for the passport library (com.baidu.sapi2, a proprietary AAR no registry serves): only the members the SDK calls. */
package com.baidu.sapi2.utils;

/** The passport library's log: a tag and any number of values. */
public class Log {
    public static void i(String tag, Object... values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            text.append(value).append(' ');
        }
        android.util.Log.i(tag, text.toString().trim());
    }
}
