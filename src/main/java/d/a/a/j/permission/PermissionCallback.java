/*
 * Callback run once the requested permissions are treated as granted.
 */
package d.a.a.j.permission;

/**
 * 申请权限回调接口
 */
public interface PermissionCallback {
	void onGranted();
}
