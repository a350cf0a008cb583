package com.baidu.platformsdk.pay.cashier.accountamount;

import android.widget.PopupWindow;

/**
 * A hint bubble shown over the cashier's pay page.
 */
public class HintPopup {

    private PopupWindow popup;

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            // Cleared after dismissing, so isPopupShowing turns false and a second dismiss does
            // nothing.
            popup = null;
        }
    }
}
