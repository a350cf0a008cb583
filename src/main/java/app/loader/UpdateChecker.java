/*
 * Advances the app's update sequence one step on each call to checkUpdate, which is meant to be
 * called repeatedly: each call goes as far as the shared UpdateState flags allow and returns early
 * to wait for the next stage. Stages run in a fixed priority order. First a forced full-apk
 * update, then resource unzip or hot-apk patching, then a one-time download-size prompt. After
 * that come the so, asset and dex patches, and finally a restart prompt or a handler message.
 * Instance booleans latch each one-shot stage so it starts at most once. The static handler
 * receives the final progress message through sendMessage.
 */
package app.loader;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.solraren.DebugFlags;
import app.splash.LoadingScreen;
import app.update.UpdateTask;
import app.update.model.UpdateConfig;
import app.update.state.UpdateState;
import app.update.task.DexPatchTask;
import app.update.task.NecessaryResTask;
import app.update.task.PatchUpdater;
import app.update.task.ResUnzipTask;
import app.update.task.SoftUpdateTask;
import app.update.task.locator.ServiceLocator;
import app.util.AppLog;
import app.util.AppUtils2;

public class UpdateChecker {
    /**
     * Created on the first getInstance call and reused afterwards; every other class reaches the
     * shared latches through it.
     */
    public static UpdateChecker instance;
    public Context context; //所在上下文
    /**
     * Its config is read without a null check in the apk-version and hasUpdate steps, so it must
     * be assigned before a call gets past the splash gate.
     */
    public UpdateTask updateTask;
    public Class<?> gameActivityClass;
    /**
     * These three latches are only ever set to true here, so the resource unzip,
     * necessary-resource task and original-apk unzip each start at most once per instance.
     */
    public boolean assetsStarted = false;
    public boolean necessaryResStarted = false;
    public boolean apkUnzipStarted = false;
    /**
     * Incremented on every call, including calls that return at the Unity-ready gate.
     */
    public int checkCount = 0;
    /**
     * Set only when a positive download size is seen, so a zero size is re-read on later calls
     * while a positive one is prompted for at most once.
     */
    public boolean sizeChecked = false;
    /**
     * Once the restart prompt is shown, later calls stop before sending the download message.
     */
    public boolean updateShown = false;
    public static Handler handler;
    public static Activity activity;

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * Returns without a value; progress is driven entirely by side effects on UpdateState, the
     * task objects and the loading screen.
     */
    public void checkUpdate() {
        checkCount++;
        if (!UpdateState.isUnityReady) return;
        LoadingScreen.getInstance().showLoadingAnimation();
        // Past this point work only happens after the splash is shown and while an update tip or a
        // download is active; otherwise the call only starts the loading animation.
        if (UpdateState.isSplashShown && (UpdateState.isShowingUpdateTip || UpdateState.isDownloading)) {
            LoadingScreen loadingScreen = LoadingScreen.getInstance();
            loadingScreen.loadingIcon.clearAnimation();
            loadingScreen.loadingIcon.setVisibility(View.INVISIBLE);
            // A positive debug level hides the spinner but skips every update stage.
            if (DebugFlags.debugLevel > 0) return;

            //最优先解决apk更新问题
            if (AppUtils2.compareVersion(AppUtils2.getVersionName(UpdateState.appContext),
                    updateTask.config.apkVersion) == -1) {
                // compareVersion returning -1 means the installed version is older; for example
                // resUrl "r/", newApk "a.apk" and apkVersion "2.0" give "r/a.apk#2.0".
                String apkUrl = updateTask.config.resUrl + updateTask.config.newApk + "#"
                        + updateTask.config.apkVersion;
                AppLog.logError("强更路径 " + apkUrl);
                ServiceLocator.get(PatchUpdater.class).startPatch(apkUrl);
                return;
            }

            //第二优先级，更新asset等资源文件
            if (updateTask.hasUpdate()) {
                // This branch always returns, so the size prompt and the patch stages wait until
                // hasUpdate reports false.
                boolean unzipStarted = false;
                if (!assetsStarted) {
                    assetsStarted = true;
                    // A pending resource unzip turns auto-update off and takes this call, which
                    // keeps the necessary-resource and hot-apk steps below from running.
                    if (ServiceLocator.get(ResUnzipTask.class).hasMoreResources()) {
                        UpdateState.isAutoUpdate = false;
                        ServiceLocator.get(ResUnzipTask.class).start(true);
                        unzipStarted = true;
                    }
                }
                if (!unzipStarted && UpdateState.isAutoUpdate) {
                    // The first eligible call starts the necessary-resource task; later calls made
                    // while downloading start the hot-apk patch instead, at hotApkUrl + "#" +
                    // hotApkVersion.
                    if (!necessaryResStarted) {
                        necessaryResStarted = true;
                        ServiceLocator.get(NecessaryResTask.class).start(false);
                    } else if (UpdateState.isDownloading) {
                        //小包更新
                        String hotApkUrl = updateTask.config.hotApkUrl + "#" + updateTask.config.hotApkVersion;
                        AppLog.logError("小包更新路径 " + hotApkUrl);
                        ServiceLocator.get(PatchUpdater.class).startPatch(
                                hotApkUrl);
                    }
                }
                return;
            }

            if (!sizeChecked) {
                float sizeToShow = updateTask.downloadSize;
                if (sizeToShow > 0) {
                    sizeChecked = true;
                    Boolean wifiAvailable = false;
                    try {
                        // Any failure while querying Wi-Fi, including an absent context, counts as
                        // no Wi-Fi.
                        if (context != null) {
                            android.net.NetworkInfo info = ((ConnectivityManager) context
                                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            wifiAvailable = info.isConnected();
                        }
                    } catch (Exception ex) {
                        wifiAvailable = false;
                    }

                    // Only positive sizes reach here, so this raises tiny values for display; for
                    // example 0.004 is shown as 0.01MB.
                    if(sizeToShow <= 0.01f)
                    {
                        sizeToShow = 0.01f;
                    }

                    // The tip appears only when the size exceeds the update window and either the
                    // config forces tips or Wi-Fi is off. Its return makes the patch stages wait
                    // for a later call.
                    if (sizeToShow > UpdateState.updateWindowSize) {
                        UpdateState.isShowingUpdateTip = true;
                        if (updateTask.config.openAndroidUpdateTip || !wifiAvailable) {
                            LoadingScreen tipScreen = LoadingScreen.getInstance();
                            AppLog.logError("提示dll更新");
                            if (tipScreen.loadingIcon == null) {
                                Log.e("Android", "界面未加载");
                            }
                            tipScreen.loadingIcon.setVisibility(View.INVISIBLE);
                            tipScreen.updateTipView.setVisibility(View.VISIBLE);
                            TextView sizeText = tipScreen.updateSizeText;
                            // Appends to the label's current text, for example "Update" and 12.345
                            // give "Update(12.35MB)"; sizeChecked keeps this from appending twice.
                            sizeText.setText(String.format("%s(%.2fMB)", sizeText.getText(), sizeToShow));
                            // Grows from zero to full size about the view's centre while fading
                            // in, both over 300 ms.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.addAnimation(scaleAnimation);
                            animationSet.addAnimation(alphaAnimation);
                            animationSet.setDuration(300L);
                            tipScreen.updateTipView.startAnimation(animationSet);
                            return;
                        }
                    }
                }
            }

            if (!UpdateState.isUnityReady) {
                return;
            }
            // The so, asset and dex stages run only when the config enables Android-side updates.
            if (updateTask != null && updateTask.config != null
                    && updateTask.config.openAndroidUpdate) {

                // Without bundled assets, the original apk is unzipped once, and the later stages
                // wait until resource loading is flagged.
                if (!updateTask.config.apkAssest) {
                    if (!apkUnzipStarted) {
                        apkUnzipStarted = true;
                        ServiceLocator.get(SoftUpdateTask.class).unzipOriginalApk(updateTask.config.autoUpdate);
                    }
                    if (!UpdateState.isLoadingRes) {
                        return;
                    }
                }
                // checkSoUpdate clears isAssetsReady while a so download starts and sets it when
                // the so is current, so the asset step below waits for the so.
                UpdateHelper.checkSoUpdate(updateTask.config);

                if (!UpdateState.isAssetsReady) {
                    return;
                }
                UpdateConfig config = updateTask.config;
                AppLog.logError("检查Assest更新 当前为" + UpdateHelper.versionInfo.assetsInfo.version
                        + " ->>> " + config.patchAssestVersion);
                if (AppUtils2.compareVersion(UpdateHelper.versionInfo.assetsInfo.version, config.patchAssestVersion) == -1) {
                    // The recorded version is bumped before the download starts, so later calls
                    // see it as current and don't restart it. Leaving isRestarting false holds
                    // back the dex step for this call.
                    UpdateHelper.versionInfo.assetsInfo.version = config.patchAssestVersion;
                    UpdateState.isRestarting = false;
                    SoftUpdateTask task = ServiceLocator.get(SoftUpdateTask.class);
                    task.downloadUrl = config.patchAssestUrl;
                    UpdateState.localVersion = config.patchAssestVersion;
                    task.showProgress = config.autoUpdate;
                    task.startUpdate();
                } else {
                    UpdateState.isRestarting = true;
                }

                if (!UpdateState.isRestarting) {
                    return;
                }
                UpdateConfig config2 = updateTask.config;
                AppLog.logError("检查Dex更新 当前为" + UpdateHelper.versionInfo.dexInfo.version
                        + "   ->>>   " + config2.dexVersion);
                if (AppUtils2.compareVersion(UpdateHelper.versionInfo.dexInfo.version, config2.dexVersion) == -1) {
                    // The patch flag and recorded dex version are set even when the SDK level is
                    // above dexLimitLevel and no download starts.
                    UpdateState.isPatchLoaded = true;
                    UpdateHelper.versionInfo.dexInfo.version = config2.dexVersion;
                    DexPatchTask task = ServiceLocator.get(DexPatchTask.class);
                    if (Build.VERSION.SDK_INT <= UpdateState.dexLimitLevel) {
                        task.downloadUrl = config2.dexUrl;
                        task.targetVersion = config2.dexVersion;
                        task.showProgress = config2.autoUpdate;
                        task.loadDexPatch();
                    }
                }
            }


            AppLog.logError("是否正在安卓层更新    AssetsVersion::" + UpdateHelper.versionInfo.assetsInfo.needsUpdate()
                    + "  LibSoVersion :" + UpdateHelper.versionInfo.soInfo.needsUpdate() +
                    "  DexVersion : " + UpdateHelper.versionInfo.dexInfo.needsUpdate());
            //检查是否已经更新完成
            boolean needsRestart = false;
            // All three needsUpdate results must be true for the restart handling to run.
            if (UpdateHelper.versionInfo.assetsInfo.needsUpdate() && UpdateHelper.versionInfo.soInfo.needsUpdate() &&
                    UpdateHelper.versionInfo.dexInfo.needsUpdate()) {
                needsRestart = true;
            }

            if (!needsRestart) {
                return;
            }

            if (UpdateState.isPatchLoaded) {
                // Clearing the flag limits the restart prompt to one showing per loaded patch, and
                // only when restartAfterUpdate is 1.
                UpdateState.isPatchLoaded = false;
                if (UpdateState.restartAfterUpdate == 1) {
                    LoadingScreen doneScreen = LoadingScreen.getInstance();
                    if (doneScreen.retryLayout == null) {
                        Log.e("Android", "界面未加载");
                    }
                    doneScreen.loadingIcon.setVisibility(View.INVISIBLE);
                    doneScreen.retryLayout.setVisibility(View.VISIBLE);
                    doneScreen.quitButton.setVisibility(View.INVISIBLE);
                    // With the quit button hidden, the restart button is centred horizontally in
                    // the retry layout.
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) doneScreen.restartButton.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    doneScreen.restartButton.setLayoutParams(layoutParams);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setDuration(300L);
                    doneScreen.retryLayout.startAnimation(animationSet);
                    updateShown = true;
                }
            }

            if (updateShown) {
                return;
            }

            // Message 18 is sent only while downloading and before the restart prompt has been
            // shown.
            if (UpdateState.isDownloading) {
                UpdateChecker.getInstance().sendMessage(18);

            } else {
                return;
            }
        }
    }

    /**
     * Does nothing until a handler has been assigned.
     */
    public void sendMessage(int msg) {
        if (handler != null) {
            handler.sendEmptyMessage(msg);
        }
    }
}
