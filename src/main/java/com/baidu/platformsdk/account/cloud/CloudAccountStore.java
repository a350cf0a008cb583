/*
 * Process-wide static holder for cloud-login values, written by CloudAccountListener on
 * CLOUD_LOGIN.
 */
package com.baidu.platformsdk.account.cloud;

public class CloudAccountStore {
    public final static String CONFIG_NAME = "config";

    public static String cuid;
    public static String clientIp;
    public static String appId;
    public static String accessToken;
}
