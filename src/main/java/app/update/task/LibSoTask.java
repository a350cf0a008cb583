/*
 * Starts the native library download only when the recorded so version compares as -1 against
 * UpdateState.remoteVersion. In that case it sets the so loading status and extracts into the
 * patch lib path, with LibSoListener handling the result. Otherwise it sends message 24 at once,
 * the same message LibSoListener sends on success.
 */
package app.update.task;

import java.io.File;

import app.download.BackgroundTasks;
import app.download.ZipDownloader;
import app.solraren.DebugFlags;
import app.loader.UpdateChecker;
import app.loader.UpdateHelper;
import app.splash.LoadingScreen;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.update.task.locator.ServiceLocator;
import app.util.AppUtils2;

public class LibSoTask extends ServiceLocator {

    public String downloadUrl;
    public boolean showProgress = false;
    public boolean soLoaded = false;
    public void loadLibSo() {
        boolean update = AppUtils2.compareVersion(UpdateHelper.versionInfo.soRecord.version, UpdateState.remoteVersion) == -1;
        if (update) {
            UpdateState.currentStatus = UpdateStatus.so_Loading;
            if (showProgress) {
                LoadingScreen.getInstance().showProgressView();
            }
            File so = new File(DebugFlags.getPatchLibPath(context));
            // Unlike later progress reports, this initial 0 of 1 report is sent even when
            // showProgress is false.
            AppUtils2.sendProgress(context, 10, 0, 1, "soft_update_libso");//so库的进度
            Thread thread = new ZipDownloader(downloadUrl, so, new LibSoListener(this));
            BackgroundTasks.submit(thread);
            thread.start();
        } else {
            UpdateChecker.getInstance().sendMessage(24);
        }
    }
}
