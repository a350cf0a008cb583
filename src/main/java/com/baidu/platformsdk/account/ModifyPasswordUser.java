/*
 * A Parcelable snapshot of the LoginUser fields a password-change screen needs, built with
 * fromLoginUser and passed through a Parcel. Its parcel order, strings first and then the type and
 * the local name, differs from BindPhoneUser's, and writeToParcel and CREATOR must stay in step.
 * getDisplayAccountName picks the name to show and masks it when AccountFormatValidator asks for
 * it.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.AccountFormatValidator;

/**
 * 修改密码使用的轻量级用户对象。
 * <b>注意：该类为专用数据对象，请勿做其它用途。
 */
public class ModifyPasswordUser implements Parcelable {

    /**
     * 账户类型，游客、快速注册用户、百度用户
     */
    public int userType;

    /**
     * 账户名称
     */
    public String accountName;

    /**
     * 用户昵称
     */
    public String displayName;

    /**
     * 本地账户名称
     */
    public String localAccountName;

    public boolean isGuest() {
        return userType == 0;
    }

    public boolean isFullMember() {
        return userType == 1;
    }

    public boolean isBaiduUser() {
        return userType == 2;
    }

    /**
     * Private, so instances come only from fromLoginUser or CREATOR.
     */
    private ModifyPasswordUser() { }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: account name, display name, type, local account name; createFromParcel must read
        // in the same order.
        dest.writeString(accountName);
        dest.writeString(displayName);
        dest.writeInt(userType);
        dest.writeString(localAccountName);
    }

    /**
     * Picks the first non-empty name among local, display and account name. Example: local null,
     * display "" and account "x" gives "x", which is then masked only if needsMasking says so. If
     * all three are empty, the empty string goes to needsMasking.
     */
    public String getDisplayAccountName() {
        String displayAccountName = "";
        if (!TextUtils.isEmpty(localAccountName)) {
            displayAccountName = localAccountName;
        } else if (!TextUtils.isEmpty(displayName)) {
            displayAccountName = displayName;
        } else if (!TextUtils.isEmpty(accountName)) {
            displayAccountName = accountName;
        }
        if (AccountFormatValidator.needsMasking(displayAccountName)) {
            displayAccountName = AccountFormatValidator.maskAccount(displayAccountName);
        }

        return displayAccountName;

    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLocalAccountName(String localAccountName) {
        this.localAccountName = localAccountName;
    }

    public static final Creator<ModifyPasswordUser> CREATOR = new Parcelable.Creator<ModifyPasswordUser>() {

        @Override
        public ModifyPasswordUser[] newArray(int size) {
            return new ModifyPasswordUser[size];
        }

        @Override
        public ModifyPasswordUser createFromParcel(Parcel source) {
            ModifyPasswordUser user = new ModifyPasswordUser();

            user.setAccountName(source.readString());
            user.setDisplayName(source.readString());
            user.setUserType(source.readInt());
            user.setLocalAccountName(source.readString());
            return user;
        }
    };

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * loginUser and its auto-login token must not be null; the type is the token's uid type.
     */
    public static ModifyPasswordUser fromLoginUser(LoginUser loginUser) {

        ModifyPasswordUser modifyPasswordUser = new ModifyPasswordUser();

        modifyPasswordUser.setAccountName(loginUser.getAccountName());
        modifyPasswordUser.setDisplayName(loginUser.getDisplayName());
        modifyPasswordUser.setUserType(loginUser.getAutoLoginToken().getAutoLoginUidType());
        modifyPasswordUser.setLocalAccountName(loginUser.getLocalAccountName());

        return modifyPasswordUser;
    }
}
