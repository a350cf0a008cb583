/*
 * Downloads an APK on a background thread registered with BackgroundTasks, then opens the system
 * installer on it through a FileProvider URI. startPatch and startUpdate split their argument at
 * '#' into a URL and a version or target path. download stores the path in apkPath, which
 * installApk reads. Progress goes to the engine as a percent. Failures set apkInstallFailed and
 * send 7001 for download or missing-file problems, or 7002 for an archive that won't parse or an
 * installer that fails to start.
 */
package app.update.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.download.BackgroundTasks;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.update.task.locator.ServiceLocator;
import app.util.AppLog;
import app.util.AppUtils2;
import my.alvinex.common.base.OldMethod;

/**
 * Downloads a whole new apk ("url#version") and hands it to the package installer.
 */
public class PatchUpdater extends ServiceLocator {
    /**
     * Set by download before the thread starts, so a second download replaces the path installApk
     * uses.
     */
    public String apkPath;

    /** The forced update and the small-package update of the loader. */
    public void startPatch(String urlAndVersion) {
        int split = urlAndVersion.lastIndexOf('#');
        String url = urlAndVersion.substring(0, split);
        String version = urlAndVersion.substring(split + 1);
        download(url, AppUtils2.getExternalFilesPath(context) + "/apk/" + version + ".apk");
    }

    /** The engine's update button: "url#path" names where the apk goes. */
    public void startUpdate(String urlAndPath) {
        int split = urlAndPath.indexOf('#');
        download(urlAndPath.substring(0, split), urlAndPath.substring(split + 1));
    }

    public void download(final String url, final String path) {
        apkPath = path;
        // Not a FileDownloader, so cancelAll stops it only through interrupt.
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    File file = new File(path);
                    file.getParentFile().mkdirs();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);
                    // Any status other than 200 ends the download with 7001 before the file is
                    // opened.
                    if (connection.getResponseCode() != 200) {
                        UpdateState.currentStatus = UpdateStatus.apkInstallFailed;
                        AppUtils2.sendStatus(7001, null);
                        return;
                    }
                    // -1 when the server sends no length; then no progress is reported.
                    long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    // Interruption is checked once per 8 KB buffer; stopping leaves a partial file
                    // and skips the install.
                    while (!isInterrupted() && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // For example, 4 MB done of 8 MB gives 50.0.
                            OldMethod.DownLoadingAPK(done * 100f / total);
                        }
                    }
                    out.close();
                    in.close();
                    if (!isInterrupted()) {
                        // The installer is started from this download thread.
                        installApk();
                    }
                } catch (Exception e) {
                    // Any failure while connecting or copying is reported with its URL as 7001.
                    AppLog.reportError(url + " apk下载失败:" + e.getMessage());
                    UpdateState.currentStatus = UpdateStatus.apkInstallFailed;
                    AppUtils2.sendStatus(7001, null);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
        BackgroundTasks.submit(thread);
        thread.start();
    }

    public void installApk() {
        File apk = apkPath == null ? null : new File(apkPath);
        // A path that is unset or not a file is reported as 7001.
        if (apk == null || !apk.isFile()) {
            UpdateState.currentStatus = UpdateStatus.apkInstallFailed;
            AppUtils2.sendStatus(7001, null);
            return;
        }
        // A null result means the file does not parse as an APK.
        if (context.getPackageManager().getPackageArchiveInfo(apkPath, 0) == null) {
            UpdateState.currentStatus = UpdateStatus.apkInstallFailed;
            AppUtils2.sendStatus(7002, null);
            return;
        }
        try {
            // FileProvider needs an authority declared for the app; here it is the package name
            // plus ".bdgame.fileprovider".
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".bdgame.fileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the intent start from a context that is not an activity, and the URI
            // grant lets the installer read the file.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("WZCQ-LOG", "安装apk失败", e);
            UpdateState.currentStatus = UpdateStatus.apkInstallFailed;
            AppUtils2.sendStatus(7002, null);
        }
    }
}
