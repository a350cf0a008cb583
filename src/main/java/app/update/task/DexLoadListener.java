/*
 * Receives the outcome of a DEX patch download started by DexPatchTask. On success it writes the
 * target version into the shared DEX record, saves it and sends message 26 to the UpdateChecker.
 * On failure it sets the dex load failed status and reports a status code, with network exceptions
 * kept apart from other errors.
 */
package app.update.task;

import app.download.DownloadCallback;
import app.loader.UpdateChecker;
import app.loader.UpdateHelper;
import app.update.VersionRecord;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.util.AppLog;
import app.util.AppUtils2;

import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DexLoadListener implements DownloadCallback {
    public final boolean showProgress;
    public final DexPatchTask task;
    /**
     * Captured at construction, so later changes to the task's targetVersion field do not change
     * what is recorded.
     */
    public final String targetVersion;

    public DexLoadListener(DexPatchTask task, boolean showProgress, String version) {
        this.task = task;
        this.showProgress = showProgress;
        targetVersion = version;
    }

    @Override
    public void onProgress(int finished, int total) {

    }

    @Override
    public void onSuccess() {
        //版本号修改
        if (showProgress) {
            AppUtils2.sendProgress(task.context, 30, 1, 1, "soft_update_dex");
        }

        VersionRecord versionInfo = UpdateHelper.versionInfo;
        versionInfo.dexRecord.version = targetVersion;
        versionInfo.save();
        UpdateChecker.getInstance().sendMessage(26);
    }

    @Override
    public void onHttpError(int errCode) {
        UpdateState.currentStatus = UpdateStatus.dex_Load_Failed;
        // Shifts the error code into its own range: an errCode of 404 is sent as 4001404.
        AppUtils2.sendStatus(4001000 + errCode, null);
    }

    @Override
    public void onException(Exception e) {
        UpdateState.currentStatus = UpdateStatus.dex_Load_Failed;
        AppLog.reportError("dex_Load_Failed   " + e.getMessage());
        // Socket, unknown-host and protocol exceptions report 4004; every other exception reports
        // 4002.
        if (e instanceof SocketException
                || e instanceof UnknownHostException
                || e instanceof ProtocolException) {
            AppUtils2.sendStatus(4004, null);
        } else {
            AppUtils2.sendStatus(4002, null);
        }
    }
}
