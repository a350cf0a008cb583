/*
 * Follows the native library download started by LibSoTask. Progress is forwarded as type 10 when
 * the task shows progress. Success may update the so record from UpdateState.remoteVersion, saves
 * it and sends message 24 to the UpdateChecker. Failures set the so load failed status and send a
 * status code, with network exceptions reported separately.
 */
package app.update.task;

import app.download.DownloadCallback;
import app.loader.UpdateChecker;
import app.loader.UpdateHelper;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.util.AppLog;
import app.util.AppUtils2;

import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class LibSoListener implements DownloadCallback {
    public final LibSoTask task;

    public LibSoListener(LibSoTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int finished, int total) {
        if (task.showProgress) {
            AppUtils2.sendProgress(task.context, 10, finished, total, "soft_update_libso");
        }
    }

    @Override
    public void onSuccess() {
        if (task.showProgress) {
            AppUtils2.sendProgress(task.context, 10, 1, 1, "soft_update_libso");
        }
        // Any result other than 1 lets remoteVersion overwrite the record; the record is saved in
        // both cases.
        if (AppUtils2.compareVersion(UpdateHelper.versionInfo.soRecord.version, UpdateState.remoteVersion) != 1) {
            UpdateHelper.versionInfo.soRecord.version = UpdateState.remoteVersion;
        }
        UpdateHelper.versionInfo.save();
        UpdateChecker.getInstance().sendMessage(24);
    }

    @Override
    public void onHttpError(int errCode) {
        UpdateState.currentStatus = UpdateStatus.so_Load_Failed;
        // The code is offset into its own range, so 404 becomes 5001404.
        AppUtils2.sendStatus(5001000 + errCode, null);
    }

    @Override
    public void onException(Exception e) {
        UpdateState.currentStatus = UpdateStatus.so_Load_Failed;
        AppLog.reportError(task.downloadUrl + "  startDownServerUpdate   " + e.getMessage());
        // Socket, unknown-host and protocol exceptions report 5005; every other exception reports
        // 5002. The download URL is logged alongside the message.
        if (e instanceof SocketException
                || e instanceof UnknownHostException
                || e instanceof ProtocolException) {
            AppUtils2.sendStatus(5005, null);
        } else {
            AppUtils2.sendStatus(5002, null);
        }
    }
}
