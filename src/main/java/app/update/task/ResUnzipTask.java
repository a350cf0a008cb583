/*
 * Extracts the bundled zips listed in UpdateState.commonResFiles one at a time into external
 * files, keeping the position in resProgress.unzipCount. Each result comes back through
 * ResUnzipListener to the handler. Message 6 advances the count, saves the config and starts the
 * next zip. Message 8 retries the same zip until three consecutive failures report a status. A new
 * version or running update restarts from zero; otherwise extraction resumes from the saved count.
 */
package app.update.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.download.BackgroundTasks;
import app.download.ZipExtractor;
import app.loader.UpdateChecker;
import app.update.UpdateTask;
import app.update.model.UpdateConfig;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.update.task.locator.ServiceLocator;
import app.util.AppLog;
import app.util.AppUtils2;

import java.io.InputStream;

public class ResUnzipTask extends ServiceLocator {

    public UpdateTask gameState;
    public UpdateConfig resProgress;
    public int failCount = 0;
    public ZipExtractor unzipThread;
    public boolean notifyOnDone = false;

    public boolean started = false;

    /**
     * Without gameState or resProgress the count is taken as the full length, so this returns
     * false.
     */
    public boolean hasMoreResources() {
        int unzippedCount = gameState == null || resProgress == null ? UpdateState.commonResFiles.length : resProgress.unzipCount;
        return unzippedCount < UpdateState.commonResFiles.length;
    }

    public void start(boolean notifyOnDone) {
        // started is cleared only after three consecutive failures, so a finished run still blocks
        // a second start.
        if (started) {
            return;
        }
        started = true;
        this.notifyOnDone = notifyOnDone;
        failCount = 0;
        boolean needUnzipRes = UpdateState.hasNewVersion || UpdateState.isRunning;
        if (needUnzipRes) {
            resProgress.unzipCount = 0;
            unzipNextResource();
        } else if (resProgress.unzipCount < UpdateState.commonResFiles.length) {
            unzipNextResource();
        } else {
            // Everything is already extracted. Message 19 does nothing in the handler, and message
            // 30 goes out only when notifyOnDone is set.
            handler.sendEmptyMessage(19);
            if (notifyOnDone) {
                UpdateChecker.getInstance().sendMessage(30);
            }
        }
    }

    /**
     * 解压下一个资源ZIP包
     */
    public void unzipNextResource() {
        int index = resProgress.unzipCount;
        if (index < 0 || index > UpdateState.commonResFiles.length || index >= UpdateState.commonResFiles.length) {
            return;
        }
        String assetName = UpdateState.commonResFiles[index];
        if (unzipThread != null) {
            unzipThread.interrupt();
        }
        InputStream inputZip = ResUnzipTask.class.getResourceAsStream(assetName);
        if (inputZip == null) {
            Log.e("WZCQ-LOG", "没有获取到文件，跳过解压"+assetName);
            // A missing asset is treated as completed, so the sequence moves on to the next index.
            handler.sendEmptyMessage(6);//跳过解压
            return;
        }

        AppLog.logError("开始解压:" + assetName);
        unzipThread = new ZipExtractor(inputZip, AppUtils2.getExternalFilesPath(context), new ResUnzipListener(this));
        BackgroundTasks.submit(unzipThread);
        unzipThread.start();
    }

    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the task.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 6:
                    failCount = 0;
                    resProgress.unzipCount += 1;
                    if (notifyOnDone) {
                        // Fires once, when the count equals the list length, e.g. on the third
                        // completion of a three-entry list.
                        if (resProgress.unzipCount == UpdateState.commonResFiles.length) {
                            UpdateChecker.getInstance().sendMessage(30);
                        }
                    }
                    gameState.saveConfig();
                    if (resProgress.unzipCount >= 0 && resProgress.unzipCount >= UpdateState.commonResFiles.length) {
                        resProgress.unzipCount = UpdateState.commonResFiles.length;
                    }
                    unzipNextResource();
                    break;
                case 8:
                    failCount += 1;
                    if (failCount >= 3) {
                        // Reports 8002 if earlier zips succeeded and 8001 if the first zip failed;
                        // no further zip is started.
                        int code = resProgress.unzipCount > 0 ? 8002 : 8001;
                        UpdateState.currentStatus = UpdateStatus.unzip_reszip_failed;
                        AppUtils2.sendStatus(code, null);
                        started = false;
                        break;
                    }
                    unzipNextResource();
                    break;
                case 19:
                    break;
            }
        }
    };

}
