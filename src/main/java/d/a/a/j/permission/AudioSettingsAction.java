/*
 * On confirm, sends the user to this app's details page in system settings, started for result
 * with the stored request code; cancel returns without any action.
 */
package d.a.a.j.permission;

import android.app.Activity;

/**
 * 录音权限设置
 */
public class AudioSettingsAction implements PermissionHelper.PermissionDialogCallback {
    public final Activity activity;
    public final int requestCode;
    public final PermissionHelper helper;

    public AudioSettingsAction(PermissionHelper helper,Activity activity, int requestCode) {
        this.helper = helper;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        helper.openAppSettings(helper,activity, requestCode);
    }

    @Override
    public void cancel() {
    }
}
