/*
 * Supplies a display name, an icon and package info for APK files, using maps keyed by each File
 * that hold parsed package info, application info and the APK's own Resources. Name and icon
 * lookups first try the APK's Resources with the stored resource id, then ask the host
 * Application's PackageManager. If the name is still empty, it falls back to the file name.
 */
package com.bridetra.platform.kwdownload.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bridetra.platform.kwdownload.DownloadServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 安装文件管理类
 */
public class InstallableFileManager {

    public static InstallableFileManager ourInstance = new InstallableFileManager();
    // 安装文件列表
    public List<File> mInstallFileList;

    public Map<File, PackageInfo> mPackageInfoMap;

    public Map<File, ApplicationInfo> mApplicationInfoMap;

    public Map<File, Resources> mResourcesMap;

    public Map<File, File> mInstallFileMap;

    public static InstallableFileManager getInstance() {
        return ourInstance;
    }

    public InstallableFileManager() {
        mInstallFileList = new ArrayList<File>();
        // Concurrent maps cannot hold null keys or values, so a file with no data is simply absent
        // and get returns null for it.
        mPackageInfoMap = new ConcurrentHashMap<File, PackageInfo>(16, 0.9f, 1);
        mApplicationInfoMap = new ConcurrentHashMap<File, ApplicationInfo>(16, 0.9f, 1);
        mResourcesMap = new ConcurrentHashMap<File, Resources>(16, 0.9f, 1);
        mInstallFileMap = new ConcurrentHashMap<File, File>(16, 0.9f, 1);
    }

    /**
     * 判断路径是否包含多级目录
     */
    private boolean hasMultiDir(String apkPath) {
        boolean multiDir = false;
        if (TextUtils.isEmpty(apkPath) == false) {
            // Leading and inner slashes each add a piece: "/a/b.apk" splits into "", "a" and
            // "b.apk" (length 3, true), while "a/b.apk" gives length 2 and counts as single-level.
            String[] splitPath = apkPath.split("/");
            if (splitPath != null && splitPath.length > 2)
                multiDir = true;
        }
        return multiDir;
    }


    /**
     * 返回当前安装文件的名字，取不到时使用不带扩展名的文件名
     */
    public String getApkFileAppName(File file) {
        String appName = "";
        ApplicationInfo info = mApplicationInfoMap.get(file);
        Resources resource = mResourcesMap.get(file);
        if (info != null) {
            // Zero means there is no label resource id, so the label is resolved through
            // PackageManager instead.
            if (resource != null && info.labelRes != 0) {
                CharSequence charSequence = resource.getText(info.labelRes);
                appName = charSequence.toString();
            } else {
                PackageManager pm = DownloadServiceManager.getInstance().getApplication().getPackageManager();
                appName = info.loadLabel(pm).toString();
            }
        }
        // Covers both a missing ApplicationInfo and a label that resolved to empty text.
        if (TextUtils.isEmpty(appName)) {
            appName = FileUtil.getFileNameWithoutExtension(file.getAbsolutePath());
        }
        return appName;
    }

    /**
     * 返回当前apk文件的icon
     */
    public Drawable getApkFileDrawable(File file) {
        Drawable drawable = null;
        ApplicationInfo info = this.mApplicationInfoMap.get(file);
        Resources resource = this.mResourcesMap.get(file);
        if (null != info) {
            if (resource != null && info.icon != 0) {
                drawable = resource.getDrawable(info.icon);
            }
            // Also reached when the cached Resources exist but gave no drawable for the icon id.
            if (drawable == null) {
                PackageManager pm = DownloadServiceManager.getInstance().getApplication().getPackageManager();
                drawable = info.loadIcon(pm);
            }
        }
        return drawable;
    }

    /**
     * Apk文件对应的package info，未记录时返回空
     */
    public PackageInfo getApkPkgInfo(File file) {
        return mPackageInfoMap.get(file);
    }
}
