/*
 * Callers bind, get the service from Binder, and then add, pause, resume or cancel downloads keyed
 * by game id. The tasks map holds only the tasks handed to DownloadManager that have not yet
 * paused, failed, finished or been cancelled; it is the guard against starting one game twice.
 * DownloadManager reports back through the state callbacks. The prepare, progress, pause, error
 * and complete callbacks save the record before broadcasting, so the database row stays the source
 * of truth once a task ends.
 */
package com.bridetra.platform.download;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.bridetra.platform.download.broadcast.NetworkReceiver;
import com.bridetra.platform.kwdownload.DownloadManager;
import com.bridetra.platform.kwdownload.DownloadRecord;
import com.bridetra.platform.kwdownload.DownloadServiceManager;
import com.bridetra.platform.kwdownload.DownloadTask;
import com.bridetra.platform.kwdownload.OnDownloadStateChangeListener;
import com.bridetra.platform.kwdownload.database.DBRecordFetcher;
import com.bridetra.platform.kwdownload.database.DownloadDataBase;
import com.bridetra.platform.kwdownload.message.MessageType;
import com.bridetra.platform.kwdownload.utils.PackageUtil;
import com.bridetra.platform.net.NetManager;
import com.bridetra.platform.parser.RequestManager;
import com.bridetra.platform.util.Constants;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game download service: keeps each download as a row of the download_list table, runs the
 * transfers through DownloadManager (two at a time), tells the rows of the download list through
 * the message pump, and offers a finished apk for install. It listens for network changes, which
 * the rows turn into pause and resume.
 */
public class DownloadService extends Service implements OnDownloadStateChangeListener {

    /**
     * Returned from onBind, so a client bound in the same process can call the service's methods
     * directly.
     */
    public class Binder extends android.os.Binder {
        public DownloadService getDownloadService() {
            return DownloadService.this;
        }
    }

