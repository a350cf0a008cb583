/*
 * Handles the asset resource download for SoftUpdateTask. Progress is shown as type 40 when
 * enabled. On success an ApkPackager packs the original resource directory into the base download
 * cache path, skipping native libraries, and ApkCopyListener reports its errors. Failures mark
 * assets as failed and send a status code.
 */
package app.update.task;

import app.download.ApkPackager;
import app.download.BackgroundTasks;
import app.download.DownloadCallback;
import app.solraren.DebugFlags;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.util.AppLog;
import app.util.AppUtils2;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ResDownloadListener implements DownloadCallback {
    public final SoftUpdateTask task;

    public ResDownloadListener(SoftUpdateTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int finished, int total) {
        if (task.showProgress) {
            AppUtils2.sendProgress(task.context, 40, finished, total, "soft_update_res");
        }
    }

    @Override
    public void onSuccess() {
        if (task.showProgress) {
            AppUtils2.sendProgress(task.context, 40, 1, 1, "soft_update_res");
        }
        ApkPackager zip = new ApkPackager(
                new File(DebugFlags.getOriginalResourcePath(task.context)),
                DebugFlags.getBaseDownCachePath(task.context),
                new ApkCopyListener(task));
        // Set before start, so the packaging thread sees it from the beginning.
        zip.skipNativeLibs = true;
        BackgroundTasks.submit(zip);
        zip.start();
    }

    @Override
    public void onHttpError(int errCode) {
        UpdateState.currentStatus = UpdateStatus.androidAssest_failed;
        // errCode 404 becomes 3001404; currentStatus is set before the report.
        AppUtils2.sendStatus(3001000 + errCode, null);
    }

    @Override
    public void onException(Exception e) {
        UpdateState.currentStatus = UpdateStatus.androidAssest_failed;
        AppLog.reportError(task.downloadUrl + "   " + e.getMessage());
        // Socket, unknown-host and protocol exceptions report 3005; every other exception reports
        // 3002. The download URL is logged with the message.
        if (e instanceof SocketException
                || e instanceof UnknownHostException
                || e instanceof ProtocolException) {
            AppUtils2.sendStatus(3005, null);
        } else {
            AppUtils2.sendStatus(3002, null);
        }
    }
}
