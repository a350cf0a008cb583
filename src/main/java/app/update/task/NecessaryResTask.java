/*
 * Keeps the special resource package current in two stages. start unpacks the bundled region zip
 * into external files when a new version or running update is flagged and the asset exists.
 * NecessaryResUnzipListener then calls downloadNecessaryRes. downloadNecessaryRes downloads the
 * remote package only when gameState reports -1 for the special resource version. The
 * UpdateChecker gets message 14 on success or when no download is needed, and 15 on failure.
 */
package app.update.task;

import android.content.Context;

import app.download.BackgroundTasks;
import app.download.DownloadCallback;
import app.download.ZipDownloader;
import app.download.ZipExtractor;
import app.loader.UpdateChecker;
import app.loader.UpdateHelper;
import app.update.UpdateTask;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.update.task.locator.ServiceLocator;
import app.util.AppLog;
import app.util.AppUtils2;

import java.io.InputStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NecessaryResTask extends ServiceLocator {

    public Context appContext;
    /**
     * Supplies the remote config and the local config holding the installed special resource
     * version; it must be set before start.
     */
    public UpdateTask gameState;
    public boolean showProgress;
    public boolean started = false;

    public ZipDownloader downloadTask;
    public ZipExtractor unzipTask = null;

    public void downloadNecessaryRes() {

        int relation = gameState.compareSpecialResVersion();

        // Any relation other than -1 counts as current and skips the download.
        if (relation != -1) {
            UpdateChecker.getInstance().sendMessage(14);
            return;
        }
        // Stops a leftover extraction thread before downloading.
        if (unzipTask != null) {
            unzipTask.interrupt();
        }
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onProgress(int finished, int total) {
                boolean autoUpdate = gameState.localConfig.autoUpdate;
            }

            @Override
            public void onSuccess() {
                downloadTask.interrupt();
                // Copying the remote version into the local config and saving it records the
                // package as installed.
                gameState.localConfig.specialResVersion = gameState.config.specialResVersion;
                gameState.saveConfig();
                UpdateState.currentStatus = UpdateStatus.NecessaryRes_Load_Success;
                UpdateChecker.getInstance().sendMessage(14);
            }

            @Override
            public void onHttpError(int errCode) {
                // Sends status 6001000 plus the code, e.g. 6001500 for 500, and leaves
                // currentStatus unchanged, unlike onException.
                UpdateChecker.getInstance().sendMessage(15);
                AppUtils2.sendStatus(6001000 + errCode, null);
            }

            @Override
            public void onException(Exception e) {
                UpdateState.currentStatus = UpdateStatus.NecessaryRes_Load_Failed;
                AppLog.reportError("checkNecessaryResUpdate  loadError    " + e.getMessage());
                if (e instanceof SocketException
                        || e instanceof UnknownHostException
                        || e instanceof ProtocolException) {
                    AppUtils2.sendStatus(6004, null);
                } else {
                    AppUtils2.sendStatus(6002, null);
                }

                UpdateChecker.getInstance().sendMessage(15);

            }
        };

        downloadTask = new ZipDownloader(gameState.config.unityNecessaryResUrl, AppUtils2.getExternalParentPath(context) + "files/", callback);

        BackgroundTasks.submit(downloadTask);
        downloadTask.start();
    }



    /**
     * 资源解压任务流程
     */
    public void start(boolean showProgress) {
        this.started = true;
        this.showProgress = showProgress;

        // Extraction is tried only when a new version or a running update is flagged; otherwise
        // the download check runs directly.
        boolean skipUnzip = !(UpdateState.hasNewVersion || UpdateState.isRunning);

        if (skipUnzip) {
            downloadNecessaryRes();
        } else {
            // The name depends on the region, e.g. WZ gives /assets/IndependentRes2019_WZ.zip. A
            // null stream falls back to downloading.
            String path = "/assets" + "/IndependentRes2019_" + UpdateState.resRegion + ".zip";
            InputStream inputStream = NecessaryResTask.class.getResourceAsStream(path);
            if (inputStream == null) {
                downloadNecessaryRes();

            } else {
                UpdateHelper.versionInfo.save();
                unzipTask = new ZipExtractor(inputStream, AppUtils2.getExternalFilesPath(context), new NecessaryResUnzipListener(this));

                BackgroundTasks.submit(unzipTask);
                unzipTask.start();
            }

        }
    }

}
