/*
 * Writes one value into a named private SharedPreferences file, choosing the typed put method from
 * the value's runtime class and committing synchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp文件写入数据的工具类，需要保存到SharedPreferences的类型都要写在这里
 */

public class PrefsWriter {
    public static void saveToPrefs(Context context, String preferName, String key, Object value) {
        // A null value throws NullPointerException here; a type outside the five handled below
        // writes nothing, though commit still runs.
        String clsName = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = context.getSharedPreferences(preferName, Context.MODE_PRIVATE).edit();

        if ("Integer".equals(clsName)) {
            editor.putInt(key, (int) value);
        } else if ("Boolean".equals(clsName)) {
            editor.putBoolean(key, (boolean) value);
        } else if ("String".equals(clsName)) {
            editor.putString(key, (String) value);
        } else if ("Float".equals(clsName)) {
            editor.putFloat(key, (float) value);
        } else if ("Long".equals(clsName)) {
            editor.putLong(key, (long) value);
        }

        editor.commit();
    }
}
