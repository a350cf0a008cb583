/*
 * Dialog callback that re-requests the permissions passed in with the original request code when
 * the user confirms, so the system prompt appears again; cancelling leaves the activity as it is.
 */
package d.a.a.j.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * 申请录音权限
 */
public class AudioRequestAction implements PermissionHelper.PermissionDialogCallback {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;

    public AudioRequestAction(PermissionHelper helper,final Activity activity, final String[] permissions, final int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void cancel() {
    }
}
