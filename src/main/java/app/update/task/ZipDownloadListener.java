/*
 * Listener passed to the FileDownloader of a whole-APK update; declares no methods of its own.
 */
package app.update.task;

import app.download.DownloadListener2;

public class ZipDownloadListener implements DownloadListener2 {
    public final SoftUpdateTask task;

    public ZipDownloadListener(SoftUpdateTask task) {
        this.task = task;
    }
}
