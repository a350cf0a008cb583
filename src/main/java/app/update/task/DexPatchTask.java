/*
 * Downloads a DEX patch only when the SDK level is at or below UpdateState.dexLimitLevel and the
 * recorded DEX version compares as -1 against targetVersion. Callers set downloadUrl,
 * targetVersion and showProgress before calling loadDexPatch. The original resource directory is
 * cleared first. A ZipDownloader then targets the private dex_patch directory, and DexLoadListener
 * records the version.
 */
package app.update.task;

import android.content.Context;
import android.os.Build;

import app.download.BackgroundTasks;
import app.download.ZipDownloader;
import app.solraren.DebugFlags;
import app.loader.UpdateChecker;
import app.loader.UpdateHelper;
import app.update.state.UpdateState;
import app.update.task.locator.ServiceLocator;
import app.util.AppUtils2;
import app.util.task.SizeUtils;

import java.io.File;

/**
 * DEX最新版本处理器
 **/
public class DexPatchTask extends ServiceLocator {

    public String downloadUrl;

    public String targetVersion;

    public boolean showProgress = false;

    public void loadDexPatch() {
        if (Build.VERSION.SDK_INT > UpdateState.dexLimitLevel) {
            return;
        }
        // Only a -1 result continues. Any other result returns without messaging the
        // UpdateChecker.
        if (AppUtils2.compareVersion(UpdateHelper.versionInfo.dexRecord.version, targetVersion) == -1) {
            File dir = new File(DebugFlags.getOriginalResourcePath(context));
            SizeUtils.clearDirectory(dir, true);
        } else {
            return;
        }
        String newPatch = downloadUrl;
        String version = targetVersion;
        boolean showProgress = this.showProgress;
        if (Build.VERSION.SDK_INT > UpdateState.dexLimitLevel) {
            return;
        }
        // A missing context, or a null or empty version or URL, skips the download but still sends
        // message 26.
        if (context == null
                ||  version == null || version.isEmpty()
                || newPatch == null || newPatch.isEmpty()) {
            UpdateChecker.getInstance().sendMessage(26);
            return;
        }
        if (AppUtils2.compareVersion(UpdateHelper.versionInfo.dexRecord.version, version) == -1) {
            // getDir creates the private dex_patch directory when absent; its path is the download
            // target.
            String patchPath = context.getDir("dex_patch",Context.MODE_PRIVATE).getPath();
            if (showProgress) {
                // Reports 0 of 1 with type 30 at the start; DexLoadListener reports 1 of 1 on
                // success.
                AppUtils2.sendProgress(context, 30, 0, 1, "soft_update_dex");
            }
            Thread thread = new ZipDownloader(newPatch, patchPath, new DexLoadListener(this, showProgress, version));
            BackgroundTasks.submit(thread);
            thread.start();
        } else {
            UpdateChecker.getInstance().sendMessage(26);
        }
    }
}
