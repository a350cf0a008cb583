/*
 * Holds process-wide SDK settings and login state as static fields. The three server URLs come
 * from system properties with local defaults and are read once, when the class is initialized.
 * resetDefaults restores the domain and its index, clears the login fields and calls clearTokens,
 * which points token back at SERVER_URL and empties secret.
 */
package com.baidu.platformsdk.core;

import com.baidu.platformsdk.BDPlatformSetting;

import java.util.Locale;

public final class SdkConstants {

    public static final boolean IS_RELEASE = false;

    public static final String SDK_VERSION = "4.4.6";
    public static final String SDK_DISPLAY_NAME = "";
    public static final String SDK_AGENT = "";
    public static final String SDK_FRAMEWORK = "";
    public static final int SDK_FLAVOR = 0;

    /** Settings: the platform servers. Runs and tests point them at this machine (system properties). */
    public static String SERVER_URL = System.getProperty("bdp.server.url", "http://127.0.0.1:18600/sdk");
    public static String ACTION_URL = System.getProperty("bdp.action.url", "http://127.0.0.1:18600/useraction/call");
    public static String STATE_URL = System.getProperty("bdp.state.url", "http://127.0.0.1:18600/bilog");

    public static final String SDK_LOG_VERSION = "";

    public static final Locale LOCALE = Locale.US;

    public static boolean debugMode = false;

    /**
     * token starts equal to SERVER_URL and clearTokens restores it to that value. token and secret
     * are volatile, so a value written on one thread is visible on the others.
     */
    public static volatile String token = SERVER_URL;
    public static volatile String secret = "";

    public static int RETRY_LIMIT = 0;

    public static int TIMEOUT_SECONDS = 0;

    public static String loginName;
    public static String loginUid;
    public static String loginToken;
    /**
     * volatile, so a value written through setLoggedOut on one thread is visible on the others.
     */
    public volatile static boolean loggedOut = false;

    public static BDPlatformSetting.Domain domain = BDPlatformSetting.Domain.DOMAIN_ONLINE;
    public static int domainIndex = 0;

    public static String DEFAULT_TAG = "";

    /**
     * payUrlOpen, loggedOut and debugMode are not touched here, so they keep their values across a
     * reset.
     */
    public static void resetDefaults() {
        domain = BDPlatformSetting.Domain.DOMAIN_ONLINE;
        domainIndex = 0;
        loginName = null;
        loginUid = null;
        loginToken = null;
        clearTokens();
    }

    public static void clearTokens() {
        setToken(SERVER_URL);
        clearSecret(false);
    }

    /** Whether the server lets pay open its web page (init "PayUrlState"). */
    public static volatile boolean payUrlOpen = false;

    public static void setPayUrlOpen(boolean open) {
        payUrlOpen = open;
    }

    public static void setLoggedOut(boolean logout) {
        loggedOut = logout;
    }

    public static void setToken(String t){
        token = t;
    }

    /**
     * 清除secret
     */
    public static void clearSecret(boolean isSpecial) {
        if (isSpecial) {
            secret = "";
        } else {
            secret = "";
        }
    }
}
