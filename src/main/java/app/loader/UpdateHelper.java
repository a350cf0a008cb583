/*
 * Holds the shared version record and context references used by the update stages. It also runs
 * the so-library update step that UpdateChecker calls. getDownloadSize adds up the sizes of every
 * pending download by asking each server for its content length, so it blocks on the network.
 * versionInfo must be set before either method runs, because both read it without a null check.
 */
package app.loader;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import app.update.VersionRecord;
import app.update.model.UpdateConfig;
import app.update.state.UpdateState;
import app.update.task.LibSoTask;
import app.update.task.locator.ServiceLocator;
import app.util.AppLog;
import app.util.AppUtils2;
import app.util.task.SizeUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class UpdateHelper {
    /**
     * The tag takes UpdateInitializer's class name rather than this class's.
     */
    public static String TAG = UpdateInitializer.class.getName();
    public static VersionRecord versionInfo;
    public static ContextWrapper contextWrapper;
    public static Application application;
    public static Context context;
    public static String assetsVersion;
    public static String sourceApkPath;

    /**
     * Empty body, so calling it changes no state.
     */
    public static void reset() {
    }

    /**
     * The so stage gates the asset stage through isAssetsReady: false while a newer library is
     * being fetched, true when the recorded version is already current.
     */
    public static void checkSoUpdate(UpdateConfig configInfo) {
        AppLog.logError("检查So更新 当前为" + UpdateHelper.versionInfo.soInfo.version
                + "   ->>>   " + configInfo.libVersion);
        if (AppUtils2.compareVersion(UpdateHelper.versionInfo.soInfo.version, configInfo.libVersion) == -1) {
            AppLog.logError("souppath " + configInfo.libUrl);
            UpdateState.isAssetsReady = false;
            // Recording the target version before loading makes the next check treat it as
            // current, so the download is started only once.
            UpdateHelper.versionInfo.soInfo.version = configInfo.libVersion;
            LibSoTask task = ServiceLocator.get(LibSoTask.class);
            task.downloadUrl = configInfo.libUrl;
            UpdateState.remoteVersion = configInfo.libVersion;
            task.showProgress = configInfo.autoUpdate;
            task.loadLibSo();
        } else {
            UpdateState.isAssetsReady = true;
        }
    }

    /**
     * A null config gives 0. Each part is compared against the recorded version, and only older
     * parts are fetched for size. A failed connection logs and adds nothing. The compound +=
     * narrows each toMb result to int.
     */
    public static int getDownloadSize(UpdateConfig configInfo) {
        int result = 0;
        if (configInfo == null) {
            return 0;
        }

        // Reads updateTask through the UpdateChecker singleton, so that task must already be
        // assigned.
        if (UpdateChecker.getInstance().updateTask.hasUpdate()) {
            try {

                URL hotApkUrl = new URL(configInfo.hotApkUrl);
                URLConnection connection = hotApkUrl.openConnection();
                int size = connection.getContentLength();
                result += SizeUtils.toMb(size);
            } catch (IOException ex) {
                Log.e("WZCQ-LOG", "dexSize获取异常", ex);
            }
        }

        if (AppUtils2.compareVersion(UpdateHelper.versionInfo.dexInfo.version, configInfo.dexVersion) == -1) {
            try {
                URL dexUrl = new URL(configInfo.dexUrl);
                URLConnection connection = dexUrl.openConnection();
                int size = connection.getContentLength();
                result += SizeUtils.toMb(size);
            } catch (IOException ex) {
                Log.e("WZCQ-LOG", "dexSize获取异常", ex);
            }
        }

        if (AppUtils2.compareVersion(UpdateHelper.versionInfo.soInfo.version, configInfo.libVersion) == -1) {
            try {
                URL libUrl = new URL(configInfo.libUrl);
                URLConnection connection = libUrl.openConnection();
                int soSize = connection.getContentLength();
                result += SizeUtils.toMb(soSize);
            } catch (IOException ex) {
                Log.e("WZCQ-LOG", "SoSize获取异常", ex);
            }
        }

        if (AppUtils2.compareVersion(UpdateHelper.versionInfo.assetsInfo.version, configInfo.patchAssestVersion) == -1) {
            try {
                URL resUrl = new URL(configInfo.patchAssestUrl);
                URLConnection connection = resUrl.openConnection();
                int size = connection.getContentLength();
                result += SizeUtils.toMb(size);
            } catch (IOException ex) {
                Log.e("WZCQ-LOG", "hotres Size获取异常", ex);
            }
        }


        // The necessary-resource package is counted when compareSpecialResVersion reports the
        // local copy as older.
        if (UpdateChecker.getInstance().updateTask.compareSpecialResVersion() == -1) {
            try {
                URL resUrl = new URL(UpdateChecker.getInstance().updateTask.config.unityNecessaryResUrl);
                URLConnection connection = resUrl.openConnection();
                int size = connection.getContentLength();
                result += SizeUtils.toMb(size);
            } catch (IOException ex) {
                Log.e("WZCQ-LOG", "specialres Size获取异常", ex);
            }
        }

        return result;


    }
}
