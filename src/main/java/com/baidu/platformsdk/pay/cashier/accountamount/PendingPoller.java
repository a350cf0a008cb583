package com.baidu.platformsdk.pay.cashier.accountamount;

import android.widget.PopupWindow;

/**
 * The bubble that tells an order is still pending on the cashier's pay page.
 */
public class PendingPoller {

    private PopupWindow popup;

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
