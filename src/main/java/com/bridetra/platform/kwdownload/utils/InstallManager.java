/*
 * Reports whether a package has an install task running, using one shared map whose keys are
 * package names; the presence of a key alone marks that package as installing.
 */
package com.bridetra.platform.kwdownload.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 安装管理器
 */
public class InstallManager {

    public static volatile InstallManager mInstance;
    // 正在运行的安装任务map
    public Map<String, Object> mRunningInstallTaskMap;

    public InstallManager() {
        mRunningInstallTaskMap = new ConcurrentHashMap<String, Object>(16, 0.9f,1);
    }

    public static InstallManager getInstance() {
        if (mInstance == null) {
            synchronized (InstallManager.class) {
                // Rechecked under the lock so that two threads which both saw null do not build
                // two instances.
                if (mInstance == null) {
                    mInstance = new InstallManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 判断指定包名的package是否在安装
     */
    public boolean isAppInstalling(String pkg) {
        if (mRunningInstallTaskMap.containsKey(pkg)) {
            return true;
        }
        return false;
    }
}
