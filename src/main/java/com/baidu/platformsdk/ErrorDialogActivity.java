/*
 * Launched for a result, it turns the DialogInfo extra into a dialog with one or two buttons.
 * Every exit goes through finishWith, so the result code and its "result_desc" extra are always
 * set before finishing.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.core.DialogInfo;

/**
 * Shows the dialog the server asks for (ErrorCode -5000, "bundle_key_error_msg"). A button of
 * type 1 lets the request go on (result -5001); any other button, or back, ends it (-5002). A
 * button with a URL also opens that URL.
 */
public class ErrorDialogActivity extends Activity {

    public static final int RESULT_GO_ON = -5001;
    public static final int RESULT_STOP = -5002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogInfo info = (DialogInfo) getIntent().getSerializableExtra("bundle_key_error_msg");
        // With no DialogInfo the activity stops at once with the stop code, so the caller is not
        // left waiting.
        if (info == null) {
            finishWith(RESULT_STOP, null);
            return;
        }
        // The dialog is not cancelable, so it cannot be dismissed without a result being set.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(info.getContent())
                .setCancelable(false)
                .setPositiveButton(info.getBtnOneMsg(), buttonListener(info.getBtnOneType(), info.getBtnOneUrl()));
        // Only the second button is optional. The first button is always added, even when its text
        // is empty.
        if (!TextUtils.isEmpty(info.getBtnTwoMsg())) {
            builder.setNegativeButton(info.getBtnTwoMsg(), buttonListener(info.getBtnTwoType(), info.getBtnTwoUrl()));
        }
        builder.show();
    }

    private DialogInterface.OnClickListener buttonListener(final int type, final String url) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The URL opens before the activity finishes. The same URL becomes the result
                // description, so a button without a URL gives a null description.
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Only type 1 continues: type 1 gives -5001, while types 0 or 2 give -5002.
                finishWith(type == 1 ? RESULT_GO_ON : RESULT_STOP, url);
            }
        };
    }

    private void finishWith(int code, String desc) {
        setResult(code, new Intent().putExtra("result_desc", desc));
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_STOP, null);
    }
}
