/*
 * Makes a patched APK's assets visible by calling AssetManager's hidden addAssetPath through
 * reflection. prepare must run before apply, because apply uses the cached Method. apply adds the
 * path to the given context's AssetManager and also to the application context's, when that is a
 * different object.
 */
package app.update.assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.lang.reflect.Method;

/**
 * Adds a patched APK to the asset managers of the application, so its assets are found first.
 */
public class AssetPatcher {
    public static Method addAssetPath;

    /**
     * Looks up the method once and caches it; context is not used.
     */
    public static void prepare(Context context) throws NoSuchMethodException {
        if (addAssetPath == null) {
            addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
        }
    }

    public static void apply(Context context, String apkPath) throws Exception {
        // A cookie of 0 means the path was not added.
        int cookie = (Integer) addAssetPath.invoke(context.getAssets(), apkPath);
        if (cookie == 0) {
            throw new IllegalStateException("asset patch not added: " + apkPath);
        }
        Context app = context.getApplicationContext();
        // Compared by reference, so one manager is not given the path twice.
        if (app != null && app.getAssets() != context.getAssets()) {
            addAssetPath.invoke(app.getAssets(), apkPath);
        }
    }
}
