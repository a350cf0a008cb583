package com.baidu.platformsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Thread pools for background work: a few threads, idle ones end after a minute. */
public class ThreadPools {

    public static ExecutorService newExecutor() {
        // At most four threads run. The unbounded queue holds the remaining tasks, so the pool
        // never grows past four and never rejects a task.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Core threads also end after 60 seconds idle, so an unused pool holds no threads. Every
        // call creates a new pool.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static ExecutorService createExecutor() {
        // Also returns a new pool on each call, never a shared one.
        return newExecutor();
    }
}
