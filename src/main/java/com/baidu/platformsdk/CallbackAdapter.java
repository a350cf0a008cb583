/*
 * Wraps a callback so that its result runs on the main thread. It runs inline when the result is
 * reported there, otherwise it is posted to one shared main-looper Handler.
 */
package com.baidu.platformsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a result to its callback on the main thread, whichever thread reports it.
 */
public class CallbackAdapter {

    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> ResultCallback<T> wrap(final ResultCallback<T> callback) {
        return new ResultCallback<T>() {
            @Override
            public void onCallback(final int resultCode, final String resultDesc, final T data) {
                // A null callback makes the wrapper a no-op, so callers need no null check.
                if (callback == null) {
                    return;
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onCallback(resultCode, resultDesc, data);
                    return;
                }
                // Posted results run in the order they were posted.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(resultCode, resultDesc, data);
                    }
                });
            }
        };
    }
}
