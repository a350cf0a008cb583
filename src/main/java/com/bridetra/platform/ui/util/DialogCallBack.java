package com.bridetra.platform.ui.util;

/**
 * The user's answer to a platform dialog.
 */
public interface DialogCallBack {
    /**
     * true for the confirming or exit button, false for cancel.
     */
    void callBack(boolean confirm);
}
