/*
 * Dialog callback that, on confirm, re-requests the permissions passed in with the original
 * request code. On cancel it finishes the activity, so a user who declines storage leaves the
 * screen whatever the code.
 */
package d.a.a.j.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * 申请存储空间权限
 */
public class StorageRequestAction implements PermissionHelper.PermissionDialogCallback {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;

    public StorageRequestAction(PermissionHelper helper,final Activity activity, final String[] permissions, final int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        //关闭对话框后，弹出权限申请的对话框
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void cancel() {
        activity.finish();
    }
}
