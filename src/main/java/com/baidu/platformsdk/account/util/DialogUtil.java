package com.baidu.platformsdk.account.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with one OK button; the callback is told when it closes, however it closes.
 */
public class DialogUtil {

    public static AlertDialog show(Context context, String message, final DismissCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog showDialog(Context context, String message, DismissCallback callback) { return show(context, message, callback); }
    public static AlertDialog showMessage(Context context, String message, DismissCallback callback) { return show(context, message, callback); }
    public static AlertDialog showMessageDialog(Context context, String message, DismissCallback callback) { return show(context, message, callback); }
    public static AlertDialog showTip(Context context, String message, DismissCallback callback) { return show(context, message, callback); }
    public static AlertDialog showAlert(Context context, String message, DismissCallback callback) { return show(context, message, callback); }
}
