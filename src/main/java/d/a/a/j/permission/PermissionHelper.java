/*
 * Drives runtime permission requests for activities and shows follow-up dialogs when some
 * permissions are refused. requestPermissions stores the caller's PermissionCallback and either
 * runs it at once or asks the system. The activity must then pass the system's answer to
 * onRequestPermissionsResult, which reads the stored callback again. For some request codes, a
 * refused permission leads to a non-cancelable dialog built by createDialog. Its buttons drive one
 * of the small action classes, which re-request the permissions, open the app settings page, or
 * finish the activity.
 */
package d.a.a.j.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请辅助类
 * Android 6.0 需要动态申请权限
 */
public class PermissionHelper {

    /**
     * Shared instance handed out by getInstance; the callback field lives on it, so calls made
     * through it share one pending callback.
     */
    public static PermissionHelper instance;
    /**
     * Set by requestPermissions and read when results arrive; a second request before the first
     * result replaces it.
     */
    public PermissionCallback callback;

    /**
     * 单例获取类
     *
     * @return Instance
     */
    public static PermissionHelper getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * 查找未授权的权限集合
     * @param context 上下文
     * @param permissions 请求授权的权限
     * @return []应该授权 ,size()结果等于0则表示已授权
     */
    public static List<String> findDeniedPermissions(final Context context,final String[] permissions) {
        // Keeps the order of the input array: for RECORD_AUDIO and CAMERA with only camera
        // granted, the result is just RECORD_AUDIO. An empty input gives an empty list.
        List<String> originNeededPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                originNeededPermissions.add(permission);
            }
        }
        return originNeededPermissions;
    }

    /**
     * 是否获取了所需权限
     *
     * @param activity    Activity
     * @param permissions 权限数据
     * @return 是否获取了所需权限
     */
    public boolean hasAllPermissions(Activity activity, String... permissions) {
        // Same check as findDeniedPermissions but through ContextCompat, logging each refused
        // permission; with no permissions passed the list stays empty and the result is true.
        List<String> originNeededPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.d("=拒绝权限=",permission);
                originNeededPermissions.add(permission);
            }
        }
        return (originNeededPermissions.size() == 0);
    }

    /**
     * 申请权限
     * @param activity            Activity
     * @param requestCode         请求码
     * @param permissions         介绍的权限数据
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, @NonNull PermissionCallback call) {
        // Stored before the check so the result handler can still reach it after the system prompt
        // returns.
        callback = call;
        List<String> deniedPermissions = findDeniedPermissions(activity,permissions);
        // deniedPermissions.size() > 0表示依然需要申请权限
        //Android 6.0 动态申请权限
                if (deniedPermissions.size() > 0 ) {
                    // Asks for the whole array, not only the denied ones; the answer arrives later
                    // through onRequestPermissionsResult with this request code.
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }else {
                    // Nothing is missing, so the callback runs right away and no system prompt is
                    // shown.
                    callback.onGranted();
                }

    }

    /**
     * 权限回调方法
     *
     * @param activity            Activity
     * @param requestCode         请求码
     * @param permissions         介绍的权限数据
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode,@NonNull  String[] permissions) {

        // An empty array skips all handling, including the callback.
        if(permissions.length > 0) {

            // Re-checks the current grant state rather than reading grant results, so the list
            // holds what is still refused now.
            List<String> deniedPermissions = PermissionHelper.findDeniedPermissions(activity, permissions);
            switch (requestCode) {
                // Codes 1, 2 and 4 run the stored callback whether or not anything is still
                // denied.
                case 1:
                case 2:
                case 4:
                    if (callback != null) {
                        callback.onGranted();
                    }
                    break;
                // For codes 3, 5 and 7 the callback runs only when nothing is denied; otherwise a
                // dialog is shown for a refused permission.
                case 3:
                case 5:
                case 7:
                    if (deniedPermissions.size() > 0) {
                        PermissionHelper.PermissionDialogCallback dialogCallback = null;
                        if (deniedPermissions.size() > 0) {
                            // Each request action built below gets the full denied list, so a
                            // re-request covers every permission still refused, not just the one
                            // matched.
                            final String[] deniedArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                            // Only the first denied permission that is storage, phone state,
                            // recording or accounts gets a dialog, since each branch ends with
                            // break; other kinds are passed over.
                            for (String permission : deniedPermissions) {
                                //处理复杂情况用户在拒绝后不在提示
                                if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE ) || permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) ) {
                                    //处理存储权限
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                        dialogCallback = new StorageRequestAction(PermissionHelper.this,activity, deniedArray, requestCode);
                                        createDialog(activity, "申请权限","APP需要存储权限存放APP相关资源，授权后才能正常运行APP",null, "确定", dialogCallback).show();
                                    } else {
                                        // Both storage actions finish the activity when cancelled,
                                        // so declining storage closes the screen.
                                        dialogCallback = new StorageSettingsAction(PermissionHelper.this,activity, requestCode);
                                        createDialog(activity, "存储权限不可用", "请开启存储权限", "取消", "立即开启", dialogCallback).show();
                                    }
                                    break;
                                }else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                                    //处理设备信息权限
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                        // The phone state re-request finishes the activity on
                                        // cancel only for request code 5.
                                        dialogCallback = new PhoneStateRequestAction(PermissionHelper.this,activity, deniedArray, requestCode);
                                        createDialog(activity, "申请权限", "需要设备信息权限标识您的身份", "取消", "确定", dialogCallback).show();
                                    } else {
                                        dialogCallback = new PhoneStateSettingsAction(PermissionHelper.this,activity, requestCode);
                                        createDialog(activity, "获取设备信息权限不可用", "请开启设备信息权限", "取消", "立即开启", dialogCallback).show();
                                    }
                                    break;
                                }else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                                    //处理录音权限
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                        dialogCallback = new AudioRequestAction(PermissionHelper.this,activity, deniedArray, requestCode);
                                        createDialog(activity, "申请权限", "需要开启录音权限才能使用该功能", "取消", "确定", dialogCallback).show();
                                    } else {
                                        dialogCallback = new AudioSettingsAction(PermissionHelper.this,activity, requestCode);
                                        createDialog(activity, "录音权限不可用", "请开启录音权限", "取消", "立即开启", dialogCallback).show();
                                    }
                                    break;
                                }else if (permission.equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)) {
                                    //处理获取账号权限
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                        dialogCallback = new AccountsRequestAction(PermissionHelper.this,activity, deniedArray, requestCode);
                                        createDialog(activity, "申请权限", "需要开启获取账号权限", "取消", "确定", dialogCallback).show();
                                    } else {
                                        dialogCallback = new AccountsSettingsAction(PermissionHelper.this,activity, requestCode);
                                        createDialog(activity, "获取账号权限不可用", "请开启获取账号权限", "取消", "立即开启", dialogCallback).show();
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                    break;
                default:
                    // Any other code is logged and its callback is never run.
                    Log.d("=未知权限请求码，不予处理=", requestCode + "");
                    break;
            }
        }
    }

    /**
     * 跳转至应用设置页面
     * @param activity Activity
     * @param requestCode 请求码
     */
    public static void openAppSettings(PermissionHelper helper, Activity activity, int requestCode) {
        // Opens the system details page for this app's own package, using a URI of "package:"
        // followed by the package name. It is started for result, so the activity gets requestCode
        // back when the user returns.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 申请权限弹窗提示
     * @param context  Activity
     * @param title  弹窗标题
     * @param msg   弹窗消息
     * @param negBtn   取消按钮
     * @param posBtn  确定按钮
     * @param callback  PermissionDialogCallback
     * @return  AlertDialog
     */
    public Dialog createDialog(Context context, String title, String msg, String negBtn, String posBtn, final PermissionDialogCallback callback) {
        // Not cancelable, so back presses and outside taps don't dismiss it; each button runs its
        // callback method before dismissing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                        dialog.dismiss();
                    }
                }).setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Actions bound to the dialog's buttons: onConfirm for the positive one, cancel for the
     * negative one.
     */
    public interface PermissionDialogCallback {
        void onConfirm();
        void cancel();
    }

}
