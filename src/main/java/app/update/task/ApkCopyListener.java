package app.update.task;

import app.download.PackagingProgressListener;

public class ApkCopyListener implements PackagingProgressListener {
    public final SoftUpdateTask task;

    public ApkCopyListener(SoftUpdateTask task) {
        this.task = task;
    }
}
