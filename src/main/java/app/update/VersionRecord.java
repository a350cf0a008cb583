package app.update;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.update.model.VersionFile;
import app.util.AppUtils2;

/**
 * Versions of the assets, so and dex patches. The *Record entries hold what is installed and are
 * kept in files under the version folder; the *Info entries hold what this run updates to, and
 * start from the installed version.
 */
public class VersionRecord {
    /**
     * Each Info entry uses the same file name and folder as its Record and is linked to that
     * Record through installed.
     */
    public final Entry assetsRecord;
    public final Entry soRecord;
    public final Entry dexRecord;
    public final Entry assetsInfo;
    public final Entry soInfo;
    public final Entry dexInfo;

    public VersionRecord(Context context) {
        String dir = AppUtils2.getVersionDirPath(context);
        assetsRecord = new Entry(context, "assetsVersion", dir);
        soRecord = new Entry(context, "soVersion", dir);
        dexRecord = new Entry(context, "dexVersion", dir);
        assetsInfo = new Entry(context, "assetsVersion", dir).installed(assetsRecord);
        soInfo = new Entry(context, "soVersion", dir).installed(soRecord);
        dexInfo = new Entry(context, "dexVersion", dir).installed(dexRecord);
    }

    /**
     * Writes only the Record entries; the Info entries are never saved here.
     */
    public void save() {
        assetsRecord.save();
        soRecord.save();
        dexRecord.save();
    }

    public static class Entry extends VersionFile {
        public String version;
        public Entry installed;

        public Entry(Context context, String fileName, String dirName) {
            super(context, fileName, dirName);
        }

        public Entry installed(Entry record) {
            installed = record;
            return this;
        }

        /** A missing file means nothing was patched yet: the version built into the app. */
        @Override
        public void load() {
            // If the file is missing or a read fails, this fallback stays as the version.
            version = getAppVersionName();
            if (file.isFile()) {
                try {
                    FileInputStream in = new FileInputStream(file);
                    byte[] data = new byte[(int) file.length()];
                    int n = in.read(data);
                    in.close();
                    // One read call is made and only the bytes it returned are used. A -1 result
                    // is clamped to an empty length, and trim drops surrounding whitespace such as
                    // a newline.
                    version = new String(data, 0, Math.max(n, 0), "UTF-8").trim();
                } catch (IOException e) {
                    Log.e("WZCQ-LOG", "读取版本文件失败" + file, e);
                }
            }
        }

        public void save() {
            try {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // Written with no newline; load trims in any case.
                out.write(version.getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
                Log.e("WZCQ-LOG", "保存版本文件失败" + file, e);
            }
        }

        /** True once the installed version has reached the one this run updates to. */
        public boolean needsUpdate() {
            // A missing installed entry also returns true.
            return installed == null || AppUtils2.compareVersion(installed.version, version) != -1;
        }
    }
}
