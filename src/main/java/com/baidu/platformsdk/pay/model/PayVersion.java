/*
 * Carries a version code chosen at construction and a version string that defaults to "1.0".
 */
package com.baidu.platformsdk.pay.model;

public class PayVersion {
    public String code;
    public String version = "1.0";

    /**
     * The shared default uses code "1"; its fields are public and writable.
     */
    public static final PayVersion DEFAULT = new PayVersion("1");


    public PayVersion(String code) {
        this.code = code;
    }


    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }
}
