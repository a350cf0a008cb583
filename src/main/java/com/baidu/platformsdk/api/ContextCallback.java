package com.baidu.platformsdk.api;

import android.content.Context;

/**
 * The outcome of a check or request that returns no data: onSuccess, or onFailure with the
 * server's code and message. Both run with the context given at construction.
 */
public abstract class ContextCallback {

    /**
     * Kept from construction so whoever reports the outcome can pass it to onSuccess or onFailure.
     */
    public final Context context;

    public ContextCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(Context context);

    public abstract void onFailure(Context context, int resultCode, String resultDesc);
}
