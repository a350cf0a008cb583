/*
 * Abstract base for a version record kept as a named file in a given directory. The constructor
 * stores the context, builds the file path and then calls the subclass's `load`. Because `load`
 * runs inside the superclass constructor, subclass field initializers have not yet run when it
 * executes. `getAppVersionName` reads the installed package's version name for comparison.
 */
package app.update.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public abstract class VersionFile {

    public File file;

    public Context context;

    public String fileName = "versionFile";

    public VersionFile(Context context, String fileName, String dirName) {
        this.context = context;
        this.fileName = fileName;
        // Only the path is built; the file itself is not created here.
        this.file = new File(dirName, this.fileName);
        this.load();
    }

    public abstract void load();

    public String getAppVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        // Returns an empty string when the package lookup fails.
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", "应用内置版本号获取失败", e);
        }
        return versionName;
    }
}
