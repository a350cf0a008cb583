/*
 * Resolves Android resources by name at runtime instead of through compile-time R constants. The
 * typed getters pass a type name such as "layout" or "string" to getResourceId, which queries
 * Resources.getIdentifier in the app's own package and logs a warning when the lookup returns 0;
 * the get*Id methods are plain aliases. getIdentifier yields only int ids while styleable arrays
 * are int[] fields, so styleable entries are read by reflection from the nested classes of the
 * package's R class.
 */
package com.baidu.platformsdk.resource;

import android.content.Context;

import com.baidu.platformsdk.utils.Logger;

import java.lang.reflect.Field;

public final class ResourceUtil {

    public static final int getId(Context context, String idName) {
        return getResourceId(context, idName, "id");
    }

    public static int getString(Context context, String idName) {
        return getResourceId(context, idName, "string");
    }

    public static int getColor(Context context, String idName) {
        return getResourceId(context, idName, "color");
    }

    public static int getDrawable(Context context, String idName) {
        return getResourceId(context, idName, "drawable");
    }

    public static int getLayout(Context context, String idName) {
        return getResourceId(context, idName, "layout");
    }

    public static int getDimen(Context context, String idName) {
        return getResourceId(context, idName, "dimen");
    }

    public static int getStyle(Context context, String idName) {
        return getResourceId(context, idName, "style");
    }

    public static int getRaw(Context context, String idName) {
        return getResourceId(context, idName, "raw");
    }

    public static int getAnim(Context context, String idName) {
        return getResourceId(context, idName, "anim");
    }

    public static int getViewId(Context context, String idName) { return getId(context, idName); }
    public static int getStringId(Context context, String idName) { return getString(context, idName); }
    public static int getLayoutId(Context context, String idName) { return getLayout(context, idName); }
    public static int getDrawableId(Context context, String idName) { return getDrawable(context, idName); }
    public static int getColorId(Context context, String idName) { return getColor(context, idName); }
    public static int getAnimId(Context context, String idName) { return getAnim(context, idName); }
    public static int getRawId(Context context, String idName) { return getRaw(context, idName); }

    public static int[] getStyleableArray(Context context, String idName) {
        // Null when the name is not found or the R class is missing.
        return (int[]) findResourceField(context, idName, "styleable");
    }

    public static int getStyleable(Context context, String idName) {
        // A missing name yields null, and unboxing it to int throws NullPointerException.
        return (Integer) findResourceField(context, idName, "styleable");
    }

    public static Object findResourceField(Context context, String idName, String resourceType) {
        String packageName = context.getPackageName();
        Object value = null;

        String cls = packageName + ".R";
        try {
            // The R class must live in the package named by getPackageName; a
            // ClassNotFoundException is caught and null returned.
            Class<?> rClass = Class.forName(cls);
            Class<?>[] classes = rClass.getClasses();
            for (Class<?> nestedClass : classes) {
                String simpleName = nestedClass.getSimpleName();
                // Nested classes are matched by simple name, e.g. "styleable" selects R.styleable.
                if (simpleName.equals(resourceType)) {
                    Field[] fields = nestedClass.getFields();
                    for (Field field : fields) {
                        String name = field.getName();
                        if (name.equals(idName)) {
                            System.out.println(name);
                            // R fields are static, so no instance is passed.
                            value = field.get(null);
                            return value;
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getResourceId(Context context, String idName, String type) {
        String packageName = context.getPackageName();

        // getIdentifier returns 0 when nothing matches the name and type.
        int id = context.getResources().getIdentifier(idName, type, packageName);
        return warnIfUndefined(idName, type, id);
    }

    public static int warnIfUndefined(String idName, String type, int id) {
        // 0 is never a valid resource id, so it marks a missing resource; the 0 is still returned
        // to the caller.
        if (id == 0) {
            Logger.warn("BaiduPlatformSDK", "resource " + idName + ", type " + type + ", undefined.");
        }
        return id;
    }
}
