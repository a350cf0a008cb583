/*
 * Drives the asset part of a soft update using the UpdateChecker's updateTask configs and the
 * shared version record. unzipOriginalApk extracts the installed source APK into the original
 * resource directory, leaving out the bundled resource zips, then sends message 22. startUpdate
 * either downloads a whole APK to the temporary path when apkAssest is set, or downloads a
 * resource zip that ResDownloadListener repackages into that path. applyUpdate renames the
 * temporary APK over the base cache path and records UpdateState.localVersion, then sends message
 * 20.
 */
package app.update.task;

import android.util.Log;

import app.download.BackgroundTasks;
import app.download.ExtractListener;
import app.download.FileDownloader;
import app.download.ZipDownloader;
import app.download.ZipExtractor;
import app.solraren.DebugFlags;
import app.loader.UpdateChecker;
import app.loader.UpdateHelper;
import app.splash.LoadingScreen;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.update.task.locator.ServiceLocator;
import app.util.AppLog;
import app.util.AppUtils2;
import app.util.task.SizeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 软更新处理器
 * apk文件更新
 */

public class SoftUpdateTask extends ServiceLocator {
    public String downloadUrl;

    public boolean showProgress = false;

    /**
     * Holds the current resource downloader; each resource download in startUpdate replaces it.
     */
    public ZipDownloader downloadTask;

    /**
     * 用下载好的临时APK替换旧APK，并记录版本
     */
    public void applyUpdate() {
        // The type 60 finish report is sent only on the repackaged path, not after a whole APK
        // download.
        if (showProgress && !UpdateChecker.getInstance().updateTask.config.apkAssest) {
            AppUtils2.sendProgress(context, 60, 1, 1, "soft_update_zipapkfinish");
        }
        String apkName = DebugFlags.getBaseCachePath(context);
        String apkTmpName = DebugFlags.getBaseDownCachePath(context);
        File apkTmpFile = new File(apkTmpName);
        // With no temporary file nothing is moved, but the versions below are still recorded and
        // message 20 is still sent.
        if (apkTmpFile.exists()) {
            File apkFile = new File(apkName);
            // Deleting first keeps the rename from depending on whether File.renameTo can replace
            // an existing file.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            apkTmpFile.renameTo(apkFile);
        }
        // The local config and the version record are both updated, and each is saved separately.
        UpdateChecker.getInstance().updateTask.localConfig.patchAssestVersion = UpdateState.localVersion;
        UpdateChecker.getInstance().updateTask.saveConfig();
        // If the record compares as 1 against localVersion it is kept; otherwise it is
        // overwritten. It is saved either way.
        if (AppUtils2.compareVersion(UpdateHelper.versionInfo.assetsRecord.version, UpdateState.localVersion) != 1) {
            UpdateHelper.versionInfo.assetsRecord.version = UpdateState.localVersion;
        }
        UpdateHelper.versionInfo.save();

        UpdateChecker.getInstance().sendMessage(20);
    }

    public void startUpdate() {
        // Only a -1 comparison against localVersion downloads; 0 or 1 sends message 20 at once.
        if (AppUtils2.compareVersion(UpdateHelper.versionInfo.assetsRecord.version, UpdateState.localVersion) != -1) {
            UpdateChecker.getInstance().sendMessage(20);
            return;
        }
        if (UpdateChecker.getInstance().updateTask.config.apkAssest) {
            String apkTmpName = DebugFlags.getBaseDownCachePath(context);

            // The whole APK goes straight to the temporary path that applyUpdate renames.
            Thread thread = new FileDownloader(downloadUrl, apkTmpName, new ZipDownloadListener(this));
            BackgroundTasks.submit(thread);
            thread.start();
        } else {
            // A full update empties the original resource directory before the zip is downloaded
            // into it.
            if (UpdateChecker.getInstance().updateTask.config.fullUpdate) {
                File file = new File(DebugFlags.getOriginalResourcePath(context));
                SizeUtils.clearDirectory(file, true);
            }

            String resPath = DebugFlags.getOriginalResourcePath(context);

            if (showProgress) {
                LoadingScreen.getInstance().showProgressView();
            }
            if (showProgress) {
                AppUtils2.sendProgress(context, 40, 0, 1, "soft_update_res");
            }
            if (downloadTask!=null){
                downloadTask = null;
            }
            downloadTask = new ZipDownloader(downloadUrl, resPath, new ResDownloadListener(this));
            BackgroundTasks.submit(downloadTask);
            downloadTask.start();
        }

    }

