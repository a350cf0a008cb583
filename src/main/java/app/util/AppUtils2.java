/*
 * Gathers static helpers for the update flow: dotted version strings are trimmed, split and
 * compared numerically; reflection lookups walk a class's superclass chain; paths are built under
 * the app's external storage; and status or progress messages are posted to the handler held by
 * the UpdateChecker singleton. Messages are dropped when that handler is null. Patch records come
 * straight from the shared PatchConfig.applied list.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.solraren.DebugFlags;
import app.loader.UpdateChecker;
import app.update.state.ResourceType;
import app.update.state.UpdateState;
import patch.PatchConfig;

public class AppUtils2 {

    public static String trimVersion(String version) {

        String[] parts = version.split("\\.");
        if(parts.length > 3) {
            //裁剪为3级版本号
            return parts[0] + "." + parts[1] + "." + parts[2];
        }

        return version;
    }

    //1 v1版本号大，返回1
    //0 相等，返回0
    //-1 v2版本号大，返回-1
    public static int compareVersion(String v1, String v2) {
        // The v1 check runs first, so when both are null or empty the result is -1.
        if (v1 == null || (v1.isEmpty())) {
            return -1;
        }


        if (v2 == null || (v2.isEmpty())) {
            return 1;
        }

        List<String> parts1 = splitVersion(v1);
        List<String> parts2 = splitVersion(v2);

        // Pads the shorter list with "0" so trailing zeros don't count: "1.2" against "1.2.0"
        // gives 0.
        if (parts1.size() > parts2.size()) {
            int toFill = parts1.size() - parts2.size();

            for (int i = 0; i < toFill; i++) {
                parts2.add("0");
            }
        } else if (parts1.size() < parts2.size()) {
            int toFill = parts2.size() - parts1.size();

            for (int i = 0; i < toFill; i++) {
                parts1.add("0");
            }
        }

        // Parts compare as integers from left to right and the first difference decides; "1.10"
        // beats "1.9" because 10 > 9. A part that isn't a plain integer makes Integer.parseInt
        // throw NumberFormatException.
        for (int i = 0; i < parts1.size(); i++) {
            int part1 = Integer.parseInt(parts1.get(i));
            int part2 = Integer.parseInt(parts2.get(i));

            if (part1 == part2) {
                continue;
            }

            if (part1 < part2) {
                return -1;
            } else {
                return 1;
            }
        }

        return 0;
    }

    public static Field findDeclaredField(Class<?> cls, String fieldName) throws NoSuchFieldException {
        Field theField;
        Class<?> c = cls;

        // Walks from cls up through each superclass, so the most derived declaration of a name
        // wins over one it shadows; a miss at one level is caught and the search moves up.
        while (c != null) {
            try {
                theField = c.getDeclaredField(fieldName);

                // Makes private and protected fields readable and writable through the returned
                // Field.
                if (!theField.isAccessible()) {
                    theField.setAccessible(true);
                }

                return theField;
            } catch (NoSuchFieldException e) {
            }

            c = c.getSuperclass();
        }

        throw new NoSuchFieldException("Field " + fieldName + " not found in " + cls);
    }

    public static Field findFieldInObject(Object o, String fieldName) throws NoSuchFieldException {
        Field theField;
        // Same search as findDeclaredField, starting from the runtime class of o.
        Class<?> c = o.getClass();

        while (c != null) {
            try {
                theField = c.getDeclaredField(fieldName);

                if (!theField.isAccessible()) {
                    theField.setAccessible(true);
                }

                return theField;
            } catch (NoSuchFieldException e) {
            }

            c = c.getSuperclass();
        }

        throw new NoSuchFieldException("Field " + fieldName + " not found in " + o.getClass());
    }

    public static Method findMethod(Object o, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method theMethod;
        Class<?> c = o.getClass();

        while (c != null) {
            try {
                // getDeclaredMethod needs the exact declared parameter types, so an overload
                // taking a supertype isn't matched.
                theMethod = c.getDeclaredMethod(methodName, parameterTypes);

                if (!theMethod.isAccessible()) {
                    theMethod.setAccessible(true);
                }

                return theMethod;
            } catch (NoSuchMethodException e) {
            }

            c = c.getSuperclass();
        }

        throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(parameterTypes) + " not found in " + o.getClass());
    }

    public static void setFullScreen(Context context) {
        try {
            // A context that isn't an Activity throws ClassCastException here, which the empty
            // catch swallows, so the call does nothing.
            Activity act = (Activity) context;
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            int decorViewOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            act.getWindow().getDecorView().setSystemUiVisibility(decorViewOption);

            // From Android P on, lets the window draw into the display cutout along its short
            // edges, then re-applies the hide flags on top of the current visibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = act.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                act.getWindow().setAttributes(lp);

                View decorView = act.getWindow().getDecorView();
                decorViewOption = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(decorViewOption);
            }
        } catch (Exception e) {
        }
    }

    public static String getExternalFilesPath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and then this call
        // throws NullPointerException.
        return context.getExternalFilesDir("").getAbsolutePath();
    }

    public static String getExternalParentPath(Context context) {
        // parent of the external files directory, with a trailing separator
        return context.getExternalFilesDir("").getParent() + File.separator;
    }

    /**
     * 获取记录版本号文件的文件夹
     */
    public static String getVersionDirPath(Context context) {
        // The directory is version/<resRegion>/ under the external parent path, so each region
        // keeps its own version files.
        return getExternalParentPath(context) + "version/" + UpdateState.resRegion + File.separator;
    }

    public static List<String> splitVersion(String version) {
        List<String> parts = new ArrayList<>();
        String[] segments = version.split("\\.");

        for (int i = 0; i < segments.length; i++) {
            parts.add(segments[i]);
        }

        return parts;
    }

    /**
     * 获取内置的游戏版本号
     */
    public static String getVersionName(Context context) {
        PackageInfo packInfo = null;
        try {
            packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("WZCQ-LOG", "获取内置版本版本号异常", e);
        }

        // A failed lookup yields an empty string.
        if (packInfo == null) {
            return "";
        }

        return packInfo.versionName;
    }

    public static void sendStatus(int err, Object arg) {
        Message msg = new Message();
        // what 100 marks a status message carrying the error code in arg1.
        msg.what = 100;
        msg.arg1 = err;
        msg.obj = null;
        Handler handler = UpdateChecker.getInstance().handler;

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public static void sendProgress(Context ctx, int type, long cur, long total, String resName) {
        // build message
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = type;
        // arg2 is the percentage, computed in float: cur 512 of total 2048 gives 25.
        msg.arg2 = (int) (cur * 100.0f / total);

        // Forces exactly 100 on completion regardless of float rounding.
        if (cur == total) {
            msg.arg2 = 100;
        }

        try {
            // resName is resolved by name to a string resource; any failure, including an unknown
            // name, leaves the message text empty.
            msg.obj = ctx.getResources().getString(DebugFlags.getResourceId(ctx, resName, ResourceType.string));
        } catch (Exception e) {
            msg.obj = "";
        }

        // send message
        Handler handler = UpdateChecker.getInstance().handler;

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Keys of the launch patches this process has applied already.
     */
    public static List<String> getPatchRecord(Context context) {
        // Returns the shared list itself, so entries added by a caller appear in
        // PatchConfig.applied.
        return PatchConfig.applied;
    }

    public static int indexOf(List<String> record, String key) {
        // Matches with equals and returns -1 when the key is absent.
        return record.indexOf(key);
    }
}
