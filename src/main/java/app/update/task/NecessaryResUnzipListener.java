/*
 * Handles extraction of the bundled special resource zip. Progress is shown as type 3. Completion
 * stores UpdateState.cacheDir as the local special resource version and continues with the
 * download check. An error or missing input sets the failed status, reports 6003 and sends message
 * 15.
 */
package app.update.task;

import app.download.ExtractListener;
import app.loader.UpdateChecker;
import app.update.UpdateTask;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.util.AppLog;
import app.util.AppUtils2;

public class NecessaryResUnzipListener implements ExtractListener {

    public final NecessaryResTask task;

    public NecessaryResUnzipListener(NecessaryResTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int finished, int total) {
        if (task.showProgress) {
            AppUtils2.sendProgress(task.context, 3, finished, total, "Unzip_SpecialRes");
        }
    }

    @Override
    public void onComplete() {
        UpdateTask updateTask = task.gameState;
        updateTask.localConfig.specialResVersion = UpdateState.cacheDir;
        updateTask.saveConfig();
        // The extractor is interrupted here, and downloadNecessaryRes interrupts task.unzipTask
        // again because it is still set.
        task.unzipTask.interrupt();
        task.downloadNecessaryRes();
    }

    @Override
    public void onError(Exception e) {
        UpdateState.currentStatus = UpdateStatus.NecessaryRes_Load_Failed;
        // The exception message is logged before 6003 is reported; onNoInput reports the same code
        // without logging.
        AppLog.reportError("首次安装/覆盖安装重新解压unity必要资源   " + e.getMessage());
        AppUtils2.sendStatus(6003, null);
        UpdateChecker.getInstance().sendMessage(15);
    }

    @Override
    public void onNoInput() {
        UpdateState.currentStatus = UpdateStatus.NecessaryRes_Load_Failed;
        AppUtils2.sendStatus(6003, null);
        UpdateChecker.getInstance().sendMessage(15);

    }

}
