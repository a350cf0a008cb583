/*
 * A base for tasks whose life-cycle hooks run on the main thread. Each post method queues the
 * matching hook on a Handler bound to the main Looper and catches and prints any exception it
 * throws, so a failing hook does not propagate onto the main thread. The task keeps only the
 * application context, and cancel maps to stopSession.
 */
package com.baidu.platformsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class ContextTask implements Cancellable {

    public Context context;
    /**
     * Bound to the main Looper explicitly, so a task can be built on any thread and its hooks
     * still run on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public ContextTask(Context context) {
        // The application context avoids holding an Activity for the task's lifetime; the context
        // passed in must not be null.
        this.context = context.getApplicationContext();
    }

    private Context getContext() {
        return context;
    }

    /**
     * Hooks run in the order they are posted, since all go through one main-thread Handler.
     */
    public final void postStart() {
        handler.post(new Runnable() {
            public void run() {
                try {
                    ContextTask.this.onStart(ContextTask.this.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void postPause() {
        handler.post(new Runnable() {
            public void run() {
                try {
                    ContextTask.this.onPause(ContextTask.this.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void postStop() {
        handler.post(new Runnable() {
            public void run() {
                try {
                    ContextTask.this.onStop(ContextTask.this.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void postResult(final int resultCode, final String resultDesc) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    ContextTask.this.onResult(getContext(), resultCode, resultDesc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public abstract void onStart(Context context);

    public void onPause(Context context) {
    }

    public abstract void onResult(Context context, int resultCode, String resultDesc);

    public abstract void onStop(Context context);

    /** Stops the work that onStart began. */
    public abstract void stopSession();

    /**
     * Runs stopSession at once on the calling thread, not through the handler, so it may run
     * before queued hooks do.
     */
    @Override
    public void cancel() {
        stopSession();
    }
}
