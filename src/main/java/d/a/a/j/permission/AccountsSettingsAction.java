/*
 * Dialog callback that, on confirm, opens this app's system settings page for the activity with
 * the stored request code so the user can enable the permission there; cancel does nothing.
 */
package d.a.a.j.permission;

import android.app.Activity;

/**
 * 获取账号权限设置
 */
public class AccountsSettingsAction implements PermissionHelper.PermissionDialogCallback {
    public final Activity activity;
    public final int requestCode;
    public final PermissionHelper helper;

    public AccountsSettingsAction(PermissionHelper helper,Activity activity, int requestCode) {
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
