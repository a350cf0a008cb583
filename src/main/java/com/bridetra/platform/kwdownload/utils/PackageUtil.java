/*
 * Static helpers that answer package questions for a download flow: whether an app is installed
 * and at what version, and how to launch, install or uninstall an app. The status checks combine
 * that with the download service's records into an integer code. They query PackageManager first,
 * then scan the records from DownloadServiceManager's service, so a matching record can replace
 * the installed result. APK files that are not installed are read through reflection on hidden
 * framework classes: getApkFileApplicationInfo parses the manifest, getApkFileResources loads the
 * file's resources, and the title and icon helpers need both. No state is kept between calls.
 */
package com.bridetra.platform.kwdownload.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.platformsdk.utils.Logger;
import com.bridetra.platform.download.DownloadService;
import com.bridetra.platform.kwdownload.DownloadRecord;
import com.bridetra.platform.kwdownload.DownloadServiceManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

    /**
     * Starts at 7 when the package is not installed, 8 when installed, and 9 when the installed
     * versionCode is below versionSdkCode; for example installed 10 with a requested 12 gives 9,
     * while installed 12 gives 8. Each matching record then overwrites the result in list order,
     * so the last matching record decides. A status outside the listed states leaves the previous
     * value, and with no service the installed result is returned unchanged.
     */
    public static int checkInstalled(Context context, String packageName,
            long versionSdkCode) {
        int result = 7;
        if (isAppInstall(context, packageName)) {
            result = 8;
            Logger.log("download", "checkInstalled : " + packageName + "_"
                    + versionSdkCode + "__" + isAppInstall(context, packageName));
            if (versionSdkCode > getAppVersionCode(context, packageName)) {
                result = 9;
            }
        }
        DownloadService downloadService = DownloadServiceManager.getInstance()
                .getDownloadService();
        if (downloadService != null) {
            List<DownloadRecord> allRecord = downloadService
                    .getDownloadList(null);
            for (int i = 0; i < allRecord.size(); i++) {
                DownloadRecord record = allRecord.get(i);
                // a matching download record overrides the installed state
                if (record != null
                        && record.getPackageName().equals(packageName)
                        && record.getStatus() == DownloadRecord.STATE_COMPLETE) {
                    result = 7;
                } else if (record != null
                        && record.getPackageName().equals(packageName)
                        && record.getStatus() != DownloadRecord.STATE_COMPLETE) {
                    int status = record.getStatus();
                    if (status == DownloadRecord.STATE_STOP) {
                        result = 5;
                    } else if (status == DownloadRecord.STATE_ERROR) {
                        result = 6;
                    } else if (status == DownloadRecord.STATE_PREPARE) {
                        result = 2;
                    } else if (status == DownloadRecord.STATE_DOWNLOADING) {
                        result = 4;
                    }
                }
            }
        }
        return result;
    }

    public static int checkInstalledUpToDate(Context context, String packageName,
            long versionSdkCode) {
        DownloadService downloadService = DownloadServiceManager.getInstance()
                .getDownloadService();
        if (downloadService != null) {
            List<DownloadRecord> allRecord = downloadService
                    .getDownloadList(null);
            for (int i = 0; i < allRecord.size(); i++) {
                DownloadRecord record = allRecord.get(i);
                if (record != null
                        && record.getPackageName().equals(packageName)) {
                    record.getStatus();
                }
            }
        }
        // Only the installed check sets the result: 8 when the installed versionCode is at least
        // versionSdkCode, otherwise 7; for example installed 12 with a requested 12 gives 8, and a
        // requested 13 gives 7.
        int result = 7;
        if (isAppInstall(context, packageName)) {
            Logger.log("download", "checkInstalled : " + packageName + "_"
                    + versionSdkCode + "__" + isAppInstall(context, packageName));
            if (versionSdkCode <= getAppVersionCode(context, packageName)) {
                result = 8;
            }
        }
        return result;
    }

    /**
     * Uses its own code set: 3 when not installed, 4 when installed at a version not older than
     * versionSdkCode, 6 when the installed one is older. Any completed record for the package
     * resets the result to 3, and records in other states are ignored.
     */
    public static int checkInstalledForH5(Context context, String packageName,
            long versionSdkCode) {
        int result = 3;
        if (isAppInstall(context, packageName)) {
            result = 4;
            if (versionSdkCode > getAppVersionCode(context, packageName)) {
                result = 6;
            }
        }
        DownloadService downloadService = DownloadServiceManager.getInstance()
                .getDownloadService();
        if (downloadService != null) {
            List<DownloadRecord> allRecord = downloadService
                    .getDownloadList(null);
            for (int i = 0; i < allRecord.size(); i++) {
                DownloadRecord record = allRecord.get(i);
                if (record != null
                        && record.getPackageName().equals(packageName)
                        && record.getStatus() == DownloadRecord.STATE_COMPLETE) {
                    result = 3;
                }
            }
        }
        return result;
    }

    public static int checkCompleted(String packageName) {
        DownloadService downloadService = DownloadServiceManager.getInstance()
                .getDownloadService();
        if (downloadService != null) {
            List<DownloadRecord> allRecord = downloadService
                    .getDownloadList(null);
            for (int i = 0; i < allRecord.size(); i++) {
                DownloadRecord record = allRecord.get(i);
                if (record != null
                        && record.getPackageName().equals(packageName)
                        && record.getStatus() == DownloadRecord.STATE_COMPLETE) {
                    return 7;
                }
            }
        }
        return 7;
    }

    /**
     * The package counts as installed when PackageManager can return its PackageInfo. An empty
     * name or a missing PackageManager gives false before any lookup.
     */
    public static boolean isAppInstall(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (null == pm)
            return false;
        if (TextUtils.isEmpty(packageName))
            return false;
        if (null == queryPackageInfo(context, packageName))
            return false;
        return true;
    }

    /**
     * True only when the package is installed and versionName equals the installed versionName
     * exactly as a string, so "1.2" does not match "1.2.0".
     */
    public static boolean isAppInstall(Context context, String packageName,
            String versionName) {
        String appVersionName = getAppVersionName(context, packageName);
        if (null == queryPackageInfo(context, packageName))
            return false;
        if (versionName.equals(appVersionName))
            return true;

        return false;
    }

    /**
     * Flags 0 ask only for the basic fields such as version code and name. A package that is not
     * installed raises NameNotFoundException, which is turned into null.
     */
    public static PackageInfo queryPackageInfo(Context context,
            String packageName) {
        if (null == context)
            return null;
        if (TextUtils.isEmpty(packageName))
            return null;
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Parses an archive file that need not be installed, with GET_ACTIVITIES so the result also
     * lists its activities. A missing file, an unparsable file or any exception gives null.
     */
    public static PackageInfo queryPackageInfo(Context context, File file) {
        if (!FileUtil.isFileExist(file))
            return null;
        if (TextUtils.isEmpty(file.getAbsolutePath()))
            return null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(
                    file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (null != pi)
                return pi;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns -1 when the name is empty or the package is not installed, since getPackageInfo
     * throws in that case and the exception is caught.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            return info.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns an empty string when the name is empty or the package is not installed.
     */
    public static String getAppVersionName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Version code of the calling app itself, found through its own package name.
     */
    public static int getVersionCode(Context context) {
        String packageName = context.getPackageName();
        return getAppVersionCode(context, packageName);
    }

    public static String getVersionName(Context context) {
        String packageName = context.getPackageName();
        return getAppVersionName(context, packageName);
    }

    /**
     * True when the package has at least one activity answering MAIN with the LAUNCHER category. A
     * package that is not installed makes getPackageInfo throw, which is caught and leaves false.
     */
    public static boolean isAPPCanLaunch(Context context, String packageName) {
        boolean isCanLaunch = false;
        PackageManager pManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = pManager.getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageInfo.packageName);
            List<ResolveInfo> resolveinfoList = pManager
                    .queryIntentActivities(resolveIntent, 0);
            if (resolveinfoList != null && resolveinfoList.size() > 0) {
                isCanLaunch = true;
            }
        } catch (Exception e) {
        }

        return isCanLaunch;
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity; setFlags
     * then throws and the method returns false. NEW_TASK lets a non-Activity context start the
     * activity, and CLEAR_TOP reuses an existing instance of it.
     */
    public static boolean startApp(Context ctx, String packageName) {
        boolean res = false;
        try {
            PackageManager pm = ctx.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(intent);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * A file is valid when PackageManager can parse it as a package archive.
     */
    public static boolean isApkValid(Context context, File apkFile) {
        if (null == queryPackageInfo(context, apkFile))
            return false;
        return true;
    }

    /**
     * Builds a Resources object over the APK's assets through the hidden AssetManager no-argument
     * constructor and addAssetPath. The current display metrics and configuration are passed in,
     * so density and locale qualified values resolve as they do for the calling app. A failure
     * before the fallback assignment returns null.
     */
    public static Resources getApkFileResources(Context context, String apkFile) {
        Resources result = null;
        // use to translate int resource to String resource
        try {
            Class assetMagCls = Class.forName("android.content.res.AssetManager");
            Constructor assetMagCt = assetMagCls.getConstructor((Class[]) null);
            Object assetMag = assetMagCt.newInstance((Object[]) null);
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
                    "addAssetPath", new Class[] { String.class });
            assetMag_addAssetPathMtd.invoke(assetMag, apkFile);
            Resources res = context.getResources();
            // falls back to the context's resources if building the new ones fails
            result = res;
            // The constructor is looked up by the runtime classes of the three arguments it will
            // receive.
            Constructor resCt = Resources.class.getConstructor(new Class[] {
                    assetMag.getClass(), res.getDisplayMetrics().getClass(),
                    res.getConfiguration().getClass() });
            result = (Resources) resCt.newInstance(new Object[] { assetMag,
                    res.getDisplayMetrics(), res.getConfiguration() });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the hidden PackageParser class: parseMonolithicPackage with flags 0 parses the single
     * APK file, and the applicationInfo field is read from the returned package object. Any
     * reflection or parse failure returns null.
     */
    public static ApplicationInfo getApkFileApplicationInfo(String apkPath) {
        try {
            Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Constructor pkgParserCt = pkgParserCls.getConstructor();
            Object pkgParser = pkgParserCt.newInstance();
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            final File sourceFile = new File(apkPath);

            Method pkgParser_parsePackageMtd = pkgParserCls
                    .getDeclaredMethod("parseMonolithicPackage", new Class[] {
                            File.class, int.class });
            Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,
                    sourceFile, 0);

            Class pkgParser_PackageCls = pkgParserPkg.getClass();
            return (ApplicationInfo) pkgParser_PackageCls.getDeclaredField(
                    "applicationInfo").get(pkgParserPkg);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks up the label through labelRes in the resources loaded from the same path. A zero
     * labelRes means the manifest gave no label resource, so it returns an empty string, as it
     * does when either lookup failed.
     */
    public static String getApkFileTitle(Context context, String apkPath) {
        ApplicationInfo applicationInfo = getApkFileApplicationInfo(apkPath);
        Resources resources = getApkFileResources(context, apkPath);
        if (resources != null && applicationInfo != null && applicationInfo.labelRes != 0) {
            CharSequence charSequence = resources
                    .getText(applicationInfo.labelRes);
            return charSequence.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns null when the icon id is 0 or when either the ApplicationInfo or the Resources could
     * not be built.
     */
    public static Drawable getApkFileIcon(Context context, String apkPath) {
        ApplicationInfo applicationInfo = getApkFileApplicationInfo(apkPath);
        Resources resources = getApkFileResources(context, apkPath);
        Drawable icon = null;
        if (resources != null && applicationInfo != null && applicationInfo.icon != 0) {
            icon = resources.getDrawable(applicationInfo.icon);
        }
        return icon;
    }

    /**
     * ACTION_DELETE with a package URI opens the system uninstall confirmation for that package.
     * NEW_TASK allows a non-Activity context. There is no catch here, so a failure to start the
     * activity reaches the caller.
     */
    public static void startUninstall(Context context, String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        uninstallIntent.setData(packageUri);
        context.startActivity(uninstallIntent);
    }

    /**
     * Hands the APK to the system installer as a content URI rather than a file path. The READ
     * grant lets the installer open it.
     */
    public static void installApk(Context context, String path,DownloadRecord record) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The authority is the host package name plus a fixed suffix and must match a
            // FileProvider declared in the manifest. Otherwise getUriForFile throws, and the catch
            // below only prints it.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getApplicationInfo().packageName + ".bdgame.fileprovider",
                    new File(path));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * get the package names of all installed non-system apps
     */
    public static List<String> getAllInstalledAppPackageName(Context context) {
        // GET_UNINSTALLED_PACKAGES also returns apps that were uninstalled while keeping their
        // data.
        List<ApplicationInfo> applications = context.getPackageManager()
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<String> packageNames = new ArrayList<String>();
        for (ApplicationInfo info : applications) {
            // FLAG_SYSTEM is set on preinstalled apps and on updates to them, so both are left
            // out.
            boolean isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            if (!isSystem) {
                packageNames.add(info.packageName);
            }
        }
        return packageNames;
    }
}
