/*
 * Holds process-wide SDK switches and mode strings in one shared instance. getInstance returns the
 * object created when the nested holder class is first loaded, so there is only one instance.
 * InitRequest writes the real-name, bind-phone, performance, guide and bridetra flags from each
 * successful init reply. The string modes keep their defaults until a setter is called. Fields are
 * public, and none is volatile or guarded by a lock.
 */
package com.baidu.platformsdk.core;

import android.text.TextUtils;

public final class SdkConfig {

    private SdkConfig() {
    }

    /**
     * Set from sdk_perf Open: true only for "1".
     */
    public boolean perfEnabled = false;
    /**
     * True only when sdk_bindPhoneFlag isOpen is "1". A reply without that node leaves the last
     * value.
     */
    public boolean bindPhoneOpen = false;

    /**
     * Stays true unless the init response carries sdk_bridetra Open "0". InitRequest resets it to
     * true on every successful init.
     */
    public boolean bridetraOpen = true; // 默认是开启
    /**
     * The true default lasts only until the first successful init, which turns it off unless
     * GuideUserToBaidu is "1".
     */
    public boolean guideUserToBaidu = true;

    /**
     * Set by InitRequest from sdk_RealNameAuth Open; realNameForce below comes from Force. Each is
     * true only for "1".
     */
    public boolean realNameOpen = false; // 默认是关闭
    public boolean realNameForce = false; // 默认是关闭
    /**
     * Cleared only when the init reply's CheckWay is "2".
     */
    public boolean realNameCheckEnabled = true;// 默认是验证

    public String callbackUrl;

    public String loginMode = "0";
    /** The guest upgrade screen's switch-account link ("1" shown) and its first bind page; the server sets none yet. */
    public String switchFlag;
    public String bindType;
    public String payMode = "1";

    /**
     * A comma-separated list. The setter stores the string exactly as given, including null or
     * empty.
     */
    public String supportedChannels = "0,7,8";
    public String accountType = "0";

    public String loginStyle = "2";

    public String shareMode = "0";
    public String exitMode = "0";

    public String extraData = "";
    public String bindInfo = "";

    public String accountMode = "1";


    public boolean isPerfEnabled() {
        return perfEnabled;
    }

    public boolean isBridetraOpen() {
        return bridetraOpen;
    }

    public boolean isGuideUserToBaidu() {
        return guideUserToBaidu;
    }

    public boolean isRealNameOpen() {
        return realNameOpen;
    }

    public boolean isBindPhoneOpen() {
        return bindPhoneOpen;
    }

    public boolean isRealNameForce() {
        return realNameForce;
    }

    public boolean isRealNameCheckEnabled() {
        return realNameCheckEnabled;
    }

    public String getSwitchFlag() { return switchFlag; }
    public String getBindType() { return bindType; }

    public String getLoginMode() {
        return loginMode;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getSupportedChannels() {
        return supportedChannels;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getLoginStyle() {
        return loginStyle;
    }

    public void setAccountMode(String accountMode) {
        this.accountMode = accountMode;
    }

    public String getAccountMode() {
        return accountMode;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getShareMode() {
        return shareMode;
    }

    public String getExitMode() {
        return exitMode;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getBindInfo() {
        return bindInfo;
    }

    public void setShareMode(String shareMode) {
        this.shareMode = shareMode;
    }

    public void setExitMode(String exitMode) {
        this.exitMode = exitMode;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setBindInfo(String bindInfo){this.bindInfo = bindInfo;}

    public void setRealNameCheckEnabled(boolean enabled) {
        realNameCheckEnabled = enabled;
    }

    public void setPayMode(String mode) {
        payMode = mode;
    }

    public void setSupportedChannels(String support) {
        if (!TextUtils.isEmpty(support)) {
            String[] configs = support.split(",");
        }
        this.supportedChannels = support;
    }

    public void setAccountType(String type) {
        this.accountType = type;
    }

    public void setLoginStyle(String style) {
        this.loginStyle = style;
    }

    public void setPerfEnabled(boolean enabled) {
        this.perfEnabled = enabled;
    }

    public void setBridetraOpen(boolean open) {
        this.bridetraOpen = open;
    }

    public void setGuideUserToBaidu(boolean guide) {
        this.guideUserToBaidu = guide;
    }

    public void setRealNameOpen(boolean open) {
        this.realNameOpen = open;
    }

    public void setBindPhoneOpen(boolean open) {
        this.bindPhoneOpen = open;
    }

    public void setRealNameForce(boolean force) {
        this.realNameForce = force;
    }

    public void setLoginMode(String mode) {
        this.loginMode = mode;
    }

    /**
     * Constant groups; no code in this class reads them.
     */
    public static class StatusCode {
        public static final int IDLE = 0;
        public static final int RUNNING = 1;
        public static final int DONE = 2;
        public static final int FAILED = 3;
    }

    public static class SourceType {
        public static final int SOURCE_NONE = -1;
        public static final int SOURCE_DEFAULT = 0;
        public static final int SOURCE_1 = 1;
        public static final int SOURCE_2 = 2;
        public static final int SOURCE_3 = 3;
        public static final int SOURCE_4 = 4;
        public static final int SOURCE_6 = 6;
        public static final int SOURCE_7 = 7;
        public static final int SOURCE_8 = 8;
    }

    /**
     * Not static, but its compile-time constants can still be read as SdkConfig.ResultType.SUCCESS
     * without an instance.
     */
    public class ResultType {
        public static final int SUCCESS = 0;
        public static final int FAILURE = 1;
        public static final int ERROR = 2;
    }

    public static SdkConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initialises this class once, on first access to INSTANCE, under its own
     * class-initialisation lock. Concurrent first calls to getInstance therefore get the same
     * object.
     */
    public static class InstanceHolder {
        public final static SdkConfig INSTANCE = new SdkConfig();
    }

}
