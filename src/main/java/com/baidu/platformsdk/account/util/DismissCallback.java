package com.baidu.platformsdk.account.util;

/** Told when a message dialog has been closed. */
public interface DismissCallback {
    void onDismiss();
}
