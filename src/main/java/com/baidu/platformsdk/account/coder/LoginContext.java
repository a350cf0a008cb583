/*
 * Carries the follow-up data that a login request puts into result.second for certain error codes:
 * an access token, an account name, an account type and an optional LoginGuide. It is parcelled as
 * two strings, an int and then the nested guide, and CREATOR reads them back in that same order.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginContext implements Parcelable {

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getAccountType() {
        return accountType;
    }

    public LoginGuide getGuide() {
        return guide;
    }

    public static final Creator<LoginContext> CREATOR = new Creator<LoginContext>() {
        @Override
        public LoginContext createFromParcel(Parcel in) {
            LoginContext loginContext = new LoginContext();
            loginContext.setAccessToken(in.readString());
            loginContext.setAccountName(in.readString());
            loginContext.setAccountType(in.readInt());
            // The guide is read with LoginGuide's class loader so its CREATOR can be found; a
            // guide written as null reads back as null.
            loginContext.setGuide((LoginGuide)in.readParcelable(LoginGuide.class.getClassLoader()));
            return loginContext;
        }

        @Override
        public LoginContext[] newArray(int size) {
            return new LoginContext[size];
        }
    };

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setGuide(LoginGuide loginGuide) {
        this.guide = loginGuide;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accessToken);
        out.writeString(accountName);
        out.writeInt(accountType);
        out.writeParcelable(guide, flags);
    }

    public String accessToken;
    public String accountName;
    /**
     * AutoLoginRequest copies this from its token's type, and QqLoginRequest always sets 4.
     */
    public int accountType;
    public LoginGuide guide;
}
