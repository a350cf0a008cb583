/*
 * Runs the loader's update flow by dispatching on message.what, with shared state kept in the
 * static UpdateState fields and the LoadingScreen singleton. Success codes record a status or flag
 * and call checkUpdate again on the checker held by the LoaderCallback, while the failure codes
 * 15, 21 and 23 only record the failed status that RetryClickListener later reads to pick what to
 * rerun. Code 1 drives the on-screen progress queue, and code 2 hands context and the update task
 * to the tasks from ServiceLocator before starting NecessaryResTask. Code 18 applies any pending
 * so and asset patches and then launches, and code 100 shows the error panel with a retry button.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import app.solraren.DebugFlags;
import app.splash.LoadingScreen;
import app.splash.RetryClickListener;
import app.update.api.UpdateCallback;
import app.update.assets.AssetPatcher;
import app.update.launcher.UpdateLauncher;
import app.update.UpdateTask;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.update.task.LibSoTask;
import app.update.task.NecessaryResTask;
import app.update.task.PatchUpdater;
import app.update.task.ResUnzipTask;
import app.update.task.SoftUpdateTask;
import app.update.task.locator.ServiceLocator;
import app.util.AppLog;
import app.util.AppUtils2;
import patch.PatchConfig;

import java.io.File;

import my.alvinex.common.R;

public class LoaderHandler extends Handler {
    public final UpdateCallback callback;
    public final UpdateChecker loader;

    public LoaderHandler(UpdateChecker updateChecker, UpdateCallback updateCallback) {
        this.loader = updateChecker;
        this.callback = updateCallback;
    }

    @Override
    public void handleMessage(Message message) {
        LoaderCallback loaderCallback;
        int what = message.what;
        if (what == 14) {
            // The cast assumes the callback given to the constructor is a LoaderCallback; any
            // other UpdateCallback fails here with a ClassCastException, and the same holds in
            // every branch that casts it.
            loaderCallback = (LoaderCallback) this.callback;
            UpdateState.currentStatus = UpdateStatus.NecessaryRes_Load_Success;
            UpdateState.isDownloading = true;
            loaderCallback.loader.checkUpdate();
            return;
        }
        // Codes 15, 21 and 23 only record a failed status and do not call checkUpdate, so the flow
        // waits until a retry restarts that step.
        if (what == 15) {
            UpdateState.currentStatus = UpdateStatus.NecessaryRes_Load_Failed;
        } else if (what == 20) {
            loaderCallback = (LoaderCallback) this.callback;
            UpdateState.currentStatus = UpdateStatus.androidAssest_Success;
            UpdateState.isRestarting = true;
            loaderCallback.loader.checkUpdate();
        } else if (what == 21) {
            UpdateState.currentStatus = UpdateStatus.androidAssest_failed;
        } else if (what == 22) {
            loaderCallback = (LoaderCallback) this.callback;
            UpdateState.currentStatus = UpdateStatus.sourceAPK_Unzip_Success;
            UpdateState.isLoadingRes = true;
            loaderCallback.loader.checkUpdate();
        } else if (what == 23) {
            UpdateState.currentStatus = UpdateStatus.sourceAPK_Unzip_Failed;
        } else if (what != 100) {
            if (what == 110) {
                loaderCallback = (LoaderCallback) this.callback;
                // The check uses !(size > 0.01) so that zero, negative and NaN sizes all become
                // 0.01; for example a size of 0 becomes 0.01 and sets the tip flag only if
                // updateWindowSize is below that.
                float downloadSize = loaderCallback.loader.updateTask.downloadSize;
                if (!(downloadSize > 0.01f)) {
                    downloadSize = 0.01f;
                }
                if (downloadSize > UpdateState.updateWindowSize) {
                    UpdateState.isShowingUpdateTip = true;
                }
                loaderCallback.loader.checkUpdate();
            } else if (what == 12) {
                loaderCallback = (LoaderCallback) this.callback;
                // The flag is set before checkUpdate runs, and the showLoadingAnimation call after
                // it only shows the spinner while this flag is true.
                UpdateState.isUnityReady = true;
                LoadingScreen screen = LoadingScreen.getInstance();
                screen.logoView.setVisibility(View.INVISIBLE);
                screen.splashLayout.setVisibility(View.VISIBLE);
                screen.showLoadingAnimation();
                loaderCallback.loader.checkUpdate();
                if (UpdateState.isUnityReady) {
                    // After checkUpdate, a version download or parse failure is reported through
                    // sendStatus; the download code is 1001, or debugLevel plus 1001000 when
                    // debugLevel is positive, so debugLevel 3 gives 1001003.
                    if (UpdateState.currentStatus == UpdateStatus.Versoin_Download_Failed) {
                        int errorCode = DebugFlags.debugLevel;
                        if (errorCode > 0) {
                            errorCode += 1001000;
                        } else {
                            errorCode = 1001;
                        }
                        AppUtils2.sendStatus(errorCode, null);
                    } else if (UpdateState.currentStatus == UpdateStatus.Versoin_Parse_Failed) {
                        AppUtils2.sendStatus(1002, null);
                    }
                }
            } else if (what == 18) {
                LibSoTask libSoTask = ServiceLocator.get(LibSoTask.class);
                // soLoaded is set before the load is tried, so the native patch load runs at most
                // once per LibSoTask even when it throws. It is skipped when the patch record
                // already lists the so patch key, and a failure is only logged.
                if (!libSoTask.soLoaded) {
                    libSoTask.soLoaded = true;
                    if (AppUtils2.indexOf(AppUtils2.getPatchRecord(libSoTask.context), PatchConfig.soPatch.key) == -1) {
                        AppLog.logError("加载SoPatcher,路径：" + DebugFlags.getPatchLibPath(libSoTask.context));
                        try {
                            DebugFlags.loadNativeLibraries(libSoTask.context, DebugFlags.getPatchLibPath(libSoTask.context));
                        } catch (Throwable e1) {
                            Log.e("WZCQ-LOG", "加载So异常", e1);
                        }
                    }
                }
                SoftUpdateTask softUpdateTask = ServiceLocator.get(SoftUpdateTask.class);
                // The asset patch step runs only when the patch record does not yet list the asset
                // patch key.
                if (AppUtils2.indexOf(AppUtils2.getPatchRecord(softUpdateTask.context), PatchConfig.assetPatch.key) == -1) {
                    String patchPath = DebugFlags.getBaseCachePath(softUpdateTask.context);
                    Context context = softUpdateTask.context;
                    // Target is assest_patch/<package>-1/<installed version>/base.apk, so each
                    // version keeps its own patched file.
                    File dir = context.getDir("assest_patch", Context.MODE_PRIVATE);
                    String targetPath = dir.getPath() + "/" + context.getPackageName() + "-1/"
                            + AppUtils2.getVersionName(context) + "/base.apk";
                    // move a freshly downloaded asset patch into the versioned patch folder
                    File patchFile = new File(patchPath);
                    // An existing target is deleted and its parent folders are created before the
                    // move, so renameTo can put the new download in place.
                    if (patchFile.exists()) {
                        File targetFile = new File(targetPath);
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        targetFile.getParentFile().mkdirs();
                        patchFile.renameTo(targetFile);
                    }
                    // The target is checked again after the move, so a patch moved there on an
                    // earlier run is applied as well; prepare runs before apply, and any failure
                    // is only logged.
                    File targetFile = new File(targetPath);
                    if (targetFile.exists()) {
                        try {
                            AssetPatcher.prepare(softUpdateTask.context);
                            AssetPatcher.apply(softUpdateTask.context, targetFile.getAbsolutePath());
                        } catch (Throwable e1) {
                            Log.e("WZCQ-LOG", String.valueOf(e1.getMessage()));
                        }
                    }
                }
                // This runs whether or not either patch was applied, and control then passes to
                // UpdateLauncher with the checker's context and handler.
                PatchConfig.onPatchesApplied();
                UpdateChecker updateChecker = this.loader;
                UpdateLauncher.launch(updateChecker.context, updateChecker.handler);
            } else if (what == 24) {
                loaderCallback = (LoaderCallback) this.callback;
                UpdateState.isAssetsReady = true;
                UpdateState.currentStatus = UpdateStatus.so_Load_Success;
                loaderCallback.loader.checkUpdate();
            } else if (what != 25) {
                if (what == 26) {
                    loaderCallback = (LoaderCallback) this.callback;
                    UpdateState.currentStatus = UpdateStatus.dex_Load_Success;
                    loaderCallback.loader.checkUpdate();
                } else if (what == 27) {
                    // Code 27 calls checkUpdate on this handler's own checker rather than through
                    // the callback.
                    this.loader.checkUpdate();
                } else if (what != 28) {
                    if (what != 30) {
                        switch (what) {
                            case 1:
                                // For code 1, arg1 is the task code and arg2 the progress percent.
                                int taskCode = message.arg1;
                                int progress = message.arg2;
                                LoadingScreen progressScreen = LoadingScreen.getInstance();
                                // message.obj must be non-null for code 1, or toString throws
                                // here.
                                String status = message.obj.toString();
                                // At 100 percent the progress is always shown. If the code is
                                // queued, the head of the queue is dropped and the next code
                                // becomes current, or -1 when none is left; with a queue of [5,
                                // 7], code 5 at 100 leaves [7] and makes 7 current.
                                if (progress == 100) {
                                    progressScreen.updateProgress(progress, status);
                                    if (progressScreen.pendingCodes.contains(Integer.valueOf(taskCode))) {
                                        progressScreen.pendingCodes.remove(0);
                                        if (progressScreen.pendingCodes.size() > 0) {
                                            progressScreen.currentCode = progressScreen.pendingCodes.get(0);
                                        } else {
                                            progressScreen.currentCode = -1;
                                        }
                                    }
                                } else if (progressScreen.currentCode.intValue() == taskCode) {
                                    progressScreen.updateProgress(progress, status);
                                } else if (!progressScreen.pendingCodes.contains(Integer.valueOf(taskCode))) {
                                    progressScreen.pendingCodes.add(Integer.valueOf(taskCode));
                                    if (progressScreen.currentCode.intValue() <= 0) {
                                        progressScreen.currentCode = Integer.valueOf(taskCode);
                                        progressScreen.updateProgress(progress, status);
                                    }
                                }
                                break;
                            case 2:
                                loaderCallback = (LoaderCallback) this.callback;
                                UpdateState.currentStatus = UpdateStatus.Version_Load_Success;
                                UpdateState.isSplashShown = true;
                                // Each task gets the checker's context and the current update task
                                // before NecessaryResTask is started with false.
                                ResUnzipTask resUnzipTask = ServiceLocator.get(ResUnzipTask.class);
                                resUnzipTask.context = loaderCallback.loader.context;
                                UpdateTask updateTask = UpdateChecker.getInstance().updateTask;
                                resUnzipTask.gameState = updateTask;
                                resUnzipTask.resProgress = updateTask.localConfig;
                                PatchUpdater patchUpdater = ServiceLocator.get(PatchUpdater.class);
                                patchUpdater.context = loaderCallback.loader.context;
                                NecessaryResTask necessaryResTask = ServiceLocator.get(NecessaryResTask.class);
                                necessaryResTask.context = loaderCallback.loader.context;
                                necessaryResTask.gameState = UpdateChecker.getInstance().updateTask;
                                ServiceLocator.get(NecessaryResTask.class).start(false);
                                break;
                            case 3:
                                AppLog.logError("Version_Loaded_Error ");
                                break;
                            default:
                                return;
                        }
                    } else {
                        // Code 30 turns on auto update before calling checkUpdate again.
                        loaderCallback = (LoaderCallback) this.callback;
                        UpdateState.isAutoUpdate = true;
                        loaderCallback.loader.checkUpdate();
                    }
                } else {
                    // Code 28 only calls checkUpdate again.
                    loaderCallback = (LoaderCallback) this.callback;
                    loaderCallback.loader.checkUpdate();
                }
            }
        } else {
            Log.e("WZCQ-LOG", "捕获到异常，错误码：" + message.arg1);
            LoadingScreen errorScreen = LoadingScreen.getInstance();
            int errorCode = message.arg1;
            Object detail = message.obj;
            // The panel is filled only when it is not already visible, so a second error while it
            // shows is logged but keeps the first message and code.
            if (errorScreen.errorLayout.getVisibility() != View.VISIBLE) {
                errorScreen.loadingIcon.clearAnimation();
                errorScreen.loadingIcon.setVisibility(View.INVISIBLE);
                errorScreen.errorLayout.setVisibility(View.VISIBLE);
                // A missing detail object passes null, so getErrorMessage gets no extra text.
                if (detail == null) {
                    errorScreen.errorMessageText.setText(errorScreen.getErrorMessage(errorCode, null));
                } else {
                    errorScreen.errorMessageText.setText(errorScreen.getErrorMessage(errorCode, detail.toString()));
                }
                // The code line reads as the localized error_code label followed by the number in
                // brackets, for example the label and then (3002).
                errorScreen.errorCodeText.setText(String.format("%s (%d)", new Object[]{errorScreen.context.getResources().getString(R.string.error_code), Integer.valueOf(errorCode)}));
                // The retry count is reset and a new RetryClickListener is attached each time the
                // panel opens.
                errorScreen.retryCount = 0;
                errorScreen.actionButton.setOnClickListener(new RetryClickListener(errorScreen));
                // The panel scales up from nothing about its own center while fading in, and both
                // run together over 300 ms.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setDuration(300);
                errorScreen.errorLayout.startAnimation(animationSet);
            }
        }
    }
}