    public void unzipOriginalApk(final boolean withProgress) {
        // Extraction runs only when the local patch assets version compares as -1 against the
        // remote one, and either an update is running or the APK was never extracted.
        boolean needUpdate = (AppUtils2.compareVersion(UpdateChecker.getInstance().updateTask.localConfig.patchAssestVersion,
                UpdateChecker.getInstance().updateTask.config.patchAssestVersion) == -1)
                && (UpdateState.isRunning || !UpdateChecker.getInstance().updateTask.localConfig.isOriginalApkUnzipped);

        if (!needUpdate) {
            UpdateChecker.getInstance().sendMessage(22);
            return;
        }
        AppLog.logError("解压原始APK");
        if (withProgress) {
            LoadingScreen.getInstance().showProgressView();
        }


        File file = new File(UpdateHelper.sourceApkPath);
        if (!file.exists()) {
            // Status 2002 is reported when the source APK path does not exist.
            AppUtils2.sendStatus(2002, null);
            Log.e("WZCQ-LOG","原始apk未找到");
        }

        ZipExtractor apkUnzipThread = new ZipExtractor(UpdateHelper.sourceApkPath,
                DebugFlags.getOriginalResourcePath(context),
                new ExtractListener() {
                    @Override
                    public void onProgress(int progress, int total) {
                        if (withProgress) {
                            AppUtils2.sendProgress(context, 50, progress, total, "soft_update_unzipapk");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (withProgress) {
                            AppUtils2.sendProgress(context, 50, 1, 1, "soft_update_unzipapkfinish");
                        }
                        AppLog.logError("realSourceDirUnzip success");

                        // Setting this flag makes later needUpdate checks false unless an update
                        // is running.
                        UpdateChecker.getInstance().updateTask.localConfig.isOriginalApkUnzipped = true;
                        UpdateChecker.getInstance().updateTask.saveConfig();
                        UpdateChecker.getInstance().sendMessage(22);
                    }

                    @Override
                    public void onError(Exception e) {
                        // onError reports 2001 without messaging the UpdateChecker, while
                        // onNoInput also sends message 23.
                        UpdateState.currentStatus = UpdateStatus.sourceAPK_Unzip_Failed;
                        AppUtils2.sendStatus(2001, null);
                    }

                    @Override
                    public void onNoInput() {
                        UpdateState.currentStatus = UpdateStatus.sourceAPK_Unzip_Failed;
                        AppUtils2.sendStatus(2001, null);
                        UpdateChecker.getInstance().sendMessage(23);
                    }
                });
        ArrayList<String> excludedNames = new ArrayList<>();
        // The region zips are read from the classpath by NecessaryResTask instead of being
        // extracted here.
        excludedNames.add("CommonRes2019.zip");
        excludedNames.add("IndependentRes2019_WZ.zip");
        excludedNames.add("IndependentRes2019_HJ.zip");
        apkUnzipThread.excludedNames = excludedNames;
        BackgroundTasks.submit(apkUnzipThread);
        apkUnzipThread.start();
    }

    /**
     * Download and packaging progress of the asset patch, shown when showProgress is set.
     */
    public void showProgress(int type, long cur, long total, String resName) {
        if (showProgress) {
            AppUtils2.sendProgress(context, type, cur, total, resName);
        }
    }
}
