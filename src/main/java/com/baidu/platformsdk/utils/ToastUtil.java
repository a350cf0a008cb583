/*
 * Every public overload funnels into one private helper, through show or showLong. The helper
 * drops a null context or empty text, then shows the toast on the main thread. If the caller is
 * already on the main thread it shows directly; otherwise it posts to a main-looper Handler.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages to the user, shown on the main thread from any thread. An empty text shows nothing.
 */
public class ToastUtil {

    private static void toast(final Context context, final CharSequence text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The application context outlives the caller's activity, so a posted toast still
                // shows if that activity finishes before the post runs.
                Toast.makeText(context.getApplicationContext(), text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void show(Context context, String text) { toast(context, text, Toast.LENGTH_SHORT); }
    /**
     * The string id is resolved on the calling thread first. These int overloads therefore need a
     * non-null context, because getString is called on it before the helper's null check.
     */
    public static void show(Context context, int resId) { show(context, context.getString(resId)); }
    public static void showToast(Context context, String text) { show(context, text); }
    public static void showToast(Context context, int resId) { show(context, resId); }
    public static void showText(Context context, String text) { show(context, text); }
    public static void showMessage(Context context, String text) { show(context, text); }
    public static void showRes(Context context, int resId) { show(context, resId); }
    public static void showStringRes(Context context, int resId) { show(context, resId); }
    public static void showToastRes(Context context, int resId) { show(context, resId); }
    public static void showResource(Context context, int resId) { show(context, resId); }
    public static void showLong(Context context, String text) { toast(context, text, Toast.LENGTH_LONG); }
}
