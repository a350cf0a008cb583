/*
 * On confirm, opens this app's system settings page started for result with the stored request
 * code. On cancel it finishes the activity, unlike the settings actions for other permissions,
 * which do nothing.
 */
package d.a.a.j.permission;

import android.app.Activity;

/**
 * 存储空间权限设置
 */
public class StorageSettingsAction implements PermissionHelper.PermissionDialogCallback {
    public final Activity activity;
    public final int requestCode;
    public final PermissionHelper helper;

    public StorageSettingsAction(PermissionHelper helper,Activity activity, int requestCode) {
        this.helper = helper;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        //跳转到应用界面，用户设置权限
        helper.openAppSettings(helper,activity, requestCode);
    }

    @Override
    public void cancel() {
        activity.finish();
    }
}
