package com.baidu.platformsdk.api;

import android.content.Context;

/**
 * Starts a ContextTask on the main thread (its onStart sends the request) and stops it on cancel.
 */
public class HttpTask<T> implements Cancellable {

    public final Context context;
    public final ContextTask task;

    public HttpTask(Context context, ContextTask task) {
        this.context = context;
        this.task = task;
    }

    public HttpTask<T> start() {
        task.postStart();
        return this;
    }

    @Override
    public void cancel() {
        // The task is cancelled first, then its stop is posted, mirroring the start that start()
        // posted.
        task.cancel();
        task.postStop();
    }
}
