package com.baidu.platformsdk;

/**
 * Settings the game passes to the SDK.
 */
public class BDPlatformSetting {

    /** Which server the SDK talks to; the debug one gets a "Debug" request header. */
    public enum Domain {
        DOMAIN_ONLINE, DOMAIN_DEBUG
    }
}
