package com.bridetra.platform;

import com.baidu.platformsdk.BDPlatformUser;

/**
 * The logged-in user as the platform layer reads it; the SDK facade hands it over through
 * {@link SdkHost#getLoginUser}.
 */
public interface PlatformUser {
    String getUid();

    BDPlatformUser.UserType getUserType();

    String getAccessToken();

    boolean isGuest();

    String getDisplayName();

    String getBaiduOauthUid();

    String getBaiduBDUSS();
}
