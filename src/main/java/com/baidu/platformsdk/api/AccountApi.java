package com.baidu.platformsdk.api;

import android.content.Context;

import com.baidu.platformsdk.utils.SettingsStore;

/**
 * The account operations of the SDK.
 */
public class AccountApi {

    /** Uid type asked for at init when no login has stored one: 0, a passport account. */
    public static final int DEFAULT_UID_PREFER_TYPE = 0;

    /** The uid type of the last saved login (SettingsStore.putLoginType), or the default. */
    public static int readUidPreferType(Context context) {
        return SettingsStore.getLoginType(context, DEFAULT_UID_PREFER_TYPE);
    }
}
