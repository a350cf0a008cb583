package com.baidu.platformsdk.model;

import android.text.TextUtils;

/**
 * 应用信息数据模型
 */
public class AppInfo {

    public String appSecret; // 应用密钥
    public String appId; // 应用ID
    public String appKey; // 应用Key

    /**
     * 获取应用ID
     *
     * @return 应用ID字符串
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 获取应用Key
     *
     * @return 应用Key字符串
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 获取应用密钥
     *
     * @return 应用密钥字符串
     */
    public String getAppSecret() {
        return appSecret;
    }

    /**
     * 比较两个AppInfo对象是否相等
     *
     * @param obj 要比较的对象
     * @return 相等返回true，否则返回false
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof AppInfo == false) {
            return false;
        }
        AppInfo info = (AppInfo) obj;
        // 比较appId
        if (!equalsNullable(appId, info.appId)) {
            return false;
        }

        // 比较appKey
        if (!equalsNullable(appKey, info.appKey)) {
            return false;
        }

        // 比较appSecret
        if (!equalsNullable(appSecret, info.appSecret)) {
            return false;
        }
        return true;
    }

    /** Empty and null ids are equal in equals, so both hash to 0. */
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(appId) ? 0 : appId.hashCode();
    }

    @Override
    public String toString() {
        return "baidu passport {" + "appID:" + appId + ", appKey:" + appKey
                + "" + appSecret + "}";
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * 比较两个可空字符串是否相等
     *
     * @param former 第一个字符串
     * @param latter 第二个字符串
     * @return 相等返回true，否则返回false
     */
    public static boolean equalsNullable(String former, String latter) {
        if (TextUtils.isEmpty(former) && TextUtils.isEmpty(latter)) {
            return true;
        }
        if (TextUtils.isEmpty(former) || TextUtils.isEmpty(latter)) {
            return false;
        }
        return former.equals(latter);
    }

}
