/*
 * Dialog callback that re-requests the permissions passed in with the original code when
 * confirmed. Cancelling finishes the activity only when the request code is 5; for other codes the
 * dialog just closes.
 */
package d.a.a.j.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * 申请手机状态权限
 */
public class PhoneStateRequestAction implements PermissionHelper.PermissionDialogCallback {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;

    public PhoneStateRequestAction(PermissionHelper helper,final Activity activity, final String[] permissions, final int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        //重新请求权限
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void cancel() {
        if (5 == requestCode) {
            activity.finish();
        }
    }
}
