package com.baidu.platformsdk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * The tip shown when an account cannot be used as it is: "change account" (button A, when
 * offered), "log in with it" (button B), and a close button.
 */
public class AccountTipDialog extends InstallDialog {

    /**
     * Kept to look up the button labels.
     */
    private final Context context;

    public AccountTipDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * When shown is false, button A stays hidden and the listener is not attached.
     */
    public void setAccountChangeListener(boolean shown, View.OnClickListener listener) {
        if (shown) {
            setButtonA(context.getString(ResourceUtil.getStringId(context, "bdp_account_tip_change")), listener);
        }
    }

    public void setAccountLoginListener(View.OnClickListener listener) {
        // Button B gets the suggested style by default.
        setButtonB(context.getString(ResourceUtil.getStringId(context, "bdp_account_tip_login")), listener);
    }

    /** Close: the listener runs when the dialog is cancelled (back or outside). */
    public void setColseListener(final View.OnClickListener listener) {
        // Replaces any earlier cancel listener. The listener receives a null view and must not use
        // it.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClick(null);
            }
        });
    }
}
