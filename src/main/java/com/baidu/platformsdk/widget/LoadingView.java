/*
 * Shows a non-cancellable progress dialog over the given activity. The dialog is created on the
 * first show and reused with a new message afterwards. Hiding dismisses it only while it is
 * showing.
 */
package com.baidu.platformsdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/** The "please wait" mask over an SDK screen, with its message. */
public class LoadingView {

    private final Activity activity;
    private ProgressDialog dialog;

    public LoadingView(Activity activity) {
        this.activity = activity;
    }

    public void loadStatusShow(int messageId) {
        loadStatusShow(activity.getString(messageId));
    }

    public void loadStatusShow(String message) {
        // Nothing is shown over an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void loadStatusHide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
