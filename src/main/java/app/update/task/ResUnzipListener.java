/*
 * Relays the result of one common resource zip to ResUnzipTask's handler. Completion posts message
 * 6 to advance and an error posts 8 to retry. A missing input only logs.
 */
package app.update.task;

import android.util.Log;

import app.download.ExtractListener;
import app.util.AppLog;

public class ResUnzipListener implements ExtractListener {
    public final ResUnzipTask task;

    public ResUnzipListener(ResUnzipTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int finished, int total) {
    }

    @Override
    public void onComplete() {
        task.handler.sendEmptyMessage(6);
        AppLog.logError("解压完成:");
    }

    @Override
    public void onError(Exception e) {
        task.handler.sendEmptyMessage(8);
        AppLog.reportError("解压GameRes失败" + e.getMessage());
    }

    @Override
    public void onNoInput() {
        Log.e("WZCQ-LOG","没有拿到压缩资源");
    }
}
