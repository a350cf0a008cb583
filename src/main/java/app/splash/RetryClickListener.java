/*
 * Restarts the step that last failed, going by the status that LoaderHandler or the tasks left in
 * UpdateState. It hides the error panel, and when an update task exists it cancels background work
 * and resets the progress queue before dispatching on that status. A status with no matching retry
 * ends the process.
 */
package app.splash;

import android.util.Log;
import android.view.View;

import app.download.BackgroundTasks;
import app.loader.UpdateChecker;
import app.update.UpdateTask;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.update.task.DexPatchTask;
import app.update.task.LibSoTask;
import app.update.task.NecessaryResTask;
import app.update.task.PatchUpdater;
import app.update.task.ResUnzipTask;
import app.update.task.SoftUpdateTask;
import app.update.task.locator.ServiceLocator;

public class RetryClickListener implements View.OnClickListener {
    public final LoadingScreen screen;

    public RetryClickListener(LoadingScreen loadingScreen) {
        screen = loadingScreen;
    }

    @Override
    public void onClick(View v) {
        LoadingScreen loadingScreen = screen;
        loadingScreen.errorLayout.setVisibility(View.INVISIBLE);
        UpdateTask gameState = UpdateChecker.getInstance().updateTask;
        // With no update task the panel is only hidden and nothing is restarted.
        if (gameState != null) {
            BackgroundTasks.cancelAll();
            // Progress goes back to 0 with the empty status, which keeps the old message text.
            loadingScreen.updateProgress(0, "");
            loadingScreen.pendingCodes.clear();
            loadingScreen.currentCode = null;
            // currentCode ends at 0, so the first new code 1 message becomes the one displayed.
            loadingScreen.currentCode = 0;
            // retry the step that failed last
            if (UpdateState.currentStatus == UpdateStatus.Versoin_Download_Failed) {
                Log.e("WZCQ-LOG", "配置文件下载失败，重新下载");
                gameState.downloadConfig(gameState.versionInfo);
            } else if (UpdateState.currentStatus == UpdateStatus.sourceAPK_Unzip_Failed) {
                ServiceLocator.get(SoftUpdateTask.class).unzipOriginalApk(gameState.config.autoUpdate);
            } else if (UpdateState.currentStatus == UpdateStatus.so_Load_Failed) {
                ServiceLocator.get(LibSoTask.class).loadLibSo();
            } else if (UpdateState.currentStatus == UpdateStatus.androidAssest_failed) {
                ServiceLocator.get(SoftUpdateTask.class).startUpdate();
            } else if (UpdateState.currentStatus == UpdateStatus.dex_Load_Failed) {
                ServiceLocator.get(DexPatchTask.class).loadDexPatch();
            } else if (UpdateState.currentStatus == UpdateStatus.NecessaryRes_Load_Failed) {
                NecessaryResTask necessaryResTask = ServiceLocator.get(NecessaryResTask.class);
                // The stored showProgress and notifyOnDone flags are passed back in, so the rerun
                // matches how the task was first started.
                necessaryResTask.start(necessaryResTask.showProgress);
            } else if (UpdateState.currentStatus == UpdateStatus.apkInstallFailed) {
                ServiceLocator.get(PatchUpdater.class).installApk();
            } else if (UpdateState.currentStatus == UpdateStatus.unzip_reszip_failed) {
                ResUnzipTask resUnzipTask = ServiceLocator.get(ResUnzipTask.class);
                resUnzipTask.start(resUnzipTask.notifyOnDone);
            } else {
                System.exit(0);
            }
        }
    }
}
