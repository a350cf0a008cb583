/*
 * Fetches the cashier activity configuration on a shared background executor. start submits a task
 * that calls the static runFetch, which in turn calls the private fetchActivityConfig on the same
 * launcher.
 */
package com.baidu.platformsdk.core;

import android.content.Context;

import com.baidu.platformsdk.pay.cashier.activity.data.ActivityConfig;
import com.baidu.platformsdk.utils.ThreadPools;

import java.util.concurrent.ExecutorService;

/**
 * 收银台启动器
 */
public class CashierLauncher {

    public static ExecutorService executor = ThreadPools.newExecutor();

    public static void runFetch(CashierLauncher launcher,
            Context context){

        launcher.fetchActivityConfig(context);
    }

    /**
     * 获取收银台活动配置
     *
     * @param context 上下文
     */
    private void fetchActivityConfig(Context context) {
        // A new ActivityConfig is built for each fetch, and the launcher keeps no reference to it.
        ActivityConfig activityConfig = new ActivityConfig();
        activityConfig.fetchConfig(context);

    }

    /**
     * 在后台获取收银台活动配置
     *
     * @param context 上下文
     */
    public void start(final Context context) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                runFetch(CashierLauncher.this, context);
            }
        });

    }

}
