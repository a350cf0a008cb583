package com.baidu.platformsdk.api;

import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.core.HttpRequester;

import java.util.concurrent.Callable;

/**
 * Runs a piece of work off the main thread; its value (code 0) or its failure (code -1, the
 * message) goes to the callback, if any, on the main thread.
 */
public class CallableTask<T> {

    private final Callable<T> work;
    private final ResultCallback<T> callback;

    public CallableTask(Callable<T> work, ResultCallback<T> callback) {
        this.work = work;
        this.callback = CallbackAdapter.wrap(callback);
    }

    public void execute() {
        // The work runs on the shared pool from HttpRequester, never on the calling thread.
        HttpRequester.getPooledExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // work.call() runs before any callback; an Exception it throws becomes code -1
                    // with its message, which may be null.
                    callback.onCallback(0, null, work.call());
                } catch (Exception e) {
                    callback.onCallback(-1, e.getMessage(), null);
                }
            }
        });
    }
}
