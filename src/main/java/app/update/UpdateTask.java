/*
 * Loads the device's saved config from localConfig.json when it is built. It fetches the server
 * config through StreamLoader, whose callbacks arrive on the loader's thread, and compares the
 * two. onStream parses the body, works out the versions and the download size, then posts 2 and
 * 110 to UpdateChecker. Parse, HTTP and I/O failures all go through failed. config stays null
 * until onStream succeeds, so hasUpdate and compareSpecialResVersion need the download to have
 * finished.
 */
package app.update;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.StreamLoader;
import app.loader.UpdateChecker;
import app.loader.UpdateHelper;
import app.net.load.HttpLoadCallback;
import app.update.model.UpdateConfig;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.util.AppLog;
import app.util.AppUtils2;
import my.alvinex.common.R;

/**
 * The game's update state: the version config from the server (config), the one kept on the
 * device (localConfig) and the versions record. downloadConfig fetches the server's config and
 * tells the loader with message 2, or 3 and an error code.
 */
public class UpdateTask implements HttpLoadCallback {
    /**
     * Null until a server body has been parsed.
     */
    public UpdateConfig config;
    /**
     * Starts as an empty UpdateConfig, so it is never null even when the file is missing or
     * unreadable.
     */
    public UpdateConfig localConfig;
    public VersionRecord versionInfo;
    /**
     * Computed by UpdateHelper.getDownloadSize from the parsed config.
     */
    public float downloadSize;
    public File localFile;
    public String configUrl;

    public UpdateTask(Context context) {
        configUrl = context.getString(R.string.version_config_url);
        localFile = new File(AppUtils2.getVersionDirPath(context), "localConfig.json");
        // Takes the static record as it is now; downloadConfig replaces it.
        versionInfo = UpdateHelper.versionInfo;
        localConfig = new UpdateConfig();
        if (localFile.isFile()) {
            try {
                localConfig = new UpdateConfig(new JSONObject(read(new FileInputStream(localFile))));
            } catch (Exception e) {
                Log.e("WZCQ-LOG", "本地配置读取失败", e);
            }
        }
    }

    /** True while a newer small-package apk than the installed one is offered. */
    public boolean hasUpdate() {
        // True only when compareVersion returns -1 for (installed version name, offered
        // hotApkVersion).
        return AppUtils2.compareVersion(AppUtils2.getVersionName(UpdateState.appContext), config.hotApkVersion) == -1;
    }

    public int compareSpecialResVersion() {
        return AppUtils2.compareVersion(localConfig.specialResVersion, config.specialResVersion);
    }

    /**
     * Writes only these four device-side fields; other fields of localConfig are not kept.
     */
    public void saveConfig() {
        try {
            JSONObject json = new JSONObject();
            json.put("patchAssest_version", localConfig.patchAssestVersion);
            json.put("specialResVersion", localConfig.specialResVersion);
            json.put("isOriginalAPKUnziped", localConfig.isOriginalApkUnzipped);
            json.put("unzipcount", localConfig.unzipCount);
            // Creates the version folder on the first save.
            localFile.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(localFile);
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.e("WZCQ-LOG", "本地配置保存失败", e);
        }
    }

    public void downloadConfig(VersionRecord versionInfo) {
        this.versionInfo = versionInfo;
        // Resets the status so a retry starts from the loading state.
        UpdateState.currentStatus = UpdateStatus.Version_Loading;
        // The answer comes to onStream, onHttpError or onIOException on the loader's thread.
        new StreamLoader(configUrl, this).start();
    }

    @Override
    public void onStream(InputStream inputStream) throws IOException {
        try {
            // The whole body is read into memory before it is parsed.
            config = new UpdateConfig(new JSONObject(read(inputStream)));
        } catch (JSONException e) {
            AppLog.reportError("版本配置解析失败 " + e.getMessage());
            // Code 1002 marks a parse failure; every download failure uses 1001.
            failed(UpdateStatus.Versoin_Parse_Failed, 1002);
            return;
        }
        config.resolveVersions();
        downloadSize = UpdateHelper.getDownloadSize(config);
        // 2 tells the loader the config is ready, and 110 follows it.
        UpdateChecker.getInstance().sendMessage(2);
        UpdateChecker.getInstance().sendMessage(110);
    }

    @Override
    public void onHttpError(int code) {
        // The HTTP code is dropped; any failing status counts as download failure 1001.
        failed(UpdateStatus.Versoin_Download_Failed, 1001);
    }

    @Override
    public void onIOException(IOException e) {
        failed(UpdateStatus.Versoin_Download_Failed, 1001);
    }

    /** Before the splash is over, message 12 shows the error; after it, it is shown here. */
    public void failed(UpdateStatus status, int code) {
        UpdateState.currentStatus = status;
        UpdateChecker.getInstance().sendMessage(3);
        // Before Unity is ready, the error reaches the screen only through message 3.
        if (UpdateState.isUnityReady) {
            AppUtils2.sendStatus(code, null);
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decodes once at the end, so a multi-byte character split across two 4096-byte reads
        // stays whole.
        return out.toString("UTF-8");
    }
}
