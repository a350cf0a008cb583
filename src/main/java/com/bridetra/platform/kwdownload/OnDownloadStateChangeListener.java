package com.bridetra.platform.kwdownload;

/**
 * Hears a download's states, from the thread that runs it. The record carries the current status,
 * byte counts and speed.
 */
public interface OnDownloadStateChangeListener {
    void onPrepare(DownloadRecord record);

    /**
     * DownloadTask calls this once when the transfer starts, then at most every 500 ms.
     */
    void onProgress(DownloadRecord record);

    void onPause(DownloadRecord record);

    void onComplete(DownloadRecord record);

    void onError(DownloadRecord record);

    void onCancel(DownloadRecord record);
}
