/*
 * Holds the update configuration read from a JSON version document: version strings, download URLs
 * and feature flags. The JSON constructor fills the fields and also writes some values straight
 * into `UpdateState` statics. Most URLs are built as `resUrl` plus a relative path plus the
 * `cdnVersion` suffix. `resolveVersions` later compares the locally recorded assets version with
 * the remote patch and dll versions to choose between a full assets download and an incremental
 * one.
 */
package app.update.model;

import android.util.Log;

import app.loader.UpdateHelper;
import app.update.state.UpdateState;
import app.util.AppUtils2;

import org.json.JSONObject;

public class UpdateConfig {

    public String newVersion = "";
    public String resUrl = "";
    public String newApk = "";
    public String apkVersion = "";//原始APK版本
    public String hotApkVersion = "";//补丁包版本
    public String hotApkUrl = "";//补丁包地址
    /**
     * Set from the JSON key unzipcount; stays 0 when the key is missing.
     */
    public int unzipCount = 0;//热更新原包解压标识
    public String cdnVersion = "";
    public boolean isOriginalApkUnzipped = false;

    public boolean openAndroidUpdateTip = true;
    public boolean apkAssest = false;

    public String libVersion = "";
    public String libUrl = "";
    public String patchAssestVersion = "";
    public String patchAssestUrl = "";
    public String dllVersion = "";
    public String dmVersionUrl = "";
    public String specialResVersion = "";
    public String unityNecessaryResUrl = "";
    public boolean fullUpdate = true;
    public boolean autoUpdate = true;
    public String dexVersion = "";
    public String dexUrl = "";
    public boolean openAndroidUpdate = true;

    /**
     * The three zip names and the two file names below are the defaults used when the JSON gives
     * no path of its own.
     */
    public String assetsZip = "assets.zip";
    public String dmZip = "dm.zip";
    public String hotdexZip = "hotdex.zip";

    public String resourceListFile = "ResourceList.txt";
    public String newApkFile = "new.apk";
    /**
     * Guards resolveVersions so that its field rewrites happen at most once per instance.
     */
    public boolean checked = false;


    public UpdateConfig() {

    }

    /**
     * Example with compareVersion(local, patch) returning -1 and compareVersion(dll, patch)
     * returning 1: fullUpdate stays true and patchAssestVersion takes dllVersion, while
     * patchAssestUrl still points at the full assets zip.
     */
    public void resolveVersions() {
        //已经检查过了
        if (checked) {
            return;
        }

        // The flag is set before comparing, so a later call returns at once even if this one
        // throws.
        checked = true;

        // Needs UpdateHelper.versionInfo and its assetsRecord to be set before this method is
        // called.
        int comVersion = AppUtils2.compareVersion(UpdateHelper.versionInfo.assetsRecord.version, this.patchAssestVersion);

        if (comVersion == -1) {
            this.fullUpdate = true;
            if (AppUtils2.compareVersion(this.dllVersion, this.patchAssestVersion) == 1) {
                this.patchAssestVersion = this.dllVersion;
            }
        } else {
            // This branch is reached only when compareVersion(local, patch) did not return -1; if
            // local against dll returns -1, both the version and the URL switch to the dm package,
            // giving an incremental update.
            comVersion = AppUtils2.compareVersion(UpdateHelper.versionInfo.assetsRecord.version, this.dllVersion);
            if (comVersion == -1) {
                this.fullUpdate = false;
                this.patchAssestVersion = this.dllVersion;
                this.patchAssestUrl = this.dmVersionUrl;
            }
        }

    }

    /**
     * The zip name depends on UpdateState.cpuAbi, with hotLib.zip as the fallback; both libUrl and
     * hotApkUrl use this name.
     */
    public final String getLibZipName() {
        // zip 包名
        if (UpdateState.cpuAbi.equals("")) {
            return "hotLib_x86.zip";
        } else if (UpdateState.cpuAbi.equals("")) {
            return "hotLib_arm64-v8a.zip";
        }
        return "hotLib.zip";
    }

