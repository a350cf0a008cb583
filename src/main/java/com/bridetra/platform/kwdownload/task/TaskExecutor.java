/*
 * Gives static, lazily created shared workers: a fixed pool of 20 background threads, and a
 * Handler on the Android main looper for immediate or delayed UI work. Each one is built on first
 * use under the class lock. shutdown stops the pools and nulls them, so the next executeTask
 * builds a new pool.
 */
package com.bridetra.platform.kwdownload.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class TaskExecutor {

    public static Handler sMainHandler;
    /**
     * Nothing here creates this executor; only shutdown touches it.
     */
    public static ScheduledThreadPoolExecutor sScheduledThreadPoolExecutor;
    public static ExecutorService sThreadPoolExecutor;

    public static synchronized void ensureMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static synchronized void ensureThreadPoolExecutor() {
        if (sThreadPoolExecutor == null) {
            sThreadPoolExecutor = Executors.newFixedThreadPool(20);
        }
    }

    /**
     * Because the pool is ensured first, a task submitted after shutdown gets a fresh pool rather
     * than a null field.
     */
    public static void executeTask(Runnable task) {
        ensureThreadPoolExecutor();
        sThreadPoolExecutor.execute(task);
    }

    public static void runTaskOnUiThread(Runnable task) {
        ensureMainHandler();
        sMainHandler.post(task);
    }

    public static void scheduleTaskOnUiThread(Runnable task, long delay) {
        ensureMainHandler();
        // The delay is in milliseconds, as Handler.postDelayed takes it.
        sMainHandler.postDelayed(task, delay);
    }

    /**
     * ExecutorService.shutdown lets tasks already queued finish, and the main handler is left in
     * place.
     */
    public static void shutdown() {
        if (sThreadPoolExecutor != null) {
            sThreadPoolExecutor.shutdown();
            sThreadPoolExecutor = null;
        }
        if (sScheduledThreadPoolExecutor != null) {
            sScheduledThreadPoolExecutor.shutdown();
            sScheduledThreadPoolExecutor = null;
        }
    }
}