    /**
     * A single binder for the whole service; every bind returns this same instance.
     */
    private final Binder binder = new Binder();
    /**
     * Keyed by game id. It is a ConcurrentHashMap so it stays consistent if the callbacks and the
     * public methods run on different threads.
     */
    private final Map<Long, DownloadTask> tasks = new ConcurrentHashMap<Long, DownloadTask>();
    private DownloadManager downloadManager;
    private NetworkReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager("bridetra-download", 2);
        networkReceiver = new NetworkReceiver();
        // Paired with the unregisterReceiver in onDestroy; without that pairing the receiver would
        // outlive the service.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        // Asks each task still in the map to pause, so no transfer keeps running after the service
        // is gone.
        for (DownloadTask task : tasks.values()) {
            task.pause();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Looked up on every call rather than cached; all database access in this class goes through
     * here.
     */
    private DownloadDataBase db() {
        return DownloadDataBase.getInstance();
    }

    /** Downloads that were running or waiting when the app last stopped go on. */
    public void initResumeTask(Application application) {
        // A null fetcher returns every stored record. Only rows still marked downloading or
        // prepare are restarted; stopped, failed and finished rows stay as they are.
        for (DownloadRecord record : getDownloadList(null)) {
            if (record.getStatus() == DownloadRecord.STATE_DOWNLOADING
                    || record.getStatus() == DownloadRecord.STATE_PREPARE) {
                resumeDownloadTask(application, record);
            }
        }
    }

    public List<DownloadRecord> getDownloadList(DBRecordFetcher fetcher) {
        return db().queryAllDownloadTask(fetcher);
    }

    /** The running task's record, else the stored row, else null. */
    public DownloadRecord getDownloadRecordById(long gameId) {
        // A live task's record is preferred because it is the object the task is updating.
        DownloadTask task = tasks.get(gameId);
        return task != null ? task.getRecord() : db().queryDownloadRecord(gameId);
    }

    /**
     * Adds a game download (the id names the game; without one the URL does). A game already in the
     * list goes on from where it stopped, or, once finished, is offered for install again.
     */
    public DownloadRecord addDownloadTask(String name, String url, String icon, String versionName,
            String packageName, String createSpecialId) {
        long gameId;
        try {
            gameId = Long.parseLong(createSpecialId);
        } catch (Exception e) {
            // A null or non-numeric id falls back to the URL's hash masked to a non-negative
            // value. For example, a hash of -5 becomes 2147483643.
            gameId = url.hashCode() & 0x7fffffffL;
        }
        DownloadRecord record = getDownloadRecordById(gameId);
        // An existing row decides the outcome: a complete one is installed again, and any other is
        // restarted only if no task is live. Either way, the stored record is returned and the new
        // name, URL and other arguments are ignored.
        if (record != null) {
            if (record.getStatus() == DownloadRecord.STATE_COMPLETE) {
                PackageUtil.installApk(this, record.getFileDestPath(), record);
            } else if (!tasks.containsKey(gameId)) {
                resumeDownloadTask(this, record);
            }
            return record;
        }
        record = new DownloadRecord();
        record.setGameId(gameId);
        record.setGameName(name);
        record.setDownloadUrl(url);
        record.setIconUrl(icon);
        record.setVersionName(versionName);
        record.setPackageName(packageName);
        // The file is named by game id, so every add with the same id writes to the same path.
        record.setFileDestPath(new File(downloadDir(), gameId + ".apk").getPath());
        // Stored as prepare before the transfer starts, so if the process dies before the first
        // callback, initResumeTask will still pick up the row.
        record.setStatus(DownloadRecord.STATE_PREPARE);
        // Inserted before start so the row already exists when the first callback updates it.
        db().insertDownloadRecord(record);
        start(record);
        return record;
    }

    private File downloadDir() {
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable, and the internal
        // files directory is used instead.
        return new File(dir != null ? dir : getFilesDir(), "download");
    }

    private void start(DownloadRecord record) {
        DownloadTask task = downloadManager.createDownloadTask(record, this);
        // The task enters the map before startDownload, so a callback that fires at once removes
        // the right entry and a second add sees the task as live.
        tasks.put(record.getGameId(), task);
        downloadManager.startDownload(task);
    }

    public void resumeDownloadTask(Context context, DownloadRecord record) {
        // A live task for this game means there is nothing to do, which keeps one task per game.
        if (tasks.containsKey(record.getGameId())) {
            return;
        }
        start(record);
    }

    /** A running task stops after its current block; a waiting one leaves the queue. */
    public void pauseDownloadTask(long gameId) {
        DownloadTask task = tasks.get(gameId);
        if (task == null) {
            return;
        }
        // remove returns true only for a task still waiting in the queue. Such a task never ran,
        // so no callback will arrive; onPause is called here to drop it from the map, save it and
        // broadcast.
        if (downloadManager.getCacheQueue().remove(task)) {
            task.getRecord().setStatus(DownloadRecord.STATE_STOP);
            onPause(task.getRecord());
        } else {
            task.pause();
        }
    }

    /** Stops the task and drops its row and file. */
    public void cancelDownloadTask(long gameId) {
        DownloadTask task = tasks.remove(gameId);
        // Read after the map removal, so this comes from the database; if a task existed, its live
        // record replaces it.
        DownloadRecord record = getDownloadRecordById(gameId);
        if (task != null) {
            downloadManager.getCacheQueue().remove(task);
            task.cancel();
            record = task.getRecord();
        }
        db().deleteDownloadTask(gameId);
        if (record != null && record.getFileDestPath() != null) {
            // The result of delete is ignored, so a missing file is not treated as an error.
            new File(record.getFileDestPath()).delete();
        }
        // Broadcast even when no row or task existed, so listeners always hear of the cancel.
        DownloadServiceManager.getInstance().getMessagePump().broadcastMessage(MessageType.DOWNLOAD_CANCEL, gameId);
    }

    /** Drops the row of a package whose file is gone. */
    public void removeDownloadTask(String packageName) {
        for (DownloadRecord record : getDownloadList(null)) {
            // Every row with this package is dropped, even under several game ids. A null package
            // matches nothing, and unlike cancel the file is left in place.
            if (packageName != null && packageName.equals(record.getPackageName())) {
                tasks.remove(record.getGameId());
                db().deleteDownloadTask(record.getGameId());
                DownloadServiceManager.getInstance().getMessagePump()
                        .broadcastMessage(MessageType.DOWNLOAD_CANCEL, record.getGameId());
            }
        }
    }

    private void save(DownloadRecord record) {
        // Only progress, lengths, status and speed are written; the name, URL and path stay as
        // inserted.
        db().updateDownloadRecord(record.getGameId(), record.getDownloadedLength(), record.getFileLength(),
                record.getStatus(), record.getDownloadSpeed());
    }

    @Override
    public void onPrepare(DownloadRecord record) {
        // Forces the prepare status so the saved row and the broadcast agree.
        record.setStatus(DownloadRecord.STATE_PREPARE);
        save(record);
        DownloadServiceManager.getInstance().getMessagePump()
                .broadcastMessage(MessageType.DOWNLOAD_PAREPARE, record.getGameId());
    }

    @Override
    public void onProgress(DownloadRecord record) {
        // Saved on every progress report, so the row trails the transfer by at most one report.
        save(record);
        // Progress and complete broadcasts carry the whole record, so a list row can show lengths
        // and speed; the other states send only the game id.
        DownloadServiceManager.getInstance().getMessagePump()
                .broadcastMessage(MessageType.DOWNLOAD_DOWNLOADING, record);
    }

    @Override
    public void onPause(DownloadRecord record) {
        // Leaving the map is what allows addDownloadTask or resumeDownloadTask to start the game
        // again later.
        tasks.remove(record.getGameId());
        save(record);
        DownloadServiceManager.getInstance().getMessagePump()
                .broadcastMessage(MessageType.DOWNLOAD_PAUSE, record.getGameId());
    }

    @Override
    public void onError(DownloadRecord record) {
        tasks.remove(record.getGameId());
        save(record);
        DownloadServiceManager.getInstance().getMessagePump()
                .broadcastMessage(MessageType.DOWNLOAD_ERROR, record.getGameId());
    }

    /** Keeps the finished row, offers the apk for install and logs the task (tag 605). */
    @Override
    public void onComplete(DownloadRecord record) {
        tasks.remove(record.getGameId());
        save(record);
        DownloadServiceManager.getInstance().getMessagePump()
                .broadcastMessage(MessageType.DOWNLOAD_COMPLETE, record);
        PackageUtil.installApk(this, record.getFileDestPath(), record);
        // Sent after install is offered; the log holds the game id as text, the download URL and
        // the final status.
        NetManager.getHttpConnect().sendRequest(Constants.DK_OPERATION_URL, 605,
                RequestManager.getRequestBuilder().buildTaskLogRequest(String.valueOf(record.getGameId()),
                        record.getDownloadUrl(), record.getStatus()), null);
    }

    @Override
    public void onCancel(DownloadRecord record) {
        // No save or broadcast happens here; cancelDownloadTask deletes the row and file and sends
        // the cancel itself.
        tasks.remove(record.getGameId());
    }
}
