package com.bridetra.platform.util;

/**
 * The platform layer's settings and switches. The server URLs are settings (system properties)
 * that point at this machine, where runs and tests start the platform server stand-in.
 */
public class Constants {
    /** Operations: splash 43, ad 44, notices 110, sign-on 600, exit-dialog games 601, upload 604, task log 605. */
    public static String DK_OPERATION_URL = System.getProperty("dk.operation.url", "http://127.0.0.1:18700/operation");
    /** Operation, uplink and downlink reports (tag 104). */
    public static String DK_MOBILE_STATISTIC_URL = System.getProperty("dk.statistic.url", "http://127.0.0.1:18700/statistic");
    /** Custom action reports (form action=...&data=...). */
    public static String BDPLATFORM_BI_ANALYTICS_URL = System.getProperty("dk.bi.url", "http://127.0.0.1:18700/bilog");
    /** The SDK/plugin update check (tag 112). */
    public static String DK_UPDATE_URL = System.getProperty("dk.update.url", "http://127.0.0.1:18700/sdkapi/sdkapkup/upgrade");

    /** Set by the sign-on answer (download_flag 1): games download inside the app. */
    public static boolean isDownloadNative = false;
    /**
     * Plain mutable statics that start at 0 and are not final. A width or height of 0 means
     * nothing has set it yet, so check before dividing by it or scaling with it.
     */
    public static int screen_landscape_flag = 0;
    public static int screen_width = 0;
    public static int screen_height = 0;
}
