package com.bridetra.platform.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bridetra.platform.permission.GamePermissionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions the platform's downloads need (storage on old systems, phone state) and
 * reports once whether all of them are granted.
 */
public class PermissionUtil {
    /**
     * Only answers carrying this code reach the listener.
     */
    public static final int REQUEST_PERMISSION_CODE = 10002;

    /** Told once, after every asked permission has been answered. */
    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission(boolean allgranted);
    }

    /** The same callback as the static request takes it. */
    public interface PermissionCallback extends OnApplyPermissionListener {
    }

    private final Activity activity;
    private OnApplyPermissionListener listener;

    public PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        this.listener = listener;
    }

    /** Starts the permission screen, which asks and then tells the callback. */
    public static void requestAllPermissions(Activity activity, PermissionCallback callback) {
        // The callback goes over as a static before the screen starts, not inside the intent.
        GamePermissionActivity.setCallBack(callback);
        activity.startActivity(new Intent(activity, GamePermissionActivity.class));
    }

    /** The permissions asked for on this system. */
    public static String[] neededPermissions() {
        List<String> list = new ArrayList<String>();
        list.add(Manifest.permission.READ_PHONE_STATE);
        // Storage is asked for only up to Android 9 (API 28). Newer systems ask for the phone
        // state alone.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return list.toArray(new String[0]);
    }

    /** Asks for the permissions not granted yet; with none missing the listener hears true at once. */
    public void applyPermissions() {
        List<String> missing = new ArrayList<String>();
        for (String permission : neededPermissions()) {
            // checkSelfPermission and requestPermissions exist from API 23 on.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, no dialog shows and the listener hears true synchronously, inside
        // this call.
        if (missing.isEmpty()) {
            notifyListener(true);
            return;
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSION_CODE);
    }

    /**
     * Permission answers come through onRequestPermissionsResult, so nothing happens here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers to other requests are ignored and the listener is not told.
        if (requestCode != REQUEST_PERMISSION_CODE) {
            return;
        }
        // A null or empty result, as when the request is interrupted, counts as not granted.
        boolean all = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    all = false;
                }
            }
        }
        // This is told on every matching answer, so a second request brings a second call.
        notifyListener(all);
    }

    private void notifyListener(boolean allGranted) {
        // With no listener set, the outcome is dropped.
        if (listener != null) {
            listener.onAfterApplyAllPermission(allGranted);
        }
    }
}
