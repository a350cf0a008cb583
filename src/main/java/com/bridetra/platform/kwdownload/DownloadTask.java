/*
 * Runs one resumable HTTP download on the calling thread. It asks the server for the bytes after
 * what is already on disk and writes the body at that offset. Along the way it updates the shared
 * DownloadRecord and calls the listener about once every half second. The pause and cancel flags,
 * set from other threads, stop the copy loop. Whatever the outcome, the task then leaves the
 * manager's queue and asks the manager to start the next task.
 */
package com.bridetra.platform.kwdownload;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * One game download: fetches the record's URL into its destination file with the manager's client,
 * continuing after the bytes already on disk, and reports progress to the listener. When it ends it
 * frees its slot and lets the manager start the next waiting task.
 */
public class DownloadTask {
    /**
     * Minimum gap between progress callbacks; it also keeps the speed division below from dividing
     * by zero or by a tiny interval.
     */
    private static final long NOTIFY_INTERVAL_MS = 500;

    private final DownloadManager manager;
    private final DownloadRecord record;
    private final OnDownloadStateChangeListener listener;
    /**
     * volatile so a pause or cancel set from another thread is seen by the copy loop on its next
     * pass.
     */
    private volatile boolean paused;
    private volatile boolean cancelled;

    public DownloadTask(DownloadManager manager, DownloadRecord record, OnDownloadStateChangeListener listener) {
        this.manager = manager;
        this.record = record;
        this.listener = listener;
    }

    public DownloadRecord getRecord() {
        return record;
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the transfer on the calling thread; resume keeps the bytes already written. */
    public void runTask(boolean resume) {
        File dest = new File(record.getFileDestPath());
        HttpGet get = new HttpGet(record.getDownloadUrl());
        try {
            // Without resume the old bytes are dropped, so start becomes 0 and no Range header is
            // sent.
            if (!resume && dest.exists()) {
                dest.delete();
            }
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            // start is the resume offset; for example, 3000 bytes on disk sends "bytes=3000-".
            long start = dest.exists() ? dest.length() : 0;
            if (start > 0) {
                get.addHeader("Range", "bytes=" + start + "-");
            }
            HttpResponse response = manager.getHttpClient().execute(get);
            int status = response.getStatusLine().getStatusCode();
            // A 200 means the whole file is coming, so the offset goes back to 0 and the file is
            // truncated below; only a 206 keeps the offset, and any other status ends as an error.
            if (status == HttpStatus.SC_OK) {
                start = 0; // the server sends the whole file
            } else if (status != HttpStatus.SC_PARTIAL_CONTENT) {
                throw new IOException("HTTP " + status);
            }
            HttpEntity entity = response.getEntity();
            long length = entity.getContentLength();
            // Content-Length counts only the part being sent, so the total is start plus it:
            // resuming at 3000 with 7000 sent gives 10000. An unknown length (-1) is stored as 0
            // and replaced by the final byte count on completion.
            record.setFileLength(length < 0 ? 0 : start + length);
            record.setDownloadedLength(start);
            record.setStatus(DownloadRecord.STATE_DOWNLOADING);
            listener.onProgress(record);

            RandomAccessFile out = new RandomAccessFile(dest, "rw");
            InputStream in = entity.getContent();
            long done = start;
            try {
                // Truncating to start drops any bytes past the offset, including every byte after
                // a 200.
                out.setLength(start);
                out.seek(start);
                byte[] buf = new byte[8192];
                long lastNotify = System.currentTimeMillis();
                long bytesSinceNotify = 0;
                int n;
                // The flags are checked before each read, so a pause or cancel takes effect after
                // at most one more 8 KB block.
                while (!paused && !cancelled && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    bytesSinceNotify += n;
                    long now = System.currentTimeMillis();
                    if (now - lastNotify >= NOTIFY_INTERVAL_MS) {
                        record.setDownloadedLength(done);
                        // Bytes per second over the interval: 409600 bytes in 800 ms gives 512000.
                        record.setDownloadSpeed(bytesSinceNotify * 1000 / (now - lastNotify));
                        listener.onProgress(record);
                        lastNotify = now;
                        bytesSinceNotify = 0;
                    }
                }
            } finally {
                if (paused || cancelled) {
                    // When the loop stopped early, the request is aborted before the streams are
                    // closed, ending the connection rather than reading the rest of the body.
                    get.abort();
                }
                out.close();
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            record.setDownloadedLength(done);
            record.setDownloadSpeed(0);
            // Cancel wins when both flags are set; a cancelled task deletes its partial file,
            // while a paused one keeps it for a later resume.
            if (cancelled) {
                dest.delete();
                listener.onCancel(record);
            } else if (paused) {
                record.setStatus(DownloadRecord.STATE_STOP);
                listener.onPause(record);
            } else {
                if (record.getFileLength() == 0) {
                    record.setFileLength(done);
                }
                record.setStatus(DownloadRecord.STATE_COMPLETE);
                listener.onComplete(record);
            }
        } catch (Exception e) {
            // Failures land here, including a status other than 200 or 206; a pause or cancel that
            // broke the transfer is still reported as a pause or cancel, not as an error.
            e.printStackTrace();
            if (cancelled) {
                dest.delete();
                listener.onCancel(record);
            } else if (paused) {
                record.setStatus(DownloadRecord.STATE_STOP);
                listener.onPause(record);
            } else {
                record.setStatus(DownloadRecord.STATE_ERROR);
                listener.onError(record);
            }
        } finally {
            // Runs on every outcome, so the slot is freed and the queue advances even after an
            // error.
            manager.getBlockingQueue().remove(this);
            manager.startNextTask();
        }
    }
}
