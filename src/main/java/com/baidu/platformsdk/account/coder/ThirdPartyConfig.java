/*
 * Holds a platform type and its login and callback URLs, all plain strings. They are parcelled and
 * printed in field order, and CREATOR reads platformType, loginUrl and callbackUrl in the order
 * writeToParcel writes them, so reordering one side breaks the other.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyConfig implements Parcelable {

    public String getPlatformType() {
        return platformType;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public static final Creator<ThirdPartyConfig> CREATOR = new Creator<ThirdPartyConfig>() {
        @Override
        public ThirdPartyConfig createFromParcel(Parcel in) {
            ThirdPartyConfig thirdPartyConfig = new ThirdPartyConfig();
            thirdPartyConfig.setPlatformType(in.readString());
            thirdPartyConfig.setLoginUrl(in.readString());
            thirdPartyConfig.setCallbackUrl(in.readString());
            return thirdPartyConfig;
        }

        @Override
        public ThirdPartyConfig[] newArray(int size) {
            return new ThirdPartyConfig[size];
        }
    };

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Type "x", url "a" and a null callback print as "ThirdPartyConfig {type:x, url:a,
        // callback:null}".
        return new StringBuilder("ThirdPartyConfig")
                .append(" {type:").append(platformType)
                .append(", url:").append(loginUrl)
                .append(", callback:").append(callbackUrl)
                .append("}")
                .toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(platformType);
        out.writeString(loginUrl);
        out.writeString(callbackUrl);
    }

    /**
     * None of the three values is parsed or checked, so a null or malformed URL is kept exactly as
     * given.
     */
    public String platformType;
    public String loginUrl;
    public String callbackUrl;
}
