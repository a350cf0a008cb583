package com.baidu.platformsdk;

/**
 * Settings the game passes to the SDK.
 */
public class BDPlatformSetting {

    /** Which server the SDK talks to; the debug one gets a "Debug" request header. */
    public enum Domain {
        DOMAIN_ONLINE, DOMAIN_DEBUG
    }

    /**
     * Passed as a number to the session and as its decimal string to the platform layer.
     */
    private int appId;
    private String appKey;
    private String serverUrl;
    /**
     * Starts as DOMAIN_ONLINE; init copies it into SdkConstants.domain.
     */
    private Domain domain = Domain.DOMAIN_ONLINE;

    public int getAppId() { return appId; }
    public void setAppId(int appId) { this.appId = appId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    /** The sign-in server; empty keeps SdkConstants.SERVER_URL. */
    public String getServerUrl() { return serverUrl; }
    public void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }
    public Domain getDomain() { return domain; }
}