    /**
     * A null argument only logs and leaves every field at its default; any exception from the JSON
     * calls is rethrown unwrapped through rethrowUnchecked.
     */
    public UpdateConfig(JSONObject json) {
        try {
            if (json == null) {
                Log.e("", "版本信息传入为空");
                return;
            }

            // Most keys follow this pattern: a value is taken only when the key exists and its
            // string form is non-empty, so an empty string keeps the default.
            if (json.has("apkVersion") && !json.getString("apkVersion").isEmpty()) {
                this.apkVersion = json.getString("apkVersion");
            }
            if (json.has("resVersion") && !json.getString("resVersion").isEmpty()) {
                json.getString("resVersion");
            }

            if (json.has("newVersion") && !json.getString("newVersion").isEmpty()) {
                this.newVersion = json.getString("newVersion");
            }
            if (json.has("hotapk_version") && !json.getString("hotapk_version").isEmpty()) {
                this.hotApkVersion = json.getString("hotapk_version");
            }
            // Unlike the other version keys, an empty dex_version is accepted and overwrites the
            // default.
            if (json.has("dex_version")) {
                this.dexVersion = json.getString("dex_version");
            }
            if (json.has("patchAssest_version") && !json.getString("patchAssest_version").isEmpty()) {
                this.patchAssestVersion = json.getString("patchAssest_version");
            }
            if (json.has("dllVersion") && !json.getString("dllVersion").isEmpty()) {
                this.dllVersion = json.getString("dllVersion");
            }
            // cdn
            if (json.has("cdnVersion") && !json.getString("cdnVersion").isEmpty()) {
                this.cdnVersion = json.getString("cdnVersion");
            }
            if (json.has("specialResVersion") && !json.getString("specialResVersion").isEmpty()) {
                this.specialResVersion = json.getString("specialResVersion");
            }

            if (json.has("libVersion") && !json.getString("libVersion").isEmpty()) {
                this.libVersion = json.getString("libVersion");
            }

            if (json.has("patchAssest_version") && !json.getString("patchAssest_version").isEmpty()) {
                this.patchAssestVersion = json.getString("patchAssest_version");
            }

            if (json.has("ApkAssest") && !json.getString("ApkAssest").isEmpty()) {
                this.apkAssest = json.getString("ApkAssest").equals("true");
            }
            if (json.has("resUrl") && !json.getString("resUrl").isEmpty()) {
                this.resUrl = json.getString("resUrl");
            }

            if (json.has("dex_url") && !json.getString("dex_url").isEmpty()) {
                // With resUrl "r/", cdnVersion "v3" and no dex_url, dexUrl becomes
                // "r/hotdex.zipv3".
                this.dexUrl = this.resUrl + json.getString("dex_url") + cdnVersion;
            } else {
                this.dexUrl = this.resUrl + hotdexZip + cdnVersion;
            }

            if (json.has("libSoUrl") && !json.getString("libSoUrl").isEmpty()) {
                // libSoUrl acts as a directory prefix: the ABI-specific zip name is appended after
                // it.
                this.libUrl = this.resUrl + json.getString("libSoUrl") + getLibZipName() + cdnVersion;
            } else {
                this.libUrl = this.resUrl + getLibZipName() + cdnVersion;
            }

            // 热更apk 包地址
            if (json.has("hotAPKUrl") && !json.getString("hotAPKUrl").isEmpty()) {
                // The hot APK URL is built with the same lib zip name as libUrl.
                this.hotApkUrl = this.resUrl + json.getString("hotAPKUrl") + getLibZipName() + cdnVersion;
            } else {
                this.hotApkUrl = this.resUrl + getLibZipName() + cdnVersion;
            }

            if (json.has("resList") && !json.getString("resList").isEmpty()) {
                json.getString("resList");
            }

            //unity必要资源
            if (json.has("unityNecessaryResPath") && !json.getString("unityNecessaryResPath").isEmpty()) {
                unityNecessaryResUrl = this.resUrl + json.getString("unityNecessaryResPath") + cdnVersion;
            } else {
                // 判断是那个区域加载不同必要资源
                String necessaryResZip = "IndependentRes2019_WZ.zip";
                // An empty resRegion selects the WZ package; any other region selects the HJ one.
                if ("".equals(UpdateState.resRegion)) {
                    necessaryResZip = "IndependentRes2019_WZ.zip";
                } else {
                    necessaryResZip = "IndependentRes2019_HJ.zip";
                }
                unityNecessaryResUrl = this.resUrl + necessaryResZip + cdnVersion;
            }


            // full assets zip 地址
            if (json.has("patchAssest_url") && !json.getString("patchAssest_url").isEmpty()) {
                this.patchAssestUrl = this.resUrl + json.getString("patchAssest_url") + cdnVersion;
            } else {
                this.patchAssestUrl = this.resUrl + assetsZip + cdnVersion;
            }

            // 热更 地址
            if (json.has("dmVersion_url") && !json.getString("dmVersion_url").isEmpty()) {
                // This incremental URL is what resolveVersions swaps into patchAssestUrl.
                this.dmVersionUrl = this.resUrl + json.getString("dmVersion_url") + cdnVersion;
            } else {
                this.dmVersionUrl = this.resUrl + dmZip + cdnVersion;
            }

            if (json.has("")) {
                json.getString("");
            }

            if (json.has("newApk") && !json.getString("newApk").isEmpty()) {
                // newApk gets the cdnVersion suffix but, unlike the other URLs, no resUrl prefix.
                this.newApk = json.getString("newApk") + cdnVersion;
            } else {
                this.newApk = newApkFile + cdnVersion;
            }

            if (json.has("restartAfterUpdate") && !json.getString("restartAfterUpdate").isEmpty()) {
                // getInt accepts a number or a numeric string; anything else throws, and here that
                // aborts the whole constructor.
                UpdateState.restartAfterUpdate = json.getInt("restartAfterUpdate");
            }

            if (json.has("dexLimitLevel") && !json.getString("dexLimitLevel").isEmpty()) {
                UpdateState.dexLimitLevel = json.getInt("dexLimitLevel");
            } else {
                // When the key is missing, 99999 replaces UpdateState's initial 999.
                UpdateState.dexLimitLevel = 99999;
            }
            // This block catches its own errors, so a bad showUpdateWndSize keeps the previous
            // window size and parsing goes on.
            try {
                if (json.has("showUpdateWndSize") && !json.getString("showUpdateWndSize").isEmpty()) {
                    UpdateState.updateWindowSize = json.getInt("showUpdateWndSize");
                }
            } catch (Exception e) {

            }
            try {
                if (json.has("PlatformID") && !json.getString("PlatformID").isEmpty()) {
                    json.getInt("PlatformID");
                }
            } catch (Exception e) {

            }

            try {
                if (json.has("splashSpeed") && !json.getString("splashSpeed").isEmpty()) {
                    json.getInt("splashSpeed");
                }
            } catch (Exception e) {

            }

            try {
                if (json.has("updateSpeed") && !json.getString("updateSpeed").isEmpty()) {
                    json.getInt("updateSpeed");
                }
            } catch (Exception e) {

            }

            // Read with getBoolean and no empty-string check, so an empty value throws out of the
            // constructor.
            if (json.has("isOriginalAPKUnziped")) {
                this.isOriginalApkUnzipped = json.getBoolean("isOriginalAPKUnziped");
            }

            if (json.has("IsOpenAndroidUpdateTip") && !json.getString("IsOpenAndroidUpdateTip").isEmpty()) {
                // Any value other than "0" turns the tip on.
                this.openAndroidUpdateTip = !json.getString("IsOpenAndroidUpdateTip").equals("0");
            }

            if (json.has("isOpenAndroidUpdate") && !json.getString("isOpenAndroidUpdate").isEmpty()) {
                this.openAndroidUpdate = !json.getString("isOpenAndroidUpdate").equals("0");
            }

            if (json.has("isOpenPush") && !json.getString("isOpenPush").isEmpty()) {
                json.getString("isOpenPush").equals("0");
            }

            if (json.has("") && !json.getString("").isEmpty()) {
                json.getString("").equals("0");
            }

            if (json.has("unzipcount") && !json.getString("unzipcount").isEmpty()) {
                this.unzipCount = json.getInt("unzipcount");
            }

        } catch (Throwable throwable) {
            // Throwing the result lets the compiler see this path end, while the original
            // throwable escapes without being wrapped.
            throw rethrowUnchecked(throwable);
        }
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of erasure the cast to T is never checked, so any Throwable, checked or not, is
        // thrown as is.
        throw (T) thrown;
    }
}
