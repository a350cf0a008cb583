/*
 * Reports packaging failures for a soft update: each error marks the shared update status as
 * asset-failed and forwards the code and detail unchanged.
 */
package app.update.task;

import app.download.PackagingProgressListener;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.util.AppUtils2;

public class ApkCopyListener implements PackagingProgressListener {
    public final SoftUpdateTask task;

    public ApkCopyListener(SoftUpdateTask task) {
        this.task = task;
    }

    public void error(int code, Object detail) {
        UpdateState.currentStatus = UpdateStatus.androidAssest_failed;
        AppUtils2.sendStatus(code, detail);
    }
}
