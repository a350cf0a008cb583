/*
 * Shares mutable global state across the update flow through public static fields, with no
 * synchronization. `UpdateConfig` writes `restartAfterUpdate`, `dexLimitLevel` and
 * `updateWindowSize` from the version JSON. It reads `cpuAbi` and `resRegion` to pick zip names.
 * `UpdateLauncher` reads `isShowingUpdateTip` to decide whether to hide the loading screen.
 */
package app.update.state;

import android.content.Context;

import app.update.status.UpdateStatus;

public class UpdateState {
    public static Context appContext;
    public static String cacheDir = "";
    public static String resDir = "";
    public static int logLevel = 1;
    public static String resRegion = "";
    public static boolean isSplashShown = false;
    public static boolean isAssetsReady = false;
    public static boolean isLoadingRes = false;//是否正在下载资源
    public static boolean isUnityReady = false;
    public static boolean hasNewVersion = false;
    public static UpdateStatus currentStatus;

    public static boolean isDownloading = false;
    public static boolean isAutoUpdate = true;
    public static boolean isRestarting = false; // 是否正在重启
    public static int restartAfterUpdate = 0; // 更新结束后是否(0/1)调用重启
    public static boolean isPatchLoaded = false; // 是否加载过补丁

    public static int updateWindowSize = 5;//尺寸类型
    public static boolean isShowingUpdateTip = false;//是否正在显示更新弹框

    /**
     * When the version JSON has no dexLimitLevel, UpdateConfig overwrites this with 99999.
     */
    public static int dexLimitLevel = 999;

    public static String cpuAbi = "";//本机支持的cpu架构

    public static String localVersion = "";//当前安装版本号
    public static String remoteVersion = "";//最新版本号

    public static boolean isRunning = false;//更新流程是否在运行

    public static String[] commonResFiles = {"/assets/CommonRes2019.zip"};//公共资源包
}
